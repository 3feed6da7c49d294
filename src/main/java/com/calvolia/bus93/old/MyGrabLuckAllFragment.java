/*
 * Shows a pull-to-refresh list of lucky-draw entries for user luck status "0", fetched page by
 * page over HTTP with Volley. onActivityCreated creates the empty list, finds the views, attaches
 * listeners and then sends the first GET. Pulling the header resets the "to" cursor and reloads;
 * pulling the footer asks for the next page. Each response either replaces or appends to
 * listItems, whose maps feed a GrabLuckAdapter, and the all_load flag tells the single response
 * handler which of the two cases applies. Tapping a row opens a detail screen chosen by the row's
 * status tag.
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

public class MyGrabLuckAllFragment extends BaseFragment {
	private String TAG= "GrabLuckAllFragment";
	private RelativeLayout Rlty_empty;
	private PullToRefreshListView listView_all;
	private GrabLuckAdapter adapter=null;
	Map<String, Object> map=new HashMap<String, Object>();
	private List<Map<String, Object>> listItems;
	/**
	 * Paging cursor sent as the "to" query parameter. "0" asks for the first page, and each
	 * response with isnull "1" replaces it with the server's "to" value.
	 */
	private String to="0";
	/**
	 * True only while a load-more response is pending. It is set after the request is queued and
	 * cleared at the start of the next request.
	 */
	private Boolean all_load=false;
	private String url,luckstatus;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view= inflater.inflate(R.layout.grabluck_fragment_all, container,false);
		return view;
	}
	
	/**
	 * Order matters: listItems and the list view must exist before initEvent attaches listeners
	 * and before the first response writes into them.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initView();
		initEvent();
		GrabLuckAllVolleyGet();
	}
	
	private void initView() {
		// Views are looked up on the host activity, not on the view inflated above, so these ids
		// must be in the activity's hierarchy by now.
		Rlty_empty=(RelativeLayout) getActivity().findViewById(R.id.mainempty_all);
		listView_all=(PullToRefreshListView) getActivity().findViewById(R.id.listview_grab);
		// BOTH enables the header (refresh) and footer (load more) gestures that onRefresh tells
		// apart.
		listView_all.setMode(PullToRefreshBase.Mode.BOTH);	
	}
	
	private void initEvent() {
		listView_all.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent,View  v,int position,long rowId){
				// The row carries its status in tag_second and the item id in tag_first. Status
				// "2" opens the finished-item screen; any other value opens the ongoing one. Both
				// get the id as extra "id".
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
		listView_all.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				if (listView_all.isHeaderShown()) {
					update();
				} else if (listView_all.isFooterShown()) {
					loadmore();
				}
			}
		});
	}

	private void initData(){
		listItems=getListItems();
		luckstatus="0";
	}
	
	private void update(){
		to="0";
		GrabLuckAllVolleyGet();
	}
	
	private void loadmore(){
		GrabLuckAllVolleyGet();
		// Must come after the call, because GrabLuckAllVolleyGet resets all_load to false before
		// it returns. The response arrives later on the main thread and so sees true.
		all_load=true;
	}
	
	private void GrabLuckAllVolleyGet() {
		// In the initial state this requests ...?to=0&userluckstatus=0&vid=<vid>. vid, context and
		// mRequestQueue are inherited from BaseFragment.
		url="https://api.luckmall.example/index.php/Person/getluckuserlistdata?to="+to+"&userluckstatus="+luckstatus+"&vid="+vid;
		StringRequest getRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			public void onResponse(String response) {
				Log.i(TAG, "GET请求成功-->"+response);
				// On a fresh load (the first load or a header refresh), the list is emptied before
				// parsing so the new page replaces the old rows.
				if(!all_load){
					listItems.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				String username = null,code = null;
				try {
					JSONObject jsonObject=new JSONObject(response);
					String isnull=jsonObject.getString("isnull");
					// isnull "2" means no data. During load-more only a toast is shown and the
					// rows stay; on a fresh load the list is already empty and the empty layout is
					// shown.
					if (isnull.equals("2")) {
						if(all_load){
							listView_all.onRefreshComplete();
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
							// The count is stored with "人" appended, e.g. "15" becomes "15人".
							String count=jsonObjectSon.getString("count")+"人";
							String pic=jsonObjectSon.getString("pic");
							String ktime=jsonObjectSon.getString("ktime");
							String pageclass=jsonObjectSon.getString("pageclass");
							String usercode=jsonObjectSon.getString("usercode");
							String status=jsonObjectSon.getString("status");
							// username and code are read only for entries whose status is "2".
							if (status.equals("2")) {
								username =jsonObjectSon.getString("username");
								code=jsonObjectSon.getString("code");
							}
							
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
						// Appending keeps the current adapter; a fresh load, or a load-more before
						// any adapter, binds a new adapter over the same list.
						if(all_load && adapter != null){
							adapter.notifyDataSetChanged();
						}else {
							Log.i(TAG, "onRefreshComplete");
							listView_all.onRefreshComplete();
							adapter=new GrabLuckAdapter(context, listItems);
							listView_all.setAdapter(adapter);
						}	
					}	
				} catch (JSONException e) {
					Log.i(TAG, "JSON解析失败"+response);
					e.printStackTrace();
				}
				// Runs after both success and a JSON failure, so the refresh indicator stops
				// either way. The error listener does the same for network failures.
				listView_all.onRefreshComplete();
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				Log.i(TAG, "GET请求失败-->"+error.toString());
				listView_all.onRefreshComplete();
			}
		});
		// Cleared here so a refresh or initial load never inherits a load-more flag.
		all_load=false;
		// Volley can cancel every request carrying this tag at once.
		getRequest.setTag("volleyget");
		mRequestQueue.add(getRequest);
	}
	
	private List<Map<String, Object>> getListItems(){
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		return listItems;		
	}
}
