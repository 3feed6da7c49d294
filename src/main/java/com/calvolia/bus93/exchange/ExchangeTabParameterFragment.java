/*
 * Fills the parameter tab of a product detail screen with name/value pairs from a GET request. It
 * takes the product id from its host ExchangeDetailsActivity and fetches once, when the activity
 * is created. Each "spec" entry becomes a map, and the row count goes to ViewPagerNum as pager 2's
 * count.
 */
package com.calvolia.bus93.exchange;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.adapter.ExchangeParameterAdapter;
import com.calvolia.bus93.main.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeTabParameterFragment extends BaseFragment {

	private String TAG = "ExchangeTabParameterFragment";
	private ListView listView;
	private ExchangeParameterAdapter adapter = null;
	private List<Map<String, Object>> listItems;
	private String id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View convertView;
		convertView = inflater.inflate(R.layout.exchange_details_parameter,
				null);
		return convertView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initView();
		// 从详情页取得商品id
		ExchangeDetailsActivity exchangeDetail = (ExchangeDetailsActivity) getActivity();
		id = exchangeDetail.getID();
		Log.e(TAG, "id -> " + id);
		ParameterVolleyGet();
	}

	private void initView() {
		listItems = getListItems();
		// Looked up through the host activity, so R.id.listView must resolve to this tab's list
		// within that activity.
		listView = (ListView) getActivity().findViewById(R.id.listView);
	}

	private List<Map<String, Object>> getListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		return listItems;
	}

	/**
	 * A new map is made for each row, so list entries never share one instance.
	 */
	Map<String, Object> map = new HashMap<String, Object>();

	// 详细 参数 获取
	private void ParameterVolleyGet() {
		String url = "https://api.shop.example/index.php/Good/getspecdata?id="
				+ id;
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						Log.i(TAG, "GET请求成功 -> " + response);
						try {
							JSONObject root = new JSONObject(response);
							// 获取JSON Value

							// 得到数组长度
							JSONArray root2 = root.getJSONArray("spec");
							ViewPagerNum.setPager2listviewnum(root2.length());
							for (int j = 0; j < root2.length(); j++) {

								JSONObject obj2 = (JSONObject) root2.opt(j);
								String name = obj2.getString("name");
								String shuxing = obj2.getString("shuxing");

								map = new HashMap<String, Object>();
								map.put("name", name);
								map.put("shuxing", shuxing);

								// Rows added before a parse error stay in the list, because the
								// adapter is attached after the catch as well.
								listItems.add(map);
							}
						} catch (JSONException e) {
							Log.i(TAG, "JSON解析失败 ->" + response);
							e.printStackTrace();
						}
						// Runs whether or not parsing succeeded, so the list always gets an
						// adapter, possibly an empty one.
						adapter = new ExchangeParameterAdapter(context,
								listItems);

						listView.setAdapter(adapter);
						listView.setFocusable(false);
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
}
