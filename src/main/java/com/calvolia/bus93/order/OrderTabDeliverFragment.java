/*
 * Lists the orders the server returns for orderstatus "2", using the same fetch, paging and
 * refresh flow as OrderTabAllFragment but with its own layout, view ids and log tag.
 * onActivityCreated creates the receiver and the row list, binds the pull-to-refresh list and
 * sends the first request. A pull-down and the "order" broadcast both go through update, which
 * restarts paging at to "0". A pull-up goes through loadmore, which reuses the last cursor.
 * AllOrderVolleyGet parses each JSON page into string maps, then either refreshes the existing
 * OrderApapter or installs a new one.
 */
package com.calvolia.bus93.order;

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
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.adapter.OrderApapter;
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

public class OrderTabDeliverFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	
	private PullToRefreshListView listView;
	/**
	 * The adapter reads this same list instance. Reloads empty it and load-more adds to its end.
	 */
	private List<Map<String, Object>> listItems;	
	private OrderApapter listViewAdapter;	
	private BroadcastReceiver mBroadcastReceiver;	 
	 private String TAG="order_tab_deliver";
	 Map<String,Object> map=new HashMap<String,Object>();
	 /**
	  * Same action as the all-orders tab listens for, so one "order" broadcast makes both tabs
	  * reload if both exist.
	  */
	 public static final String BROADCAST_ACTION = "order";
		/**
		 * orderstatus "2" is fixed for this tab. to is the paging cursor, "0" for the first page
		 * and then whatever the last non-empty response returned.
		 */
		private String orderstatus="2",to="0";
		/**
		 * Chooses between replacing the rows (false) and appending to them (true) when the next
		 * response arrives.
		 */
		private Boolean load=false;
		private RelativeLayout Rlty_empty; 
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			return inflater.inflate(R.layout.order_tab_deliver, container, false);

		}
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		
		}
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// initData must run before the request so that listItems exists when the response
			// handler clears or fills it, and initView must run before it so the callbacks find
			// the list and empty views.
			initDialog();
			initData();
			initView();
			initEvent();
			AllOrderVolleyGet();

		}

		private void initView() { 
			// These views live in this fragment's layout but are found through the activity once
			// the layout is attached. The ids are specific to this tab, so they do not collide
			// with the other tabs' lists.
			Rlty_empty=(RelativeLayout) getActivity().findViewById(R.id.mainempty_deliver);
			listView = (PullToRefreshListView) getActivity().findViewById(R.id.deliver_listview);
			// Both ends are enabled: a pull at the top reloads and a pull at the bottom pages.
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			initRefreshListView(listView);
		}

		private void initEvent() {
			listView.setOnItemClickListener( this);
			listView.setOnRefreshListener(new MyOnRefreshListener());
		}

		private void initData() {
			listItems = getListItems();
			
			mBroadcastReceiver = new OrderBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BROADCAST_ACTION);
			// Registration lasts until onDestroy unregisters the same receiver.
			context.registerReceiver(mBroadcastReceiver, intentFilter);
			
		}

		private class OrderBroadcastReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				update();
			}

		}

		private void update(){
			// Resetting the cursor makes the server return the first page again. load is set after
			// queuing, but Volley posts the response to the main thread later, so the handler
			// already sees false.
			to="0";
			AllOrderVolleyGet();
			load=false;	
		}

		private void loadmore(){
			// The cursor is left as the last page set it, so the server continues from there.
			AllOrderVolleyGet();
			load=true;
		}
		private class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			    // The header is shown for a pull from the top and the footer for a pull from the
			    // bottom.
			    if (listView.isHeaderShown()){
			    	update();
			    }else if(listView.isFooterShown()){
			    	loadmore();
			    }
			}
		}

		private List<Map<String, Object>> getListItems() {
			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
	
			return listItems;
		}
		private void AllOrderVolleyGet() {
			{
				String url = "https://apitwo.shop.example/index.php/Order/orderlist?vid="+vid+"&orderstatus="+orderstatus+"&to="+to; 
				StringRequest getRequest = new StringRequest(Request.Method.GET,
						url, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Log.i(TAG, "GET请求成功 -> " + response);
								// On a reload the previous rows are removed first, so a reload
								// that returns nothing leaves the list empty.
								if (load==false) {
									listItems.clear();
								}
								try {
									JSONObject jsonObject=new JSONObject(response);
									String isnull=jsonObject.getString("isnull");
									// "2" signals no rows, and "1" signals rows in "data". After
									// an empty load-more the user gets a toast; after an empty
									// reload the empty view becomes visible. Other values change
									// nothing but the adapter step below.
									if (isnull.equals("2")) {
										if (load==true) {	
											listView.onRefreshComplete();
											ToastTool.showToast(context, "没有更多商品了");	
										}else { 
											Rlty_empty.setVisibility(View.VISIBLE); 
										}
									} else if(isnull.equals("1")) {
										Rlty_empty.setVisibility(View.GONE);
										
										//订单
										to=jsonObject.getString("to");
										JSONArray jsonArray=jsonObject.getJSONArray("data");							
										for (int i = 0; i <jsonArray.length(); i++) {
											// Every key read below must be present. A missing one
											// throws JSONException, so rows already added from
											// this page stay and the rest are skipped.
											JSONObject jsonObjectSon=(JSONObject) jsonArray.opt(i);
											String property=jsonObjectSon.getString("property");
											String id=jsonObjectSon.getString("id");//订单id											
											String goodname=jsonObjectSon.getString("goodname");//商品名称									
											String orderid=jsonObjectSon.getString("orderid");//订单id											
											String price=jsonObjectSon.getString("price"); //单品金额											
											String costprice=jsonObjectSon.getString("costprice"); //原价金额
											// Prefixed for display; for example, a count of "2" is
											// stored as "×2".
											String num="×"+jsonObjectSon.getString("num"); //个数
											String money=jsonObjectSon.getString("money"); //总金额=单品*个数		
											String pic=jsonObjectSon.getString("pic"); //图片
											String business_id=jsonObjectSon.getString("business_id"); //供货商id
											String status=jsonObjectSon.getString("status"); //订单状态
											String paystatus=jsonObjectSon.getString("paystatus"); //支付状态
											String freight=jsonObjectSon.getString("freight"); //运费
											String shopname=jsonObjectSon.getString("shopname"); //店名
											String type=jsonObjectSon.getString("type");
											String freight1=jsonObjectSon.getString("freight"); //邮费
											String iscps=jsonObjectSon.getString("iscps");
	
											// Each row gets its own new map before being added.
											map=new HashMap<String,Object>();
											map.put("id", id);
											map.put("iscps", iscps);
											map.put("type", type);
											map.put("property", property);
											map.put("goodname", goodname);
											map.put("freight", freight1);
											map.put("shopname", shopname);
											map.put("money", money);	
											map.put("business_id", business_id);
											map.put("costprice", costprice);
											map.put("price", price);
											map.put("orderid", orderid);
											map.put("num", num);
											map.put("status", status);
											map.put("paystatus", paystatus);
											map.put("pic", pic);

											listItems.add(map);											
										}
									
									}
								
									// Only an append with an existing adapter just notifies it.
									// Any reload installs a fresh adapter over the same listItems.
									if (load==true && listViewAdapter != null) { 
										listViewAdapter.notifyDataSetChanged();
									}else {
										listViewAdapter = new OrderApapter(context, listItems);	
										listView.setAdapter(listViewAdapter);	
									}
									// Runs after both the data and the no-data paths. A
									// JSONException skips it, so the dialog and the refresh
									// indicator stay as they were.
									thisDialog.dismiss();
									listView.onRefreshComplete();
								} catch (JSONException e) {
									Log.i(TAG, "JSON解析失败 ->"+response);
									e.printStackTrace();
								}						
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								// A network or server failure leaves listItems as it was, apart
								// from the clear already done on reload, and closes the dialog and
								// the indicator.
								Log.i(TAG, "GET请求失败 -> " + volleyError.toString());
								thisDialog.dismiss();
								listView.onRefreshComplete();
								ToastTool.showToast(context, "请检查您的网络状况");
							}
						});
				// Tagged with the same string the all-orders tab uses.
				getRequest.setTag("volleyget");
				mRequestQueue.add(getRequest);
			}
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();		 
			// Undoes the registerReceiver call made in initData.
			context.unregisterReceiver(mBroadcastReceiver);
	
		}
	
}
