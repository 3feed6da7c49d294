/*
 * Lists the user's bank cards and returns the tapped one to WithdrawCashActivity. The current card
 * id arrives as the "id" extra, or from saved state after recreation, and is sent with vid to
 * fetch the list. Each JSON entry becomes a map row for WithdrawbankAdapter. A tap ends the
 * activity with result code 3700449 and the tapped card's id, which the caller then uses to load
 * that card.
 */
package com.calvolia.bus93.profit;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.adapter.WithdrawbankAdapter;
import com.calvolia.bus93.main.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawCashBankPopwindow extends BaseActivity {
	private String TAG = "WithdrawCashBankPopwindow";
	private ListView listView;
	private WithdrawbankAdapter listViewAdapter;
	private String id;
	private String bankinfo;
	private String active;
	List<Map<String, Object>> banklist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.withdrawcsh_popwindow);
		// After recreation the id comes from the saved bundle instead of the intent.
		if (savedInstanceState != null) {
			id = savedInstanceState.getString("id");
		} else {
			initData();
		}
		initView();
		// Starts empty and the response appends to it, so it must exist before the request is
		// queued.
		banklist = getListItems();
		banklistVolleyPost();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("id", id);
		super.onSaveInstanceState(outState);
	}
	private void initData() {
		id = getIntent().getStringExtra("id");
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.banklist);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// The card id is taken from the tapped row view's tag under R.id.tag_first, not
				// from the position.
				id = view.getTag(R.id.tag_first).toString();
				Intent intent = new Intent(WithdrawCashBankPopwindow.this,
						WithdrawCashActivity.class);
				intent.putExtra("id", id);
				// 3700449 is the result code WithdrawCashActivity checks for; it ignores any other
				// code.
				setResult(3700449, intent);
				finish();
			}
		});
	}

	private List<Map<String, Object>> getListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		return listItems;
	}

	private void banklistVolleyPost() {
		String url = "https://api.example/index.php/Wallet/getbanklist?vid=" + vid + "&id=" + id;
		StringRequest sRequest = new StringRequest(Request.Method.GET, url,
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Log.i(TAG, "get请求成功" + s);
						try {
							JSONArray dataJsonArr = new JSONArray(s);
							for (int i = 0; i < dataJsonArr.length(); i++) {
								JSONObject jsonObject = (JSONObject) dataJsonArr
										.opt(i);
								// id is reused here, so after the loop it holds the last entry's
								// id, and that is the value onSaveInstanceState stores.
								id = jsonObject.getString("id");
								bankinfo = jsonObject.getString("bankinfo");
								// active only records whether the entry has a "class" key, as "1"
								// or "0"; the key's value is never read.
								if (jsonObject.has("class"))
									active = "1";
								else
									active = "0";
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("id", id);
								map.put("bankinfo", bankinfo);
								map.put("active", active);
								banklist.add(map);
								// The adapter is rebuilt and set on every pass, so after the loop
								// it shows the whole list; an empty array leaves no adapter set.
								listViewAdapter = new WithdrawbankAdapter(
										context, banklist);
								listView.setAdapter(listViewAdapter);
							}
						} catch (JSONException e) {
							Log.i(TAG, "Json解析失败");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.i(TAG, "get请求失败" + volleyError.toString());
					}
				});
		sRequest.setTag("volleyget");
		mRequestQueue.add(sRequest);
	}

}
