/*
 * Lets the user type a tracking number for a return and submit it for the order named by the
 * launching intent. onCreate restores or reads Orderid, builds the views and fetches shop data
 * text for that order into Tv_shopdata. Confirm copies the EditText into refundtracking and POSTs
 * it. When the result equals "1001", it broadcasts OrderTabReturnFragment.BROADCAST_ACTION so that
 * list reloads, then closes.
 */
package com.calvolia.bus93.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.main.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderWriteActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageButton IBtn_back;
	private RelativeLayout Rlyt_confirm;
	private EditText Et_refund;
	/**
	 * Holds the last getshopdata result, which is also written into Tv_shopdata.
	 */
	private String result;
	private String Orderid;
	private TextView Tv_title;
	/**
	 * Captured from Et_refund at click time; getParams reads it later, so it must be set before
	 * refundVolleyPost queues the request.
	 */
	private String refundtracking;
	private TextView Tv_shopdata;
	private String TAG = "OrderWriteActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_write);
		// After recreation, Orderid comes from the bundle written in onSaveInstanceState;
		// otherwise it comes from the intent.
		if (savedInstanceState != null) {
			Orderid = savedInstanceState.getString("Orderid");
		} else {
			initData();
		}

		initView();
		initEvent();
		// Runs after initView because the response writes into Tv_shopdata.
		shopdatahVolleyGet();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// Written before the super call so the order id survives the activity being recreated.
		outState.putString("Orderid", Orderid);
		super.onSaveInstanceState(outState);
	}

	private void initData() {

		Intent intent = getIntent();
		Orderid = intent.getStringExtra("Orderid");

	}

	private void initView() {

		Rlyt_confirm = (RelativeLayout) findViewById(R.id.confirm);
		Et_refund = (EditText) findViewById(R.id.refund);
		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("输入快递单号");
		IBtn_back = (ImageButton) findViewById(R.id.back);
		Tv_shopdata = (TextView) findViewById(R.id.shopdate);

	}

	private void initEvent() {

		Rlyt_confirm.setOnClickListener(this);
		IBtn_back.setOnClickListener(this);

	}

	// 使用Volley发送GET请求
	private void shopdatahVolleyGet() {
		// Orderid and the inherited vid go into the query string.
		String urlString = "https://api.shop.example/index.php/Order/getshopdata?vid=" + vid + "&orderid=" + Orderid;
		StringRequest getRequest = new StringRequest(Request.Method.GET,urlString, new Response.Listener<String>() {
					public void onResponse(String response) {
						Log.i(TAG, "get请求成功" + response);

						try {
							JSONObject jsonObject = new JSONObject(response);
							 result = jsonObject.getString("result");
							Tv_shopdata.setText(result);
						} catch (JSONException e) {
							Log.i(TAG, "Json解析失败");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						// Failures are only logged, so Tv_shopdata keeps whatever text the layout
						// gives it.
						Log.i(TAG, "get请求失败" + error.toString());
					}
				});
		getRequest.setTag("volleyget");
		mRequestQueue.add(getRequest);  
	}

	// 使用Volley发送POST请求并获取返回值
	private void refundVolleyPost() {

		String urlString = "https://api.shop.example/index.php/Order/returnsuccessaddinfo";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, urlString,new Response.Listener<String>() {
					public void onResponse(String response) {

						try {
							JSONObject jsonObject = new JSONObject(response);
							String result = jsonObject.getString("result");
							// Any other result, or a parse failure, leaves the screen open so the
							// user can submit again.
							if (result.equals("1001")) {
								Log.i(TAG, "result -> " + result);
								Intent intent = new Intent();
								intent.setAction(OrderTabReturnFragment.BROADCAST_ACTION);
								// OrderTabReturnFragment's receiver handles this by calling
								// update, which refetches its first page.
								context.sendBroadcast(intent);// 发送广播
								finish();
							}
						} catch (JSONException e) {
							Log.i(TAG, "JSON解析失败 ->" + response);
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage(), error);
					}
				}) {
			// 拼装参数值
			@Override
			protected Map<String, String> getParams() { 
				// Volley calls getParams when it builds the form body after the request is queued,
				// so the current Orderid, vid and refundtracking fields are sent.
				Map<String, String> paramMap = new HashMap<String, String>();
				paramMap.put("orderid", Orderid);
				paramMap.put("vid", vid);
				paramMap.put("refundtracking",refundtracking );
				return paramMap;
			}
		};
		stringRequest.setTag("volleyget");
		mRequestQueue.add(stringRequest);  
	}

	@Override
	public void onClick(View v) {
		// Clicks for which ClickFilter.isFastClick returns true are dropped before dispatch.
		if (!ClickFilter.isFastClick()) {
			switch (v.getId()) {

			case R.id.confirm:
				// Read at click time, so whatever the field holds is sent, including an empty
				// string.
				refundtracking = Et_refund.getText().toString();
				refundVolleyPost();
				break;
			case R.id.back:
				finish();
				break;
			default:
				break;
			}
		}
	}
}
