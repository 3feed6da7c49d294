/*
 * Shows a pull-to-refresh list of adverts for the current city, fetched with Volley from the
 * getclassadv endpoint with classid=1. Pulling down resets the paging cursor to "0" and replaces
 * the list. Pulling up sends the last cursor the server returned and appends to the list. The load
 * flag set by update or loadmore tells the shared response listener whether to clear or append,
 * and whether to rebuild the adapter or only notify it. Tapping a row opens OutreachActivity with
 * the id and iscps values stored as tags on the row view.
 */
package com.calvolia.bus93.find;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.MyDate;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.adapter.FindFragmentAdapter;
import com.calvolia.bus93.main.BaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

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
public class FindFoodFragment extends BaseFragment implements OnItemClickListener {

	private String TAG = "FindFoodFragment";
	private PullToRefreshListView listView_food;
	private FindFragmentAdapter adapter = null;
	private List<Map<String, Object>> listItems;
	/**
	 * Holds the row being built; a fresh HashMap is assigned for every parsed advert, so no two
	 * entries of listItems share a map.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Paging cursor sent as the to parameter: "0" at start and after update, then replaced by the
	 * to value of each response that carries adverts, so the next loadmore continues after the
	 * last page.
	 */
	private String to = "0";
	/**
	 * True only while the latest request came from loadmore; read in onResponse to choose between
	 * appending and clearing plus rebuilding.
	 */
	private Boolean load = false;
	private String city;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.find_fragment_food, null);
		return view;
	}

	/**
	 * Order matters: listeners attach to the view found in initView, and LocalVolleyGet needs city
	 * and listItems from initData, since encoding a null city or clearing a null list would throw.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initEvent();
		initData();
		LocalVolleyGet();
	}

	private void initView() {
		listView_food = (PullToRefreshListView) getActivity().findViewById(
				R.id.listView_food);
		// BOTH enables the header pull, handled as a refresh, and the footer pull, handled as
		// load-more, by MyOnRefreshListener.
		listView_food.setMode(Mode.BOTH);
		initRefreshListView(listView_food);

	}

	private void initEvent() {

		listView_food.setOnRefreshListener(new MyOnRefreshListener());
		listView_food.setOnItemClickListener(this);
	}

	private void initData() {

		city = MyDate.getCity();
		listItems = getListItems();
		

	}

	private List<Map<String, Object>> getListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		return listItems;
	}

	private void update() {
		load = false;
		to = "0";
		LocalVolleyGet();
	}

	private void loadmore() {
		load = true;
		LocalVolleyGet();
	}

	private class MyOnRefreshListener implements
			OnRefreshListener<ListView> {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Whichever loading layout is showing tells the direction the user pulled.
			if (listView_food.isHeaderShown()) {
				update();
			} else if (listView_food.isFooterShown()) {
				loadmore();
			}
		}
	}



	/**
	 * Sends one GET for the current city and cursor; the listener parses adverts into listItems
	 * and stops the pull indicator on success, on a parse failure and on a network error.
	 */
	private void LocalVolleyGet() {
		String city_utf8 = null;
		try {
			// UTF-8 is a charset every Java platform must support, so the catch is not expected to
			// run; if it did, city_utf8 would stay null and the URL would carry the text null.
			city_utf8 = URLEncoder.encode(city, "UTF-8");
			Log.e(TAG, city);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "https://api.example/index.php/Advert/getclassadv?city=" + city_utf8 + "&to=" + to
				+ "&classid=1&vid=" + vid;
		StringRequest stringRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "GET请求成功-->" + response);
						// A refresh clears the old rows before parsing and tells the adapter at
						// once, so the list never shows old and new pages mixed.
						if (load == false) {
							listItems.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							String isnull = jsonObject.getString("isadvnull");
							// When isadvnull is "2" no rows are added and the cursor is kept; only
							// a load-more request shows the toast.
							if (isnull.equals("2")) {
								
								if (load){
									listView_food.onRefreshComplete();
									ToastTool.showToast(context, "没有更多广告了");
								}

							} else {
								// The cursor is taken before the array is read, so it advances
								// even if a later row fails to parse.
								to = jsonObject.getString("to");
								JSONArray jsonArray = jsonObject
										.getJSONArray("advdata");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObjectSon = (JSONObject) jsonArray
											.opt(i);
									// getString throws JSONException on a missing key, which ends
									// the loop; rows already added stay in listItems.
									String id = jsonObjectSon.getString("id");
									String m_show_pic = jsonObjectSon.getString("m_show_pic");
									String price = jsonObjectSon
											.getString("price");
									String etime = jsonObjectSon
											.getString("etime");
									String classname = jsonObjectSon
											.getString("classname");
									String adv_title = jsonObjectSon
											.getString("adv_title");
									String address = jsonObjectSon
											.getString("address");
									String iscps = jsonObjectSon
											.getString("iscps");
									map = new HashMap<String, Object>();
									map.put("id", id);
									map.put("adv_title", adv_title);
									map.put("etime", etime);
									map.put("price", price);
									map.put("classname", classname);
									map.put("address", address);
									map.put("iscps", iscps);
									map.put("m_show_pic", m_show_pic);
									listItems.add(map);
								}

							}
							// Appending only notifies the existing adapter; a refresh, or a
							// load-more before any adapter exists, wraps the same listItems in a
							// new FindFragmentAdapter.
							if (load == true && adapter != null) {
								adapter.notifyDataSetChanged();	
								Log.i(TAG, "true");
							} else {
								Log.i(TAG, "false");
								Log.i(TAG, "onRefreshComplete");
								adapter = new FindFragmentAdapter(context,
										listItems);
								listView_food.setAdapter(adapter);
							}
							// This stops the indicator for both pull directions. It is skipped
							// when parsing throws, so the catch and the error listener call it too.
							listView_food.onRefreshComplete();
						} catch (JSONException e) {
							Log.i(TAG, "JSON解析失败" + response);
							e.printStackTrace();
							listView_food.onRefreshComplete();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, "GET请求失败-->" + error.toString());
						listView_food.onRefreshComplete();
						ToastTool.showToast(context, "请检查您的网络状况");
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
}
