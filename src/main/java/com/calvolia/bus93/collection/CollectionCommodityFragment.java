/*
 * Loads the user's saved goods page by page from a GET endpoint into a pull-to-refresh list that
 * works from both ends, following the same flow as CollectionAdvertFragment. A pull-down resets
 * the cursor to and reloads. A pull-up fetches the next page and appends it to listItems. The load
 * flag, shared between the request builder and its response handler, chooses between replacing and
 * appending. A row tap opens ExchangeDetailsActivity with the row's id.
 */
package com.calvolia.bus93.collection;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.adapter.CollectionCommodityAdapter;
import com.calvolia.bus93.exchange.ExchangeDetailsActivity;
import com.calvolia.bus93.main.BaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionCommodityFragment extends BaseFragment {
	private String TAG = "CollectionCommodityFragment";
	private PullToRefreshListView listView;
	private CollectionCommodityAdapter adapter = null;
	/**
	 * Reassigned to a new HashMap for every parsed item, so each list entry is its own map.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private List<Map<String, Object>> listItems;
	private RelativeLayout Rlty_empty;
	/**
	 * "0" requests the first page. Each response with rows stores the server's next to value here
	 * for the following pull-up.
	 */
	private String to = "0";// 分页的标识
	/**
	 * When true, the next response keeps existing rows and only notifies the adapter.
	 */
	private Boolean load = false;

	// 设置OnCreateView加载布局
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.collection_commodity, container,
				false);
		return view;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 调用时初始化相关视图
		initView();
		// Must come before the first request, since both handlers call thisDialog.dismiss.
		initDialog();
		initEvent();
		// 初始化数据
		CollectionCommodityGet();
	}

	// 初始化相关视图
	private void initView() {
		listItems = getListItems();
		// Found through the activity hierarchy after onCreateView. The ids mainempty_commodity and
		// listView are distinct from the advert page's, so the two pages never share a list.
		Rlty_empty = (RelativeLayout) getActivity().findViewById(
				R.id.mainempty_commodity);
		listView = (PullToRefreshListView) getActivity().findViewById(
				R.id.listView);
		listView.setMode(Mode.BOTH);
		initRefreshListView(listView);

	}

	// 注册点击监听事件
	private void initEvent() {
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {
				// Only the tag_first tag is read and forwarded as the id extra; unlike the advert
				// page, no iscps is passed.
				String ViewId = (String) convertView.getTag(R.id.tag_first);
				Intent intent = new Intent(context,
						ExchangeDetailsActivity.class);
				intent.putExtra("id", ViewId);
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 判断下拉上拉状态
				if (listView.isHeaderShown()) {// 下拉 - 更新
					update();
				} else if (listView.isFooterShown()) {// 上拉 - 加载更多
					loadmore();
				}
			}

		});
	}

	// 下拉更新
	private void update() {
		// Resetting the cursor before the request makes the reply, with load false, replace the
		// whole list with page one.
		to = "0";
		CollectionCommodityGet();
	}

	// 上拉加载数据
	private void loadmore() {
		// Order matters. CollectionCommodityGet resets load to false before queueing, so the flag is
		// set afterwards. Volley calls back later on the main thread, where it sees load as true
		// and appends.
		CollectionCommodityGet();
		load = true;
	}

	private void CollectionCommodityGet() {
		String url = "https://api.example/index.php/person/getcollectgoodlist?vid="
				+ vid + "&to=" + to;
		StringRequest CollectionCommodityGetRequest = new StringRequest(
				Request.Method.GET, url, new Listener<String>() {
					public void onResponse(String response) {
						Log.i(TAG, "GET请求成功-->" + response);
						// Replacement loads empty the list here, before parsing, so the rows that
						// follow are the only ones shown.
						if (!load) {
							listItems.clear();// 清空列表
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							String isnull = jsonObject.getString("isnull");
							// "2" signals no rows: a pull-up just toasts the end of the list, and
							// any other load shows the empty view. "1" brings rows plus the
							// cursor.
							if (isnull.equals("2")) {
								if (load) {
									listView.onRefreshComplete();
									ToastTool.showToast(context, "沒有更多收藏了");
								} else {
									Rlty_empty.setVisibility(View.VISIBLE);
								}
							} else if (isnull.equals("1")) {
								Rlty_empty.setVisibility(View.GONE);
								// For example, after the first page the cursor moves from "0" to
								// whatever the server returns, and the next pull-up sends that
								// value.
								to = jsonObject.getString("to");
								JSONArray jsonArray = jsonObject
										.getJSONArray("data");// 获取JSON中的数组
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObjectSon = (JSONObject) jsonArray
											.opt(i);
									String img = jsonObjectSon.getString("img");
									String title = jsonObjectSon
											.getString("title");
									String subTitle = jsonObjectSon
											.getString("subTitle");
									String aid = jsonObjectSon
											.getString("aid");
									// Goods rows carry no iscps field; only aid, img, title and
									// subTitle are stored.
									map = new HashMap<String, Object>();
									map.put("aid", aid);
									map.put("img", img);
									map.put("title", title);
									map.put("subTitle", subTitle);
									listItems.add(map);
								}
							}
							// Appending reuses the adapter, which already wraps listItems. A
							// replace, or the first reply while adapter is null, installs a new
							// adapter.
							if (load && adapter != null) {
								adapter.notifyDataSetChanged();
							} else {
								adapter = new CollectionCommodityAdapter(
										context, listItems);
								listView.setAdapter(adapter);
							}
							// Ends the pull indicator for both directions once the rows are in
							// place.
							listView.onRefreshComplete();// 上拉,下拉结束的部分操作
							thisDialog.dismiss();// 关闭Dialog
						} catch (JSONException e) {// JSON解析数据失败的返回
							Log.i(TAG, "JSON解析失败" + response);
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError volleyError) {// 失败的返回
						Log.i(TAG, "GET请求失败-->" + volleyError.toString());
						thisDialog.dismiss();
						listView.onRefreshComplete();
						ToastTool.showToast(context, "请检查您的网络状况");
					}
				});
		// Initial loads and pull-downs reach the queue with this flag false, so their replies
		// replace the list.
		load = false;
		// The shared tag lets the request queue cancel these GETs as a group via cancelAll.
		CollectionCommodityGetRequest.setTag("volleyget");// 设置Tag标签
		// 将请求序列加入到请求队列当中
		mRequestQueue.add(CollectionCommodityGetRequest);
	}

	// 获取数据的列表的方法
	private List<Map<String, Object>> getListItems() {
		// Fresh empty list. listItems keeps this single instance, which the adapter also holds.
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		return listItems;
	}
}
