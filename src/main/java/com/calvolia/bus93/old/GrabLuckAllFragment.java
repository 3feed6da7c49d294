/*
 * Shows a paged list of lucky-draw items fetched from the server, with pull-down to refresh and
 * pull-up to load more. onActivityCreated binds the list, wires the row click, refresh and
 * broadcast handlers, then makes the first request. Every fetch goes through GrabLuckAllVolleyGet,
 * whose response either replaces or appends rows in listItems, which the adapter displays. The
 * load flag and the to cursor are shared state: update clears the flag and resets the cursor to
 * "0", while loadmore sets the flag and reuses the cursor returned by the previous response. A
 * "grab" broadcast triggers the same refresh as pulling down; the receiver is registered in
 * initEvent and unregistered in onDestroy.
 */
package com.calvolia.bus93.old;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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

// “全部” 界面
public class GrabLuckAllFragment extends BaseFragment{
	
	/**
	 * Action the receiver listens for; any broadcast carrying it reloads the list from the first
	 * page.
	 */
	public static final String BROADCAST_ACTION = "grab";
	private String TAG = "GrabLuckAllFragment";
	
	private PullToRefreshListView listView_all;
	
	private GrabLuckAdapter adapter = null;
	
	/**
	 * Backing list for the adapter, kept as one instance for the fragment's life: cleared on
	 * refresh and appended on load-more, so the adapter sees changes after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> listItems;
	private String url;
	/**
	 * Reassigned for every parsed item, so the initial empty map is never added to the list.
	 */
	Map<String, Object> map = new HashMap<String, Object>();
	
	private String luckstatus = "0";
	/**
	 * Paging cursor sent as the to parameter: "0" asks for the first page, and each response with
	 * data replaces it with its own "to" value.
	 */
	private String to = "0";
	
	/**
	 * True while the pending request is a load-more, so its response appends rows instead of
	 * replacing them.
	 */
	private Boolean load = false;
	
	private BroadcastReceiver mBroadcastReceiver;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.grabluck_fragment_all, container,false);
		 return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initView();
		initEvent();
		
		// The first fetch runs with load false and to "0", so it builds the list from page one.
		GrabLuckAllVolleyGet();
	}
	
	private void initView(){
		// Looked up through the activity, which works here because onActivityCreated runs after
		// onCreateView has inflated the layout.
		listView_all = (PullToRefreshListView) getActivity().findViewById(R.id.listview_grab);
		// BOTH enables the header (pull-down) and the footer (pull-up); MyOnRefreshListener tells
		// them apart.
		listView_all.setMode(PullToRefreshBase.Mode.BOTH);
		initRefreshListView(listView_all);
	}
	
	private void initEvent(){
		listItems = getListItems();
		
		listView_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,
					long arg3) {
				// Row views carry the item id under tag_first and its status under tag_second;
				// status "2" opens the finished-item screen, and any other value opens the ongoing
				// one.
				String BtnStatus = v.getTag(R.id.tag_second).toString();
				if ("2".equals(BtnStatus)) {
					Intent intent = new Intent(context, GrabLuckCommodityFinishActivity.class);
					
					String BtnId = v.getTag(R.id.tag_first).toString();
					intent.putExtra("id", BtnId);
					
					context.startActivity(intent);
					
				} else {
					Intent intent = new Intent(context, GrabLuckCommodityNowActivity.class);
					
					String BtnId = v.getTag(R.id.tag_first).toString();
					intent.putExtra("id", BtnId);
					
					context.startActivity(intent);
				}
			}
		});
		
		listView_all.setOnRefreshListener(new MyOnRefreshListener());
		
		mBroadcastReceiver = new GrabBroadcastReceiver();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_ACTION);
		// Registered on context, so it must be balanced by the unregister in onDestroy.
		context.registerReceiver(mBroadcastReceiver, intentFilter);
	}
	
	// 刷新
	private void update() {
		// Resetting both the flag and the cursor makes the next response clear the list and fill
		// it from page one.
		load = false;
		to = "0";
		GrabLuckAllVolleyGet();
	}

	// 加载更多
	private void loadmore() {
		// The cursor is left as is, so the request continues after the last page received.
		load = true;
		GrabLuckAllVolleyGet();
	}
	
	private void GrabLuckAllVolleyGet(){
		
		// For example, right after a refresh this requests to=0&luckstatus=0 together with the
		// current vid.
		url = "https://api.mall.example/index.php/Mall/getlucklistdata?to="+to+"&luckstatus="+luckstatus+"&vid="+vid;
		
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.i(TAG, "GET请求成功-->"+response);
				
				// Cleared only on refresh, before parsing; if parsing then fails, the list stays
				// empty.
				if (!load) {
					listItems.clear();
				}
				
				try {
					String name = null;
					String code = null;
					
					JSONObject jsonObject = new JSONObject(response);
					String isnull = jsonObject.getString("isnull");
					
					// An isnull of "2" carries no data: during load-more the spinner is stopped
					// and a "no more goods" toast is shown, and during a refresh the list stays
					// cleared.
					if (isnull.equals("2")) {
						if (load) {
							listView_all.onRefreshComplete();
							ToastTool.showToast(context, "没有更多商品了");
						}
					} else if (isnull.equals("1")){
						// Saved for the next loadmore call.
						to = jsonObject.getString("to");
						
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjectSon = (JSONObject) jsonArray.opt(i);
							
							String id = jsonObjectSon.getString("id");
							String goodname = jsonObjectSon.getString("goodname");
							String price = jsonObjectSon.getString("price");
							// The count gets the "人" suffix here, so the adapter receives display
							// text.
							String count = jsonObjectSon.getString("count")+"人";
							String pic = jsonObjectSon.getString("pic");
							String ktime = jsonObjectSon.getString("ktime");
							String pageclass = jsonObjectSon.getString("pageclass");
							String usercode = jsonObjectSon.getString("usercode");
							String status = jsonObjectSon.getString("status");
							
							// The winner's name and code are read only for items with status "2".
							if (status.equals("2")) {
								name = jsonObjectSon.getString("username");
								code = jsonObjectSon.getString("code");
							}
							
							map= new HashMap<String, Object>();
							map.put("id", id);
							map.put("goodname", goodname);
							map.put("price", price);
							map.put("count", count);
							map.put("name", name);
							map.put("code", code);
							map.put("usercode", usercode);
							map.put("status", status);
							map.put("ktime", ktime);
							map.put("pageclass", pageclass);
							map.put("pic", pic);
							listItems.add(map); // 动态数据添加到List集合中
						}
					}
					
					// A load-more with an existing adapter only notifies it; a refresh or the
					// first load creates a new adapter over the same list.
					if(load && adapter != null){
						adapter.notifyDataSetChanged();
					}else{
						Log.i(TAG, "onRefreshComplete");
						listView_all.onRefreshComplete();
						adapter = new GrabLuckAdapter(context, listItems);
						listView_all.setAdapter(adapter);
					}
					
					// Ends the refresh indicator in every case that parsed.
					listView_all.onRefreshComplete();
				} catch (JSONException e) {
					Log.i(TAG, "JSON解析失败"+response);
					e.printStackTrace();
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i(TAG, "GET请求失败-->"+error.toString());
				// Stops the indicator so a failed request does not leave the list spinning.
				listView_all.onRefreshComplete();
			}
		});
		
        // Groups the request under "volleyget" in mRequestQueue so it can be cancelled by that
        // tag.
        request.setTag("volleyget");
        mRequestQueue.add(request);
	}
	
	private class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// 下拉刷新
			if (listView_all.isHeaderShown()){
				update();
			// 上拉加载更多
			} else if (listView_all.isFooterShown()){
				loadmore();
			}
		}
	}
	
	/**
	 * Returns a new empty list; rows arrive only from responses.
	 */
	private List<Map<String, Object>> getListItems(){
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		
		return listItems;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initEvent.
		context.unregisterReceiver(mBroadcastReceiver);
	}

	private class GrabBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Any matching broadcast performs a full refresh from the first page.
			update();
		}

	}
}
