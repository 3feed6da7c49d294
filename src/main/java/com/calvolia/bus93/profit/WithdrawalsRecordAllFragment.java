/*
 * Fetches the user's withdrawal records page by page with Volley, parses the JSON into one map per
 * record, and shows them through WithdrawalsRecordChildrenAdapter in a pull-to-refresh list.
 * Pulling down resets the cursor to "0" and replaces the list. Pulling up sends the cursor the
 * server last returned and appends the results. The load flag, shared between the request methods
 * and the response callback, decides between replacing and appending and which empty message
 * appears. A broadcast with action BROADCAST_ACTION triggers the same reload as pulling down; the
 * receiver is registered in onActivityCreated and unregistered in onDestroy.
 */
package com.calvolia.bus93.profit;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.adapter.WithdrawalsRecordChildrenAdapter;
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

public class WithdrawalsRecordAllFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	private PullToRefreshListView listView;
	/**
	 * The adapter is built on this list and it is changed in place, so notifyDataSetChanged is
	 * enough to show new rows.
	 */
	private List<Map<String, Object>> listItems;
	private String TAG = "WithdrawalsRecordAllFragment";
	private WithdrawalsRecordChildrenAdapter adapter = null;
	private Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * recordstatus is a fixed query value. The cursor to is sent with each request and replaced by
	 * the server's "to" after each response that has data.
	 */
	private String recordstatus = "0";
	private String to = "0";
	private BroadcastReceiver mBroadcastReceiver;
	public static final String BROADCAST_ACTION = "WithdrawalsRecord";
	private RelativeLayout Rlty_empty;
	private Button Btn_go;
	private LinearLayout Llty_mainView;
	/**
	 * false means the next response replaces the rows; true means it appends them.
	 */
	private Boolean load = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.withdrawalsrecord_all, container, false);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// thisDialog, context, vid and mRequestQueue are not declared here and come from
		// BaseFragment. The first request runs with load false and to "0".
		initDialog();
		initView();
		initEvent();
		initData();
		AdvtypeVolleyGet();

	}

	private void initView() {
		// Views are looked up through the activity, which works here because the fragment's layout
		// is attached by the time onActivityCreated runs.
		Llty_mainView = (LinearLayout) getActivity().findViewById(R.id.mainView);
		// Kept invisible until the first response parses successfully.
		Llty_mainView.setVisibility(View.INVISIBLE);
		Rlty_empty = (RelativeLayout) getActivity().findViewById(R.id.mainempty_all);
		Btn_go = (Button) getActivity().findViewById(R.id.go_all);
		listItems = getListItems();
		listView = (PullToRefreshListView) getActivity().findViewById(R.id.all_listview);
		// BOTH turns on pull-down and pull-up. MyOnRefreshListener tells them apart.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		initRefreshListView(listView);
	}

	private void initEvent() {
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new MyOnRefreshListener());
	};

	private void update() {
		// Resetting the cursor before the request makes the URL ask for the first page again.
		to="0";
		AdvtypeVolleyGet();
		// Setting load after queuing still works, because Volley delivers responses later on the
		// main thread, after this method returns.
		load = false;
	}

	private void loadmore() {
		AdvtypeVolleyGet();
		load = true;
	}

	private void initData() {
		listItems = getListItems();
		Btn_go.setOnClickListener(this);
		mBroadcastReceiver = new WithdrawalsRecordBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_ACTION);
		// Registered on the context. onDestroy unregisters this same receiver.
		context.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	private List<Map<String, Object>> getListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		
		return listItems;
	}

	private void AdvtypeVolleyGet() {

		String AdvtypeGetUrl = "https://api.example/index.php/Wallet/withdrewrecordlist?vid=" + vid + "&to=" + to
				+ "&recordstatus=" + recordstatus;
		StringRequest stringRequest = new StringRequest(Request.Method.GET, AdvtypeGetUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "GET请求成功 -> " + response);
				String id, orderid, money, ctime = null, dtime = null, banktype, bankclass, counterfee, weihao, status;
				// On a refresh, the old rows are cleared and the adapter is told before parsing
				// starts.
				if(!load){
					listItems.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				try {

					JSONObject jsonObject = new JSONObject(response);
					String isnull = jsonObject.getString("isnull");
					// Any isnull value other than "2" is treated as having data: the cursor
					// advances and each element of "data" becomes one row map.
					if (!isnull.equals("2")) {
						to = jsonObject.getString("to");
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjectSon = (JSONObject) jsonArray.opt(i);
							id = jsonObjectSon.getString("id");
							// Display prefixes are added here: "NO." before the order id and a
							// fixed label before weihao.
							orderid = "NO." + jsonObjectSon.getString("orderid");
							weihao = "尾号" + jsonObjectSon.getString("weihao");
							money = jsonObjectSon.getString("money");
							ctime = jsonObjectSon.getString("ctime");
							banktype = jsonObjectSon.getString("banktype");
							bankclass = jsonObjectSon.getString("bankclass");
							status = jsonObjectSon.getString("status");
							// dtime is read only for status "1" or "3", so for other statuses a
							// missing key does not throw.
							if (status.equals("1") || status.equals("3")) {
								dtime = jsonObjectSon.getString("dtime");
							}
							counterfee = jsonObjectSon.getString("counterfee");
							// A new map for each record is needed because listItems stores
							// references; reusing one map would make every row identical.
							map = new HashMap<String, Object>();
							map.put("id", id);
							map.put("orderid", orderid);
							map.put("money", money);
							map.put("ctime", ctime);
							map.put("dtime", dtime);
							map.put("bankclass", bankclass);
							map.put("weihao", weihao);
							map.put("counterfee", counterfee);
							map.put("status", status);
							map.put("banktype", banktype);
							listItems.add(map);
						}
						Rlty_empty.setVisibility(View.GONE);
					} else if(load){
						listView.onRefreshComplete();
						ToastTool.showToast(context, "没有更多提现记录了");
					} else{
						Rlty_empty.setVisibility(View.VISIBLE);
					}
					// Appends only notify the existing adapter. Every other case, including the
					// first response, binds a new adapter to listItems.
					if(load && adapter != null){
						adapter.notifyDataSetChanged();
					}else{
						adapter = new WithdrawalsRecordChildrenAdapter(context, listItems);
						listView.setAdapter(adapter);
					}
					thisDialog.dismiss();
					listView.onRefreshComplete();
					Llty_mainView.setVisibility(View.VISIBLE);

				} catch (JSONException e) {
					Log.i(TAG, "JSON解析失败 ->" + response);
					e.printStackTrace();
					thisDialog.dismiss();
					listView.onRefreshComplete();
					ToastTool.showToast(context, "请检查您的网络状况");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.i(TAG, "GET请求失败 -> " + volleyError.toString());
				thisDialog.dismiss();
				listView.onRefreshComplete();
				ToastTool.showToast(context, "请检查您的网络状况");
			}
		});
		// The tag lets pending requests be cancelled as a group with RequestQueue.cancelAll.
		stringRequest.setTag("volleyget");
		mRequestQueue.add(stringRequest);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	private class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A visible header means the user pulled down; a visible footer means they pulled up.
			if (listView.isHeaderShown()) {
				update();
			} else if (listView.isFooterShown()) {
				loadmore();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(mBroadcastReceiver);
	};

	private class WithdrawalsRecordBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any matching broadcast reloads the list from the first page.
			update();
		}
	}

	@Override
	public void onClick(View v) {
		if (!ClickFilter.isFastClick()) {
		switch (v.getId()) {
		// The go_all button opens WithdrawCashActivity.
		case R.id.go_all:
			Intent intent2 = new Intent(getActivity(), WithdrawCashActivity.class);
			startActivity(intent2);
			break;

		default:
			break;
		}
		}
	}
}
