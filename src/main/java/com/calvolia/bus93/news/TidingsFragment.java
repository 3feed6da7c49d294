/*
 * Lists tidings in a pull-to-refresh list and opens NewsDetailsActivity for a tapped row.
 * onActivityCreated finds the views through the host activity, creates the backing list, attaches
 * listeners and makes the first request. Every request goes through TidingsVolleyGet, sending vid,
 * the cursor to and type. A pull-down resets the cursor and replaces the rows, and a pull-up
 * continues from the cursor the server returned last and appends. The load flag tells the shared
 * response handler which of these two cases it is serving.
 */
package com.calvolia.bus93.news;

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
import com.calvolia.bus93.adapter.NewsAdapter;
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

public class TidingsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private String TAG = "TidingsFragment";

	private PullToRefreshListView listView;
	private NewsAdapter adapter = null;
	private List<Map<String, Object>> listItems;
	private Map<String, Object> map = new HashMap<String, Object>();
	private RelativeLayout Rlty_empty;
	/**
	 * Paging cursor sent as to. "0" asks for the start, and each response with isnull "1" replaces
	 * it with that response's "to" value.
	 */
	private String to = "0";
	/**
	 * Sent as the type query parameter; this fragment always sends "2".
	 */
	private String type = "2";
	/**
	 * True while the pending request is a load-more, and false for a first load or a refresh. The
	 * response handler reads it to decide whether to clear rows and whether to reuse the adapter.
	 */
	private Boolean load = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tiding, container,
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
		initDialog();
		// Runs here because the views are found with getActivity().findViewById, on the activity
		// rather than on this fragment's own view.
		initView();
		initEvent();
		TidingsVolleyGet();
	}

	private void initView() {
		Rlty_empty = (RelativeLayout) getActivity().findViewById(
				R.id.mainempty_tiding);
		listView = (PullToRefreshListView) getActivity().findViewById(
				R.id.tiding_listview);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		initRefreshListView(listView);
	}

	private void initEvent() {
		// listItems must be created before TidingsVolleyGet runs, because the response handler
		// clears and fills it.
		listItems = getListItems();
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new MyOnRefreshListener());
	}

	private void update() {
		to = "0";
		TidingsVolleyGet();
		// Assigned after queuing, yet seen by the callback: Volley delivers the response on the
		// main thread only after this method returns.
		load = false;
	}

	private void loadmore() {
		TidingsVolleyGet();
		load = true;
	}

	private List<Map<String, Object>> getListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		return listItems;
	}

	private void TidingsVolleyGet() {
		String url = "https://api.news-app.example/index.php/Message/getpubliclist?vid="
				+ vid + "&to=" + to
				+ "&type=" + type;
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "GET请求成功-->" + response);
						// Fresh loads and refreshes discard the old rows first, so the list is
						// replaced rather than extended.
						if (load == false) {
							listItems.clear();
						}
						try {
							JSONObject jsonObject = new JSONObject(response);
							String isnull = jsonObject.getString("isnull");

							// With isnull "2", a load-more ends the refresh and shows a toast
							// while keeping the rows. A first load or refresh shows the empty view
							// over the cleared list. With isnull "1", the empty view is hidden and
							// the rows are parsed.
							if (isnull.equals("2")) {
								if (load) {
									listView.onRefreshComplete();
									ToastTool.showToast(context, "没有更多消息了");
								} else {
									Rlty_empty.setVisibility(View.VISIBLE);
								}
							} else if (isnull.equals("1")) {
								Rlty_empty.setVisibility(View.GONE);

								to = jsonObject.getString("to");

								JSONArray jsonArray = jsonObject
										.getJSONArray("data");

								for (int i = 0; i < jsonArray.length(); i++) {

									JSONObject jsonObjectSon = (JSONObject) jsonArray
											.opt(i);

									String ctime = jsonObjectSon
											.getString("ctime");
									String zhuti = jsonObjectSon
											.getString("zhuti");
									String content = jsonObjectSon
											.getString("content");
									String id = jsonObjectSon.getString("id");

									// Each row gets its own map, because listItems keeps a
									// reference to every map added.
									map = new HashMap<String, Object>();
									map.put("ctime", ctime);
									map.put("zhuti", zhuti);
									map.put("content", content);
									map.put("id", id);

									listItems.add(map);
								}
							}
							// A load-more reuses the adapter, which was built on this same
							// listItems object, and just notifies it. Every other case builds and
							// sets a new adapter. For example, 10 rows followed by a load-more
							// returning 5 gives 15 rows through notifyDataSetChanged alone.
							if (load && adapter != null) {
								adapter.notifyDataSetChanged();
							} else {
								adapter = new NewsAdapter(context, listItems);
								listView.setAdapter(adapter);
							}
							thisDialog.dismiss();
							listView.onRefreshComplete();
						} catch (JSONException e) {
							Log.i(TAG, "JSON解析失败" + response);
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.i(TAG, "GET请求失败-->" + volleyError.toString());
						thisDialog.dismiss();
						listView.onRefreshComplete();
						// Unlike the notice list, a network failure here also shows a toast.
						ToastTool.showToast(context, "请检查您的网络状况");
					}
				});
		stringRequest.setTag("volleyget");
		mRequestQueue.add(stringRequest);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The id is read from the row view's tag under R.id.tag_first, not from position. It is
		// forwarded as the "id" extra that NewsDetailsActivity expects.
		String ViewId = (String) v.getTag(R.id.tag_first);
		Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
		intent.putExtra("id", ViewId);
		startActivity(intent);
	}

	private class MyOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener<ListView> {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// With Mode.BOTH both ends can be pulled. The header refreshes from the start, and the
			// footer loads the next page.
			if (listView.isHeaderShown()) {
				update();
			} else if (listView.isFooterShown()) {
				loadmore();
			}
		}
	};
}
