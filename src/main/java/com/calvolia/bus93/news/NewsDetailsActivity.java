/*
 * Shows the full text of one message, whose id arrives as the "id" intent extra. onCreate takes
 * the id from saved state when the activity is being recreated, and otherwise from the intent. It
 * then finds the views and sends one GET request with the id appended to the URL. The response's
 * "content" field fills the content view. thisDialog is dismissed whether the request succeeds,
 * fails to parse or fails on the network.
 */
package com.calvolia.bus93.news;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.main.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailsActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = "NewsDetailsActivity";

	String id;
	ImageButton Ibtn_back;
	TextView Tv_title, Tv_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(getWindow().FEATURE_NO_TITLE);
		setContentView(R.layout.notice_details);
		// initDialog runs before the request is queued, because both callbacks dismiss thisDialog.
		initDialog();
		// A non-null bundle means the activity is being recreated, so the id saved by
		// onSaveInstanceState is used instead of the intent extra.
		if (savedInstanceState != null) {
			id = savedInstanceState.getString("id");
		} else {
			initData();
		}
		initView();
		initEvent();
		NewsDetailsVolleyGet();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved under the same "id" key that onCreate reads back, so a recreated activity requests
		// the same message.
		outState.putString("id", id);
		super.onSaveInstanceState(outState);
	}

	private void initData() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
	}

	private void initView() {
		Tv_content = (TextView) findViewById(R.id.content);
		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("消息内容");
		Ibtn_back = (ImageButton) findViewById(R.id.back);
	}

	private void initEvent() {
		Ibtn_back.setOnClickListener(this);
	}

	private void NewsDetailsVolleyGet() {
		String url = "https://api.news-app.example/index.php/Message/getmessdetails?id="+id;
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "GET请求成功-->" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// Only the "content" field is read. If it is missing, a JSONException
							// is thrown, it is logged, and the text stays unchanged.
							String content = jsonObject.getString("content");
							Tv_content.setText(content);
						} catch (JSONException e) {
							Log.i(TAG, "JSON解析失败" + response);
							e.printStackTrace();
						}
						// Runs after the try/catch, so the dialog closes even when parsing fails.
						thisDialog.dismiss();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.i(TAG, "GET请求失败-->" + volleyError.toString());
						thisDialog.dismiss();
					}
				});
		// The tag lets the request be found in mRequestQueue by the name "volleyget".
		stringRequest.setTag("volleyget");
		mRequestQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		if (!ClickFilter.isFastClick()) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			default:
				break;
			}
		}
	}
}
