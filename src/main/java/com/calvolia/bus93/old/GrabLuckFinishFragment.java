/*
 * Shows the entries fetched with luckstatus "2" in a pull-to-refresh list and opens a detail
 * screen for a tapped row. onActivityCreated finds the list, installs the click, refresh and
 * broadcast listeners, then sends the first request. A pull down resets the to cursor and replaces
 * the list, while a pull up sends the saved cursor and appends to it. Both go through
 * GrabLuckAllVolleyGet, whose response handler turns the JSON rows into maps in listItems and then
 * binds or refreshes the adapter. A "grab" broadcast also triggers the reset, and the receiver
 * registered in initEvent is removed in onDestroy.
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

/** 
 * 
 * 从 @link{BaseFragment}继承来
 * @type context 获取上下文信息
 * @type mRequestQueue  获取mRequestQueue 实现网络请求 
 */ 
public class GrabLuckFinishFragment extends BaseFragment {
	/**
	 * GrabLuckNowFragment listens for the same action string, so one broadcast resets both lists.
	 */
	public static final String BROADCAST_ACTION = "grab";		// 广播
	private BroadcastReceiver mBroadcastReceiver;
	
	private String url;

	private String TAG = "GrabLuckFinishFragment";
	/**
	 * Created by a replace-mode response and reused by load-more responses. Those only notify it,
	 * which works because it holds the same listItems object they append to.
	 */
	private GrabLuckAdapter adapter = null;
	private PullToRefreshListView listView_finish;
	/**
	 * The same list object for the fragment's lifetime: created in initEvent, cleared on replace
	 * responses and appended to on load-more responses.
	 */
	private List<Map<String, Object>> listItems;
	/**
	 * Reassigned to a fresh HashMap for each parsed row, so no two rows share a map.
	 */
	Map<String, Object> map = new HashMap<String, Object>();
	
	private String luckstatus = "2";								// 已完成的状态
	/**
	 * Paging cursor sent as the to query parameter. "0" asks for the first page, and each response
	 * with isnull "1" overwrites it with the server's to value for the next load-more.
	 */
	private String to = "0";										// 已完成的最后一条信息id
	/**
	 * Decides whether the next response replaces listItems (false) or appends to it (true).
	 */
	private Boolean load = false;									// 判断是否加载更多
	
	 /** 
     * 创建Fragment的界面
     */  
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		 // attachToRoot is false because the fragment manager adds the returned view to the
		 // container itself.
		 View view = inflater.inflate(
				 R.layout.grabluck_fragment_finish, container, false);
		return view;
	}
	
	 /** 
     * onCreate生命周期
     */	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
	}
	
	 /** 
     * onActivityCreated周期
     */	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {		
		super.onActivityCreated(savedInstanceState);
		// Views and listeners must exist before the first request, because its response calls
		// setAdapter and onRefreshComplete on listView_finish.
		initView();
		initEvent();
		GrabLuckAllVolleyGet();					// 初始进入抢货界面自动请求网络
	}

	/** 
     * 初始化控件
     */	
    private void initView(){	
    	listView_finish = (PullToRefreshListView)getActivity().findViewById(R.id.listview_finish);
    	listView_finish.setMode(PullToRefreshBase.Mode.BOTH);		// 允许下拉和上拉
    	initRefreshListView(listView_finish);
    }
    
    private void initEvent(){
    	// Created before any request is sent, so the response handler always has a list to clear
    	// or fill.
    	listItems = getListItems();

    	//点击每个商品进入商品详情的
    	listView_finish.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			String BtnStatus;
    			// The row view carries the item's status under tag_second and its id under
    			// tag_first. Status "2" opens the finished detail screen and any other value opens
    			// the ongoing one, each receiving the id as the "id" extra.
    			BtnStatus = view.getTag(R.id.tag_second).toString();
    			if ("2".equals(BtnStatus)){					//已完成的抢货
    				Intent intent = new Intent(context, GrabLuckCommodityFinishActivity.class);
    				String BtnId = view.getTag(R.id.tag_first).toString();
    				intent.putExtra("id", BtnId);
    				context.startActivity(intent);
    			} else {
    				Intent intent = new Intent(context, GrabLuckCommodityNowActivity.class);
    				String BtnId = view.getTag(R.id.tag_first).toString();
    				intent.putExtra("id", BtnId);
    				context.startActivity(intent);
    			}
    		}
    	});
    	
    	//监听下拉和上拉进行网络请求
    	listView_finish.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
    		@Override
    		public void onRefresh(PullToRefreshBase<ListView> refreshView) {

    			// A shown header means a pull down, which resets and reloads; a shown footer means
    			// a pull up, which fetches the next page.
    			if(listView_finish.isHeaderShown()){			//如果是下拉效果
    				update();
    			}else if(listView_finish.isFooterShown()){		//如果是上拉效果
    				loadmore();
    			}
    		}
		});
    	
    	//监听广播刷新
        mBroadcastReceiver = new GrabBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ACTION);
        // Stays registered on context until onDestroy unregisters the same receiver.
        context.registerReceiver(mBroadcastReceiver, intentFilter);
    }
    
	/** 
     * 更新数据
     */	
    private void update(){
		// Resets the cursor to "0" and switches to replace mode, so the response clears listItems
		// and builds a new adapter.
		load = false;
		to = "0";
		GrabLuckAllVolleyGet();
    }
    
	/** 
     * 加载更多
     */	
    private void loadmore() {	
    	// The flag is set after the request is queued, but the response listener runs later on the
    	// main thread, so it sees load as true and appends. The cursor keeps the value the last
    	// response stored.
    	GrabLuckAllVolleyGet();
    	load = true;
	}
	
    /** 
     * 进入除了全部的其他抢货界面的网络请求
     */ 
    private void GrabLuckAllVolleyGet() {
		// Example: on first entry the query is to=0&luckstatus=2&vid= followed by vid; once a
		// response has set to, a load-more sends that value instead.
		url = "https://shop.example/index.php/Mall/getlucklistdata?to=" + to + "&luckstatus=" + luckstatus + "&vid=" + vid;
		StringRequest request = new StringRequest(Request.Method.GET, url,new Response.Listener<String>() {
		
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "GET请求成功-->"+ response);	
				// Replace mode empties the list before parsing, so a refresh that returns no rows
				// leaves nothing old behind.
				if (load == false){
					listItems.clear();
				} 
				try {
					// 未返回用户信息的条目沿用上一条的值
					String name = null;
					String code = null;
					JSONObject jsonObject = new JSONObject(response);
					
					// isnull "2" adds no rows, but the adapter step below still runs, so a refresh
					// without rows ends with an empty list. isnull "1" carries rows and a new
					// cursor, and any other value adds nothing.
					String isnull = jsonObject.getString("isnull");
					if(isnull.equals("2")){																//完成的抢货条目为0
						if(load){
							listView_finish.onRefreshComplete();
							ToastTool.showToast(context, "沒有更多商品了");
						}
					}else if(isnull.equals("1")){
						
						to = jsonObject.getString("to");
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						
						for(int i = 0; i < jsonArray.length(); i++) {
							// Every field is read with getString, so a row missing one throws into
							// the catch below; rows added before it stay in listItems.
							JSONObject jsonObjectSon = (JSONObject) jsonArray.opt(i);
							
							String id = jsonObjectSon.getString("id");							
							String goodname = jsonObjectSon.getString("goodname");
							String price = jsonObjectSon.getString("price");
							String count = jsonObjectSon.getString("count") + "人";
							String pic = jsonObjectSon.getString("pic");
							String ktime = jsonObjectSon.getString("ktime");
							String pageclass = jsonObjectSon.getString("pageclass");
							String usercode = jsonObjectSon.getString("usercode");
							String status = jsonObjectSon.getString("status");
							
							// Example: for rows with status 2, 1, 2, the second row's map gets the
							// first row's name and code, and the third row gets its own.
							if (status.equals("2")){
								name = jsonObjectSon.getString("username");
								code = jsonObjectSon.getString("code");
							}
							
							map = new HashMap<String, Object>();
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
							listItems.add(map);		
						}
					}
					// Load mode notifies the adapter of an earlier replace-mode response; without
					// one it builds the adapter as replace mode does.
					if(load && adapter != null){													//如果是加载更多
						adapter.notifyDataSetChanged();
					}else{														//如果是更新并且第一次进入
						adapter = new GrabLuckAdapter(context, listItems);
						listView_finish.setAdapter(adapter);
					}
					// On a parse or network error the refresh indicator is completed in the catch
					// below or in the error listener.
					listView_finish.onRefreshComplete();						//更新或者加载更多处理完毕

				} catch (JSONException e) {
					Log.i(TAG, "JSON解析失败"+ response);
					e.printStackTrace();
					// Completes the pull indicator here as well, so a malformed body does not
					// leave it spinning.
					listView_finish.onRefreshComplete();
					ToastTool.showToast(context, "请检查您的网络状况");
				}					
			
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.i(TAG, "GET请求失败-->"+ volleyError.toString());
				listView_finish.onRefreshComplete();
				ToastTool.showToast(context, "请检查您的网络状况");
			}	
		});
		request.setTag("volleyget");
		mRequestQueue.add(request);
	}
    	
	/**创建ListView数据列表
	 * @return 返回数据给ListView
	 */	
    private List<Map<String, Object>> getListItems() {   
        // Starts empty; rows arrive only through the response handler.
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();      		
        return listItems;  
    }
	
	/**
	 * Pairs with registerReceiver in initEvent and uses the same context object.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		//销毁广播
		this.context.unregisterReceiver(mBroadcastReceiver);  
	}
	
    private class GrabBroadcastReceiver extends BroadcastReceiver {
    	@Override
		public void onReceive(Context context, Intent intent) {
    		// Any "grab" broadcast runs the same reset as a pull down, without showing the pull
    		// indicator.
    		update();
		}
	}
	
}
