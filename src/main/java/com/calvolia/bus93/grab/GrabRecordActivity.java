/*
 * Shows a paged, pull-to-refresh list of luck records fetched from the server. onCreate creates an
 * empty item list, wires the views and the refresh listener, registers a receiver for the "grab"
 * broadcast and sends the first request. Pulling down resets the paging cursor and reloads, and
 * pulling up asks for the next page. The fields to and load link each request to its asynchronous
 * response: to carries the server's cursor into the next URL, and load tells the response whether
 * to append rows or replace them. Any broadcast with the "grab" action triggers a full refresh,
 * and the receiver is unregistered in onDestroy.
 */
package com.calvolia.bus93.grab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.adapter.GrabRecordAdapter;
import com.calvolia.bus93.main.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrabRecordActivity extends BaseActivity implements View.OnClickListener{

	private String TAG="GrabRecordActivity";
	private PullToRefreshListView listView;
	private String url;
	private GrabRecordAdapter adapter=null;
	/**
	 * Backing list shared with the adapter. It is created once in initData and afterwards only
	 * cleared and appended to, so every adapter built later wraps this same instance.
	 */
	private List<Map<String, Object>> listItems; 
	Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Paging cursor sent as the to query parameter; "0" asks for the first page, and each response
	 * that has data replaces it with the server's to value.
	 */
	private String to="0";
	/**
	 * Set true by loadmore after the request is queued and reset to false by the next call to
	 * GrabLuckRecordVolleyGet; while true, responses append rows and an empty page only shows a
	 * toast.
	 */
	private Boolean load=false;
	private ImageButton IBtn_back;
	private TextView Tv_title;
	private RelativeLayout Rlty_empty;//空置界面
	private BroadcastReceiver mBroadcastReceiver;
	//广播name
	public static final String BROADCAST_ACTION = "grab";
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.grab_record, container, false);
		return view;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grab_record);
		initData();
		initView();
	   	initEvent();   	
	   	GrabLuckRecordVolleyGet();

	}
	private void initView(){
		Rlty_empty=(RelativeLayout) findViewById(R.id.mainempty);
		Tv_title=(TextView) findViewById(R.id.title);
		Tv_title.setText("我的手气记录");
		IBtn_back=(ImageButton) findViewById(R.id.back);
		listView=(PullToRefreshListView) findViewById(R.id.listview_grab);
		// BOTH enables the pull-down and pull-up gestures, which onRefresh tells apart by checking
		// whether the header or the footer is showing.
		listView.setMode(PullToRefreshBase.Mode.BOTH);	
		mBroadcastReceiver = new GrabBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(GrabRecordActivity.BROADCAST_ACTION);
		// 注册Broadcast Receiver
		context.registerReceiver(mBroadcastReceiver, intentFilter);
	}
	private void initEvent(){
		IBtn_back.setOnClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (listView.isHeaderShown()) {
					updata();
				} else if (listView.isFooterShown()) {
					loadmore();	
				}
			}
	    });
	}
	private void initData(){
		listItems = getListItems();
	}
	/**
	 * 下拉刷新
	 */
	public void updata(){
		// Resetting the cursor makes the server return the first page, and because load stays
		// false the response clears the old rows first.
		to="0";
		GrabLuckRecordVolleyGet();
	}
	/**
	 * 上拉加载更多
	 */
	private void loadmore(){
		// Order matters: the request method sets load to false before returning, so load must be
		// set true after it for the later response to append rather than replace.
		GrabLuckRecordVolleyGet();
		load=true;	
	}
	/**
	 * Volley请求网络获取数据
	 */
	private void GrabLuckRecordVolleyGet(){
		// The URL is rebuilt on every call so that it carries the current cursor and vid.
		url= "https://api.luckshop.example/index.php/Person/getluckdata?to="+to+"&vid="+vid;
		StringRequest request_get=new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.i(TAG,"GET请求成功-->" + response);
					// On a fresh load the old rows are dropped before parsing, so an empty or
					// unparsable reply leaves the list empty.
					if(load==false){
						listItems.clear();//清除之前的信息
						if(adapter!=null){
							adapter.notifyDataSetChanged();
						}
					}
					try {					
						JSONObject jsonObject = new JSONObject(response);
						String isnull=jsonObject.getString("isnull");//是否为空
						// With isnull "2", a load-more only shows a toast and keeps the rows,
						// while a fresh load shows the empty-state layout.
						if(isnull.equals("2")){//无数据
							if(load==true){
								listView.onRefreshComplete();//异步更新标示
								ToastTool.showToast(context,"没有更多手气商品了");
							}else{
								Rlty_empty.setVisibility(View.VISIBLE);
							}
						}else if(isnull.equals("1")){//有数据
							Rlty_empty.setVisibility(View.GONE);
							// The cursor is stored before the rows are read, so the next pull-up
							// continues from this page.
							to=jsonObject.getString("to");
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							for(int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectSon = (JSONObject) jsonArray.opt(i);
								String id=jsonObjectSon.getString("id");
								String luckname=jsonObjectSon.getString("luckname");	
								String pic=jsonObjectSon.getString("pic");
								String ctime=jsonObjectSon.getString("ctime");	
								String type=jsonObjectSon.getString("type");
								String status=jsonObjectSon.getString("status");								
								// A new map per row is needed because the list keeps references;
								// reusing one map would make every row the same object.
								map = new HashMap<String, Object>();
								map.put("id", id);
								map.put("luckname", luckname);
								map.put("type", type);
								map.put("status", status);
								map.put("ctime", ctime);
								map.put("pic", pic);
								listItems.add(map);
							}
							// A load-more with an existing adapter only notifies it. A fresh load,
							// or a load-more before any adapter exists, builds a new adapter over
							// the same list.
							if(load==true&&adapter!=null){
								adapter.notifyDataSetChanged();// 更新数据
							}else{
								listView.onRefreshComplete();
								adapter = new GrabRecordAdapter(context,listItems);
								listView.setAdapter(adapter);
							}		
						}
					} catch (JSONException e) {
						Log.i(TAG,"JSON解析失败"+ response);
						e.printStackTrace();
					}
					// Runs after both success and JSON failure, so the pull indicator always
					// stops.
					listView.onRefreshComplete();//异步更新标示	
				}
		}, 	new Response.ErrorListener(){			
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.i(TAG, "GET请求失败-->" + volleyError.toString());				
				// On a network failure the rows already shown are left as they were, because the
				// clearing step only runs in the success listener.
				listView.onRefreshComplete();
			}
		});
		load=false;
		request_get.setTag("volleyget");
		mRequestQueue.add(request_get);
	}
	private List<Map<String, Object>> getListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		return listItems;
	}
	//点击事件
	@Override
	public void onClick(View v) {
		// While ClickFilter.isFastClick() returns true the switch gets 0, which matches no case,
		// so rapid repeated taps do nothing.
		switch (ClickFilter.isFastClick()?0:v.getId()) {
    	case R.id.back://返回
			finish();
			break;
		default:
			break;
		}		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView.
		context.unregisterReceiver(mBroadcastReceiver);
	}
	//广播接收者接收数据
	private class GrabBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			//刷新
			updata();
		}
	}
}
