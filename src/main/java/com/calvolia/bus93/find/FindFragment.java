/*
 * Home tab that shows today's earnings, ranking and CPS totals, up to two theme banner images and
 * a list of recommended adverts for the selected city. Two Volley requests fill it:
 * homemoneyVolleyGet sets the three text fields, and homedataVolleyGet sets the banners and list
 * and writes the city the server returns back to MyDate and the address label. Both run on
 * creation, on pull-down refresh, and when an Intent with action "FindFragment" arrives, whose
 * receiver first re-reads the city from MyDate. The receiver is registered in initDate and
 * unregistered in onDestroy. Clicks pass through ClickFilter and open other activities, the banner
 * clicks passing values kept from the last data response.
 */
package com.calvolia.bus93.find;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.MyDate;
import com.calvolia.bus93.adapter.FindAdapter;
import com.calvolia.bus93.liveaddress.AddChooseCityActivity;
import com.calvolia.bus93.main.BaseFragment;
import com.calvolia.bus93.main.ExplainEarnActivity;
import com.calvolia.bus93.main.ExplainUseActivity;
import com.calvolia.bus93.search.SearchActivity;
import com.calvolia.bus93.special.SpecialContextActivity;
import com.calvolia.bus93.special.SpecialListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FindFragment extends BaseFragment implements OnClickListener, OnItemClickListener {

	private PullToRefreshScrollView mainView;
	private RelativeLayout Rlyt_how;
	private RelativeLayout Rlyt_use;
	private Button Btn_one,Btn_two,Btn_three,Btn_four,Btn_search;
	private String TAG = "FindFragment";
	private ListView listView;
	private FindAdapter adapter = null;
	private List<Map<String, Object>> listItems;
	private Map<String, Object> map = new HashMap<String, Object>();
	private String city;
	/**
	 * imageUrls, ident and specialid are parallel arrays indexed by banner position; they have
	 * exactly two slots, so the filling loop expects at most two banners, and slots hold null
	 * until a response with banners is parsed.
	 */
	private String[] imageUrls=new String[2];
	private TextView Tv_todaydata,Tv_cpsdata,Tv_paiming;
	private LinearLayout Llyt_theme;
	private RelativeLayout Rlyt_theme;
	private String[] ident=new String[2];
	private String[] specialid=new String[2];
	public  TextView Tv_selectaddress;
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Public so other classes can send an Intent with this action to make this fragment re-read
	 * the city and reload.
	 */
	public static final String BROADCAST_ACTION = "FindFragment";
	
	private ImageView netImg_firstadvpic,netImg_secondadvpic;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_tab_find, container, false);
		return view;
	}

	/**
	 * initView must bind the views before initEvent attaches listeners; initDate creates listItems
	 * and registers the receiver; initDialog runs before the requests whose listeners dismiss
	 * thisDialog.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initEvent();
		initDate();
		initDialog();
		homemoneyVolleyGet();
		homedataVolleyGet();
	}

	private void initEvent() {
		Rlyt_how.setOnClickListener(this);
		Rlyt_use.setOnClickListener(this);
		Rlyt_theme.setOnClickListener(this);
		Btn_search.setOnClickListener(this);
		Btn_one.setOnClickListener(this);
		Btn_two.setOnClickListener(this);
		Btn_three.setOnClickListener(this);
		Btn_four.setOnClickListener(this);
		netImg_firstadvpic.setOnClickListener(this);
		netImg_secondadvpic.setOnClickListener(this);
		
		Tv_selectaddress.setOnClickListener(this);
	}

	private void initView() {
		Llyt_theme = (LinearLayout) getActivity().findViewById(R.id.llyt_theme);
		
		mainView = (PullToRefreshScrollView) getActivity().findViewById(R.id.mainView);
		netImg_firstadvpic=(ImageView) getActivity().findViewById(R.id.firstpic);
		netImg_secondadvpic=(ImageView) getActivity().findViewById(R.id.secondpic);
		Tv_todaydata=(TextView) getActivity().findViewById(R.id.tv_todaydata);
		Tv_paiming=(TextView) getActivity().findViewById(R.id.tv_paimin);
		Tv_cpsdata=(TextView) getActivity().findViewById(R.id.tv_cpsdata);
		Rlyt_how = (RelativeLayout) getActivity().findViewById(R.id.rlyt_howearn);
		Rlyt_use = (RelativeLayout) getActivity().findViewById(R.id.rlyt_use);
		Rlyt_theme = (RelativeLayout) getActivity().findViewById(R.id.theme);
		Btn_one = (Button) getActivity().findViewById(R.id.ibtn_one);
		Btn_two = (Button) getActivity().findViewById(R.id.ibtn_two);
		Btn_search = (Button)getActivity().findViewById(R.id.search);
		Btn_three = (Button)getActivity().findViewById(R.id.ibtn_three);
		Btn_four = (Button)getActivity().findViewById(R.id.ibtn_four);
		listView = (ListView) getActivity().findViewById(R.id.listview1);
		Tv_selectaddress=(TextView) getActivity().findViewById(R.id.selectaddress);
		
		city = MyDate.getCity();
		Tv_selectaddress.setText(city);
		// The list lives inside the pull-to-refresh scroll view and is given the full height of
		// its rows by setListViewHeightBasedOnChildren, so the outer view does the scrolling.
		listView.setFocusable(false);
		listView.setOnItemClickListener(this);
		
		// Only the pull from the top is enabled: this screen refreshes but never pages.
		mainView.setMode(Mode.PULL_FROM_START);
		mainView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				update();
			}
		});
	}
	
	private void initDate() {
		listItems = getListItems();
		
		mBroadcastReceiver = new findBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_ACTION);
		context.registerReceiver(mBroadcastReceiver, intentFilter);
	}
	
	private void update() {
		homemoneyVolleyGet();
		homedataVolleyGet();
	}

	private List<Map<String, Object>>getListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		return listItems;
	}
	
	/**
	 * Sums each row's natural height plus the dividers between rows and fixes the list to that
	 * height. Each row view is built by the adapter and measured with measure(0, 0), which is an
	 * UNSPECIFIED spec of size 0, so the row takes the height its content asks for. Example: three
	 * rows of 120 px with a 2 px divider give 360 + 2 * 2 = 364 px.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		FindAdapter listAdapter = (FindAdapter) listView.getAdapter();
		if (listAdapter == null) {
			// pre-condition
			return;
		}
		int totalHeight = 0;
		int len=listAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight	+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}
	
	/**
	 * Fetches the earnings figures; it also stops the pull indicator on success and on error, so
	 * the refresh ends when this request returns, whatever the state of homedataVolleyGet.
	 */
	private void homemoneyVolleyGet() {
		String url ="https://api.example/index.php/Home/homemoney?vid="+vid;
		StringRequest stringRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "GET请求成功-->" + response);
						mainView.onRefreshComplete();
						try {
							JSONObject jsonObject = new JSONObject(response);
							String todaydata = jsonObject.getString("todaydata");
							// Each value from the server gets a fixed unit suffix; a missing key
							// throws and leaves the remaining fields as they were.
							Tv_todaydata.setText(todaydata+"G币");
							String paiming=jsonObject.getString("paiming");
							Tv_paiming.setText(paiming);
							String cpsdata = jsonObject.getString("cpsdata");
							Tv_cpsdata.setText(cpsdata+"G币");
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, "GET请求失败-->" + error.toString());
						mainView.onRefreshComplete();
					}
				});

		stringRequest.setTag("volleyget");
		mRequestQueue.add(stringRequest);
	}
	
	/**
	 * Fetches banners and recommended adverts for the encoded city; every outcome dismisses
	 * thisDialog.
	 */
	private void homedataVolleyGet() {
		String city_utf8=null;
		try {
			city_utf8 = URLEncoder.encode(city, "UTF-8");
			Log.e(TAG, city);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://api.example/index.php/Home/address_adv?vid="+vid+"&city="+city_utf8;
		StringRequest stringRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "GET请求成功-->" + response);
						try {
							// The list is emptied and the adapter notified before parsing, so
							// after a parse failure the list shows no rows rather than old ones.
							listItems.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							JSONObject jsonObject = new JSONObject(response);
							String isthemenull=jsonObject.getString("isthemenull");
							String isadvnull=jsonObject.getString("isadvnull");
							// The server's city replaces the local one and is stored in MyDate, so
							// later requests and the broadcast receiver use it.
							city = jsonObject.getString("city");
							MyDate.setCity(city);
							Tv_selectaddress.setText(city);
							//顶部广告
							if (!isthemenull.equals("1")) {
								String special = jsonObject.getString("special");
								JSONArray jsonArray_pic = new JSONArray(special);
								// Counts 0, 1 and 2 set visibility; any other count leaves it as
								// it was.
								if (jsonArray_pic.length()==1) {
									netImg_firstadvpic.setVisibility(View.VISIBLE);
									netImg_secondadvpic.setVisibility(View.GONE);
									Llyt_theme.setVisibility(View.VISIBLE);
								}else if (jsonArray_pic.length()==2) {
									Llyt_theme.setVisibility(View.VISIBLE);
									netImg_firstadvpic.setVisibility(View.VISIBLE);
									netImg_secondadvpic.setVisibility(View.VISIBLE);
								}else if (jsonArray_pic.length()==0) {
									Llyt_theme.setVisibility(View.GONE);
									netImg_firstadvpic.setVisibility(View.GONE);
									netImg_secondadvpic.setVisibility(View.GONE);
								}
								for (int i = 0; i < jsonArray_pic.length(); i++) {
									JSONObject jsonObject_pic=(JSONObject)jsonArray_pic.opt(i);
									String advpic=jsonObject_pic.getString("pic");
									specialid[i]=jsonObject_pic.getString("id");
									ident[i] = jsonObject_pic.getString("ident");
									imageUrls[i]=advpic;
								}
								// Both slots are handed to the image loader; the visibility set
								// above decides which images are seen.
								imageLoader.displayImage(imageUrls[0], netImg_firstadvpic,options);
								imageLoader.displayImage(imageUrls[1], netImg_secondadvpic,options);
							}else{
								Llyt_theme.setVisibility(View.GONE);
								netImg_firstadvpic.setVisibility(View.GONE);
								netImg_secondadvpic.setVisibility(View.GONE);
							}
							// isadvnull equal to "1" skips the rows, but the adapter below is
							// still rebuilt over the empty list.
							if (!isadvnull.equals("1")) {
							JSONArray jsonArray = jsonObject.getJSONArray("recommend");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectSon = (JSONObject)jsonArray.opt(i);
								String id = jsonObjectSon.getString("id");
								String pic = jsonObjectSon.getString("pic");
								String price = jsonObjectSon.getString("price");
								String etime = jsonObjectSon.getString("etime");
								String adv_title = jsonObjectSon.getString("adv_title");
								String address = jsonObjectSon.getString("address");
								String iscps = jsonObjectSon.getString("iscps");
								map = new HashMap<String, Object>();
								map.put("id", id);
								map.put("adv_title", adv_title);
								map.put("etime", etime);
								map.put("price", price);
								map.put("address", address);
								map.put("pic", pic);
								map.put("iscps", iscps);
								listItems.add(map);
							}
							}
							// The height is measured after setAdapter, because
							// setListViewHeightBasedOnChildren reads the adapter back from the
							// list view.
							adapter = new FindAdapter(getActivity(), listItems);
							listView.setAdapter(adapter);
							setListViewHeightBasedOnChildren(listView);
							// The dialog is dismissed here when the whole response parses, and by
							// the catch and the error listener otherwise.
							thisDialog.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
							thisDialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, "GET请求失败-->" + error.toString());
						thisDialog.dismiss();
					}
				});

		stringRequest.setTag("volleyget");
		mRequestQueue.add(stringRequest);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View convertView, int position,
			long id) {
		// The position argument is not used; a row view without these tags passes null extras.
		String itemID = (String) convertView.getTag(R.id.tag_first);
		String iscps = (String) convertView.getTag(R.id.tag_second);
		Intent intent = new Intent(context, OutreachActivity.class);
		intent.putExtra("id", itemID);
		intent.putExtra("iscps", iscps);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// When isFastClick returns true the click is dropped without any action.
		if (!ClickFilter.isFastClick()) {
			switch (v.getId()) {
			case R.id.rlyt_howearn:
				Intent intent_how = new Intent(context,
						ExplainEarnActivity.class);
				startActivity(intent_how);

				break;
			case R.id.rlyt_use:
				Intent intent_use = new Intent(context,
						ExplainUseActivity.class);
				startActivity(intent_use);

				break;
			case R.id.selectaddress:
				Intent intent_selectaddress = new Intent(context,
						AddChooseCityActivity.class);
				startActivity(intent_selectaddress);

				break;
			case R.id.search:
				Intent intent_search = new Intent(context,
						SearchActivity.class);
				startActivity(intent_search);

				break;
			case R.id.theme:
				Intent intent_theme = new Intent(context,
						SpecialListActivity.class);
				startActivity(intent_theme);

				break;
			// The extra key is spelled postion and carries the string index "0" to "3", one per
			// button.
			case R.id.ibtn_one:
				Intent intent_one=new Intent(context,FindActivity.class);
				intent_one.putExtra("postion", "0");
				startActivity(intent_one);
				

				break;
			case R.id.ibtn_two:
				Intent intent_two=new Intent(context,FindActivity.class);
				intent_two.putExtra("postion", "1");
				startActivity(intent_two);
				

				break;
			case R.id.ibtn_three:
				Intent intent_three=new Intent(context,FindActivity.class);
				intent_three.putExtra("postion", "2");
				startActivity(intent_three);
				

				break;
			case R.id.ibtn_four:
				Intent intent_four=new Intent(context,FindActivity.class);
				intent_four.putExtra("postion", "3");
				startActivity(intent_four);
				

				break;
			// Uses banner slot 0 from the last parsed data response; before one arrives both
			// extras are null.
			case R.id.firstpic:
				Intent intent_firstadvpic=new Intent(context,SpecialContextActivity.class);
				intent_firstadvpic.putExtra("ident", ident[0]);
				intent_firstadvpic.putExtra("id", specialid[0]);
				startActivity(intent_firstadvpic);
				

				break;
			case R.id.secondpic:
				
				// Both slots are logged; string concatenation prints null for empty slots instead
				// of throwing.
				Log.d(TAG, ident[0]+specialid[0]);
				Log.d(TAG, ident[1]+specialid[1]);
				Intent intent_secondadvpic=new Intent(context,SpecialContextActivity.class);
				intent_secondadvpic.putExtra("ident", ident[1]);
				intent_secondadvpic.putExtra("id", specialid[1]);
				startActivity(intent_secondadvpic);
				

				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The label and city are refreshed before update, because homedataVolleyGet builds its URL
	 * from city.
	 */
	private class findBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			city = MyDate.getCity();
			Tv_selectaddress.setText(city);
			update();
			
		}
		
	}
	
	/**
	 * Unregisters the receiver registered in initDate, so it stops receiving after the fragment is
	 * destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(mBroadcastReceiver);
	}
}
