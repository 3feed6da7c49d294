/*
 * Fills the consultation tab of a product detail screen with questions and replies for the
 * product. It takes the product id from its host, which must be an ExchangeDetailsActivity, then
 * fetches the data on start and again on every resume. Each response clears and rebuilds the rows,
 * turning each entry into a map for ExchangeAdvisoryAdapter. It also stores the row count in
 * ViewPagerNum, where other code can read it. Taps open either the question form or the full list,
 * passing the id along.
 */
package com.calvolia.bus93.exchange;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.adapter.ExchangeAdvisoryAdapter;
import com.calvolia.bus93.main.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeTabAdvisoryFragment extends BaseFragment implements
		View.OnClickListener {

	private String TAG = "ExchangeTabAdvisoryFragment";
	private ListView listView;
	private ExchangeAdvisoryAdapter adapter = null;
	private List<Map<String, Object>> listItems;
	private String id;
	private Button Btn_question;// 提问题
	private TextView Tv_more;// 查看更多按钮
	private TextView Tv_count;// 数量

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView;
		convertView = inflater.inflate(R.layout.exchange_advisory, null);

		return convertView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The views are looked up through the host activity, so their ids must be unique within
		// that activity's layout.
		initView();
		// 从详情页取得商品id
		ExchangeDetailsActivity exchangeDetail = (ExchangeDetailsActivity) getActivity();
		// The cast fails if the fragment is hosted by any other activity.
		id = exchangeDetail.getID();
		Log.e(TAG, "id -> " + id);
		AdvisoryVolleyGet();
	}

	private void initView() {
		listItems = getListItems();
		listView = (ListView) getActivity().findViewById(R.id.advisory_listView);
		Tv_count = (TextView) getActivity().findViewById(R.id.count);
		Tv_more = (TextView) getActivity().findViewById(R.id.more);
		Tv_more.setVisibility(View.INVISIBLE);
		Btn_question = (Button) getActivity().findViewById(R.id.question);
		Btn_question.setOnClickListener(this);
		Tv_more.setOnClickListener(this);
	}

	private List<Map<String, Object>> getListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		return listItems;
	}

	/**
	 * A new map is made for each row, so list entries never share one instance.
	 */
	Map<String, Object> map = new HashMap<String, Object>();

	// 详细 建议 获取
	private void AdvisoryVolleyGet() {
		String url = "https://api.shop.example/index.php/Good/gethelpdata?id="
				+ id;
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						Log.i(TAG, "GET请求成功 -> " + response);
						// Clearing first keeps the repeated fetches from onActivityCreated and
						// onResume from stacking duplicate rows.
						listItems.clear();
						try {
							JSONObject root = new JSONObject(response);
							// 获取JSON Value
							String isnull = root.getString("isnull");
							// With data present the "more" link is shown. Otherwise the list is
							// left empty, and the link keeps the INVISIBLE state set in initView.
							if (isnull.equals("1")) {
								// 显示查看更多按钮 并传出组件数据
								Tv_more.setVisibility(View.VISIBLE);

								// 得到数组长度
								JSONArray root2 = root.getJSONArray("data");
								// Publishes the number of rows in the static holder as pager 3's
								// count.
								ViewPagerNum.setPager3listviewnum(root2
										.length());
								for (int j = 0; j < root2.length(); j++) {
									// The same top-level count is read and shown on each pass, so
									// it is set only when data holds at least one entry.
									String count = root.getString("count");
									Tv_count.setText(count);
									JSONObject obj2 = (JSONObject) root2.opt(j);

									String username = obj2
											.getString("username");
									String status = obj2.getString("status");

									String content = obj2.getString("content");
									String ctime = obj2.getString("ctime");
									String returncontent = "";
									String returntime = "";
									// Reply fields are read only for status "2". Other rows keep
									// empty reply text and time.
									if (status.equals("2")) {
										// 是否已经回复
										returncontent = obj2
												.getString("returncontent");
										returntime = obj2
												.getString("returntime");
									}

									map = new HashMap<String, Object>();
									map.put("username", username);
									map.put("status", status);
									map.put("content", content);
									map.put("ctime", ctime);
									map.put("returntime", returntime);
									map.put("returncontent", returncontent);
									listItems.add(map);
								}
							} else {
								Log.e(TAG, "无数据");
							}
							// An adapter is attached even when there is no data, which replaces
							// any earlier rows with an empty list.
							adapter = new ExchangeAdvisoryAdapter(context,
									listItems);

							listView.setAdapter(adapter);
							listView.setFocusable(false);
						} catch (JSONException e) {
							Log.i(TAG, "JSON解析失败 ->" + response);
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, "GET请求失败 -> " + error.toString());
					}
				});
		stringRequest.setTag("volleyget");
		mRequestQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		Log.e("e1", "e1");
		switch (v.getId()) {
		case R.id.question:
			Intent intent_confirm = new Intent(context,
					ExchangePutActivity.class);
			intent_confirm.putExtra("id", id);
			startActivity(intent_confirm);
			break;
		case R.id.more:
			Intent intent_more = new Intent(context,
					ExchangeMoreAdvisoryActivity.class);
			intent_more.putExtra("id", id);
			startActivity(intent_more);
			break;

		}
	}

	@Override
	public void onResume() {
		// Runs again each time the fragment resumes, so returning from the question form shows new
		// entries.
		AdvisoryVolleyGet();
		super.onResume();
	}

}
