/*
 * Shows a pull-to-refresh list of entries fetched page by page from a GET endpoint, with
 * luckstatus fixed at "1" and the paging cursor kept in to. onActivityCreated builds the empty
 * list, finds the views in the host activity, wires the listeners and fires the first request.
 * Pulling the header resets the cursor and reloads, and pulling the footer asks for the next page.
 * The shared flag load tells the asynchronous response whether to clear listItems or append to
 * them, and the response either notifies the existing GrabLuckAdapter or builds a new one over the
 * same list.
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

// 商品fragment
public class MyGrabLuckNowFragment extends BaseFragment {
	/**
	 * Backing list shared with the adapter; the response code changes it in place, so the adapter
	 * must be notified after each change.
	 */
	private List<Map<String, Object>> listItems;

	private String TAG = "GrabLuckAllFragment";
	private PullToRefreshListView listView;
	private RelativeLayout Rlty_empty;
	/**
	 * Null until the first response with data; rebuilt on every refresh and reused when appending.
	 */
	private GrabLuckAdapter adapter = null;
	private String url, luckstatus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.grabluck_fragment_now, container,
				false);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initView();
		initEvent();
		GrabLuckAllVolleyGet();
	}

	/**
	 * Views are looked up through the activity rather than the inflated view, so this must run
	 * once the fragment layout is attached, as it is in onActivityCreated.
	 */
	private void initView() {
		Rlty_empty = (RelativeLayout) getActivity().findViewById(
				R.id.mainempty_now);

		listView = (PullToRefreshListView) getActivity().findViewById(
				R.id.listview_now);

		// BOTH enables the pull-down header and the pull-up footer, which the refresh listener
		// tells apart.
		listView.setMode(PullToRefreshBase.Mode.BOTH);

	}

	private void initEvent() {
		// 列表项监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				// Row views must carry the status under tag_second and the item id under
				// tag_first, or toString is called on null.
				String BtnStatus = v.getTag(R.id.tag_second).toString();

				// Status "2" opens the finished screen and any other value opens the in-progress
				// one; both receive the same id extra.
				if ("2".equals(BtnStatus)) {
					// 引导进入已结束
					Intent intent = new Intent(context,
							GrabLuckCommodityFinishActivity.class);
					// 得到列表项中的商品ID
					String BtnId = v.getTag(R.id.tag_first).toString();
					intent.putExtra("id", BtnId);
					context.startActivity(intent);

				} else {
					// 引导进入进行中
					Intent intent = new Intent(context,
							GrabLuckCommodityNowActivity.class);
					// 得到列表项中的商品ID
					String BtnId = v.getTag(R.id.tag_first).toString();
					intent.putExtra("id", BtnId);
					context.startActivity(intent);

				}
			}

		});

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (listView.isHeaderShown()) {
					update();
				} else if (listView.isFooterShown()) {
					loadmore();
				}
			}

		});
	}

	/**
	 * Reassigned for every parsed item, so each row gets its own map.
	 */
	Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Paging cursor sent as the to parameter: "0" for the first page, then whatever the last
	 * response with data returned.
	 */
	private String to = "0";
	/**
	 * Read by the response callback: true means append, false means replace.
	 */
	private Boolean load = false;

	private void initData() {
		listItems = getListItems();
		luckstatus = "1";
	}

	// 刷新
	private void update() {
		// Resetting the cursor makes the server return the first page again, and load stays false
		// so the old items are cleared.
		to = "0";
		GrabLuckAllVolleyGet();
	}

	// 加载更多
	private void loadmore() {
		GrabLuckAllVolleyGet();
		load = true;
	}

	private void GrabLuckAllVolleyGet() {
		// Rebuilt on every call from the current to, luckstatus and the inherited vid.
		url = "https://api.example/index.php/Person/getluckuserlistdata?to="
				+ to + "&userluckstatus=" + luckstatus + "&vid=" + vid;
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// 请求成功
						
						Log.i(TAG , "GET请求成功-->" + response);
						// On a refresh the list is cleared before parsing, so a refresh that
						// returns no data leaves an empty list behind the empty layout.
						if (!load) {
							// 判断是否是刷新 如果是手动刷新需要清空加载项
							listItems.clear();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
						// JSON数据字段
						String id = null, goodname = null, price = null, count = null, name = null, code = null, usercode = null, status = null, pic = null, ktime = null, pageclass;
						try {
							JSONObject jsonObject = new JSONObject(response);
							String isnull = jsonObject.getString("isnull");
							// With isnull "2" nothing is added: a load-more shows a toast and a
							// refresh shows the empty layout; any other value besides "1" only
							// ends the refresh.
							if (isnull.equals("2")) {// 数据为空

								if (load) {
									// 加载更多时 显示吐司
									listView.onRefreshComplete();
									ToastTool.showToast(context, "没有更多商品了");

								} else {
									Rlty_empty.setVisibility(View.VISIBLE);

								}

							} else if (isnull.equals("1")) {
								Rlty_empty.setVisibility(View.GONE);
								// 下次请求的起始位置
								to = jsonObject.getString("to");

								JSONArray jsonArray = jsonObject
										.getJSONArray("data");
								// 获得JSONArray的数据
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObjectSon = (JSONObject) jsonArray
											.opt(i);
									id = jsonObjectSon.getString("id");
									goodname = jsonObjectSon
											.getString("goodname");
									price = jsonObjectSon.getString("price");
									// The count gets a suffix before storage, so "12" is stored as
									// "12人".
									count = jsonObjectSon.getString("count")
											+ "人";
									pic = jsonObjectSon.getString("pic");

									ktime = jsonObjectSon.getString("ktime");

									pageclass = jsonObjectSon
											.getString("pageclass");

									usercode = jsonObjectSon
											.getString("usercode");

									status = jsonObjectSon.getString("status");

									// username and code are read only for status "2".
									if (status.equals("2")) {
										name = jsonObjectSon
												.getString("username");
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

								// Appending reuses the adapter; a refresh, or a load-more before
								// any adapter exists, creates a new adapter over listItems and
								// sets it on the list.
								if (load && adapter != null) {
									adapter.notifyDataSetChanged();

								} else {
									adapter = new GrabLuckAdapter(context,
											listItems);
									listView.setAdapter(adapter);

								}

							}

						} catch (JSONException e) {
							// A malformed body or missing field is only logged, and the indicator
							// is still stopped below.
							Log.i(TAG , "JSON解析失败" + response);
							e.printStackTrace();
						}
						// Reached after both parsed and failed bodies, and the error listener does
						// the same, so the pull indicator stops in every case.
						listView.onRefreshComplete();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.i(TAG , "GET请求失败-->" + volleyError.toString());
						listView.onRefreshComplete();
					}
				});

		// Cleared on every call so the default is to replace; loadmore sets it back to true after
		// this returns, and Volley delivers the response later on the main thread, where it sees
		// that value.
		load = false;
		// Volley can cancel all requests carrying this tag at once.
		request.setTag("volleyget");
		mRequestQueue.add(request);

	}

	/**
	 * Always returns a new, empty list.
	 */
	private List<Map<String, Object>> getListItems() {

		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

		return listItems;

	}

}
