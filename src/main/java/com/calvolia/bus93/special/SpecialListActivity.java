/*
 * Shows a pull-to-refresh list of topics for the current city, fetched page by page from a remote
 * endpoint with Volley. onCreate builds the views, wires the listeners, creates the empty
 * listItems and issues the first request. Later pulls go through MyOnRefreshListener to update,
 * which restarts from to = "0", or to loadmore, which continues from the last to. The shared load
 * flag tells the response callback whether to clear and rebind the list or to append and notify
 * the existing adapter. Tapping a row opens SpecialContextActivity with the id and ident stored on
 * that row's view.
 */
package com.calvolia.bus93.special;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.MyDate;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.adapter.FoundListAdapter;
import com.calvolia.bus93.main.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

public class SpecialListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private String TAG = "SpecialListActivity";
	private PullToRefreshListView listView;
	private FoundListAdapter adapter = null;
	/**
	 * Backing list handed to FoundListAdapter; every map holds the keys pic, id and ident as
	 * strings.
	 */
	private List<Map<String, Object>> listItems; // 数据集合
	Map<String, Object> map = new HashMap<String, Object>();
	private ImageButton Ibtn_back;
	/**
	 * Paging cursor sent as the to parameter; "0" asks for the first page, and each response that
	 * carries data overwrites it with the server's to value.
	 */
	private String to = "0";
	/**
	 * Read once when the activity object is created, so a later change of city is not seen until
	 * the activity is created again.
	 */
	private String city = MyDate.getCity();
	/**
	 * True while the pending request is a load-more, false for the first load and for refreshes.
	 */
	private Boolean load = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.speciallist);
		initDialog(); // 初始化等待框
		initView(); // 初始化控件
		initEvent(); // 初始化监听
		listItems = getListItems();
		SpecialListVolleyGet();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 初始化下拉刷新
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		// BOTH lets the user pull from the top and from the bottom, and MyOnRefreshListener tells
		// the two apart.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		Ibtn_back = (ImageButton) findViewById(R.id.back);
		initRefreshListView(listView);
	}

	/**
	 * 初始化监听
	 */
	private void initEvent() {
		Ibtn_back.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new MyOnRefreshListener()); // 实现下拉刷新和上拉加载
	}

	/**
	 * 加载最新
	 */
	private void update() {
		// Resetting the cursor before the request makes the server return the first page again.
		to = "0";
		SpecialListVolleyGet();
		// Volley delivers the response later on the main thread, so setting the flag after
		// enqueueing still decides how that response is applied.
		load = false;
	}

	/**
	 * 加载更多
	 */
	private void loadmore() {
		// Sends the current to value, so the next page follows the last one received.
		SpecialListVolleyGet();
		load = true;
	}

	/**
	 * 请求专题列表
	 */
	private void SpecialListVolleyGet() {
		String city_utf8 = null;
		try {
			// 将中文进行utf8编码
			city_utf8 = URLEncoder.encode(city, "UTF-8");
			Log.e(TAG, city);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = "https://api.example/index.php/Theme/getthemelist?city=" + city_utf8
				+ "&to=" + to;
		StringRequest stringRequet = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "GET请求成功-->" + response);
						// A refresh replaces the list, so the old rows are dropped before parsing.
						if (!load) {
							listItems.clear();// 清空数组
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							String isnull = jsonObject.getString("isnull"); // 判断控制key
							// An isnull of "2" is reported only for a load-more; after a refresh
							// the cleared list is simply shown empty.
							if (isnull.equals("2")) {
								if (load) {
									listView.onRefreshComplete();
									ToastTool.showToast(
											getApplicationContext(), "没有更多专题");
								}
							} else if (isnull.equals("1")) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									// The cursor comes from the top-level object, so an empty data
									// array leaves to unchanged.
									to = jsonObject.getString("to"); // 控制key
									JSONObject jsonObjectSon = (JSONObject) jsonArray
											.opt(i);
									String id = jsonObjectSon.getString("id");
									String pic = jsonObjectSon.getString("pic"); // 图片
									String ident = jsonObjectSon
											.getString("ident");
									// A fresh map for each item keeps rows from sharing one
									// object.
									map = new HashMap<String, Object>();
									map.put("pic", pic);
									map.put("id", id);
									map.put("ident", ident);
									listItems.add(map);
								}
							}
							// Appending keeps the existing adapter and only notifies it; otherwise
							// a new adapter is bound to the list.
							if (load && adapter != null) {
								adapter.notifyDataSetChanged();
							} else {
								adapter = new FoundListAdapter(context,
										listItems);
								listView.setAdapter(adapter);
							}
							// The waiting dialog and the refresh indicator are closed both on
							// success and on a parse failure, so the list does not stay in the
							// refreshing state.
							thisDialog.dismiss();
							listView.onRefreshComplete();
						} catch (JSONException e) {
							Log.i(TAG, "JSON解析失败");
							e.printStackTrace();
							thisDialog.dismiss();
							listView.onRefreshComplete();
						}
						// For a first load or a refresh the adapter is bound here again, which
						// also covers the case where parsing failed after the list was cleared.
						if (!load) {
							adapter = new FoundListAdapter(context, listItems);
							listView.setAdapter(adapter);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.i(TAG, "GET请求失败-->" + volleyError.toString());
						thisDialog.dismiss();
						listView.onRefreshComplete();
					}
				});
		stringRequet.setTag("volleyget");
		mRequestQueue.add(stringRequet);

	}

	/**
	 * 列表项
	 * 
	 * @return List 列表项
	 */
	private List<Map<String, Object>> getListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		return listItems;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View convertView,
			int position, long id) {
		// 取出存储的tag
		String itemID = (String) convertView.getTag(R.id.tag_first);
		String ident = (String) convertView.getTag(R.id.tag_second);
		Intent intent = new Intent(context, SpecialContextActivity.class);
		intent.putExtra("id", itemID);
		intent.putExtra("ident", ident);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Clicks for which ClickFilter.isFastClick returns true are ignored.
		if (!ClickFilter.isFastClick()) {
			switch (v.getId()) {
			case R.id.back:
				finish(); // 退出
				break;
			default:
				break;
			}

		}
	}

	/**
	 * 下拉刷新，上拉加载更多
	 */
	private class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A shown header means a pull from the top, which is a refresh; a shown footer means a
			// pull from the bottom, which loads the next page.
			if (listView.isHeaderShown()) {
				update();
			} else if (listView.isFooterShown()) {
				loadmore();
			}
		}
	}

}
