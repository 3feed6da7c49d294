/*
 * Shows a pull-to-refresh list of lucky-draw entries for user luck status "2", loaded page by page
 * through Volley GET requests. After the activity is created, the fragment sets up its list and
 * views, wires the click and refresh listeners, then requests the first page. A header pull
 * restarts from cursor "0"; a footer pull requests the page after the current cursor. The load
 * flag tells the shared response handler whether to replace or to append to listItems, which backs
 * a GrabLuckAdapter. Row taps open a detail screen based on the status stored in the row's tags.
 */
package com.calvolia.bus93.old;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.adapter.GrabLuckAdapter;
import com.calvolia.bus93.main.BaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGrabLuckFinishFragment extends BaseFragment {
	private String TAG= "GrabLuckFinishFragment";
	private RelativeLayout Rlty_empty;
	private PullToRefreshListView listView_finish;
	private GrabLuckAdapter adapter=null;
	Map<String, Object> map=new HashMap<String, Object>();
	private List<Map<String, Object>> listItems;
	/**
	 * Cursor for the "to" parameter. It starts at "0" and is overwritten from each response that
	 * carries data.
	 */
	private String to="0";
	/**
	 * Marks a pending load-more response. loadmore sets it after queuing, and the next request
	 * clears it.
	 */
	private Boolean load=false;
	private String url,luckstatus;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.grabluck_fragment_finish, container,false);
		return view;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * initData and initView must run before initEvent and the first request, which use listItems
	 * and listView_finish.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initView();
		initEvent();
		GrabLuckAllVolleyGet();
	}
	
	private void initView() {
		// Found through getActivity(), so these ids must already be in the activity's view tree.
		Rlty_empty=(RelativeLayout) getActivity().findViewById(R.id.mainempty_finish);
		listView_finish=(PullToRefreshListView) getActivity().findViewById(R.id.listview_finish);
		listView_finish.setMode(PullToRefreshBase.Mode.BOTH);	
	}
	
	private void initEvent() {
		listView_finish.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent,View  v,int position,long rowId){
				// tag_second holds the row status and tag_first the item id. "2" opens
				// GrabLuckCommodityFinishActivity; anything else opens
				// GrabLuckCommodityNowActivity with the same "id" extra.
				String BtnStatus=v.getTag(R.id.tag_second).toString();
				if ("2".equals(BtnStatus)) {
					Intent intent=new Intent(context,GrabLuckCommodityFinishActivity.class);
					String BtnId=v.getTag(R.id.tag_first).toString();
					intent.putExtra("id", BtnId);
					context.startActivity(intent);	
				}else {
					Intent intent=new Intent(context,GrabLuckCommodityNowActivity.class);
					String BtnId=v.getTag(R.id.tag_first).toString();
					intent.putExtra("id", BtnId);
					context.startActivity(intent);	
				}
			}
		});
		listView_finish.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (listView_finish.isHeaderShown()) {
					update();
				} else if (listView_finish.isFooterShown()) {
					loadmore();
				}
			}
		});	
	}
	
	private void initData(){
		listItems=getListItems();
		// Sent as userluckstatus, e.g. ...?to=0&userluckstatus=2&vid=<vid> for the first page.
		luckstatus="2";
	}
	
	private void update(){
		to="0";
		GrabLuckAllVolleyGet();
	}
	
	private void loadmore(){
		GrabLuckAllVolleyGet();
		// Set after the call because GrabLuckAllVolleyGet clears load before returning. The async
		// response then reads true.
		load=true;
	}
	
	private void GrabLuckAllVolleyGet() {
		url="https://api.luckmall.example/index.php/Person/getluckuserlistdata?to="+to+"&userluckstatus="+luckstatus+"&vid="+vid;
		StringRequest getRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			public void onResponse(String response) {
				Log.i(TAG, "GET请求成功-->"+response);
				// On a non-load-more response, old rows are dropped first so the first page
				// replaces them.
				if(!load){
					listItems.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				String username = null,code = null;
				try {
					JSONObject jsonObject=new JSONObject(response);
					String isnull=jsonObject.getString("isnull");
					// "2" means nothing returned. On load-more, existing rows are kept and a toast
					// shown; otherwise the cleared list stays empty and the empty layout appears.
					if (isnull.equals("2")) {
						if(load){
							listView_finish.onRefreshComplete();
							ToastTool.showToast(context, "没有更多商品了");
						}else {
							Rlty_empty.setVisibility(View.VISIBLE);
						}
					}else if(isnull.equals("1")){
						Rlty_empty.setVisibility(View.GONE);
						to=jsonObject.getString("to");
						JSONArray jsonArray=jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjectSon=(JSONObject) jsonArray.opt(i);
							String id=jsonObjectSon.getString("id");
							String goodname=jsonObjectSon.getString("goodname");
							String price=jsonObjectSon.getString("price");
							// "人" is appended to the count, so "8" is stored as "8人".
							String count=jsonObjectSon.getString("count")+"人";
							String pic=jsonObjectSon.getString("pic");
							String ktime=jsonObjectSon.getString("ktime");
							String pageclass=jsonObjectSon.getString("pageclass");
							String usercode=jsonObjectSon.getString("usercode");
							String status=jsonObjectSon.getString("status");//状态
							// username and code are read only when the entry's status is "2".
							if (status.equals("2")) {
								username =jsonObjectSon.getString("username");
								code=jsonObjectSon.getString("code");
							}
							
							// A new map per entry. The username is stored under "name".
							map=new HashMap<String, Object>();
							map.put("id", id);
							map.put("goodname", goodname);
							map.put("price", price);
							map.put("count", count);
							map.put("name", username);
							map.put("code", code);
							map.put("usercode", usercode);
							map.put("status", status);
							map.put("ktime", ktime);
							map.put("pageclass", pageclass);
							map.put("pic", pic);
							listItems.add(map);
						}
						// A load-more only refreshes the bound adapter; a fresh load, or a load-more
						// before any adapter, binds a new adapter over listItems.
						if(load && adapter != null){
							adapter.notifyDataSetChanged();
						}else {
							// Unlike the load-more path, a new adapter is bound here. The refresh
							// indicator is stopped after the try block.
							adapter=new GrabLuckAdapter(context, listItems);
							listView_finish.setAdapter(adapter);
						}	
					}	
				} catch (JSONException e) {
					Log.i(TAG, "JSON解析失败"+response);
					e.printStackTrace();
				}
				// Reached after success or a JSON error, so the pull indicator always finishes;
				// network errors stop it in the error listener.
				listView_finish.onRefreshComplete();
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				Log.i(TAG, "GET请求失败-->"+error.toString());
				listView_finish.onRefreshComplete();
			}
		});
		// Resetting before queuing ensures a refresh or initial request is always treated as a
		// fresh load.
		load=false;
		getRequest.setTag("volleyget");
		// Requests are tagged "volleyget" so the queue can cancel them together.
		mRequestQueue.add(getRequest);
	}
	
	private List<Map<String, Object>> getListItems(){
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		return listItems;		
	}
}
