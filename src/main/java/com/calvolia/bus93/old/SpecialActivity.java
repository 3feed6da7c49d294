/*
 * Lists the articles of one topic, whose id arrives as the "id" intent extra. A single GET fetches
 * the topic title and its article array, and each article becomes a map in listItems that
 * SpecialAdapter renders. Tapping a row opens SpecialArticleActivity with the id and ident that
 * the adapter stored on that row's view. An activity result clears listItems and repeats the
 * fetch, and the header buttons close the screen or open the collection screen.
 */
package com.calvolia.bus93.old;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.collection.CollectionActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialActivity extends Activity implements OnClickListener,
		OnItemClickListener {

	private String TAG = "SpecialActivity";

	private String id; // 专题id

	/**
	 * Sent as the "to" query parameter; no code here changes it from "0".
	 */
	private String to = "0";

	private Context context = this;

	private ListView listView;

	private ImageButton Ibtn_back;

	private TextView Tv_title;

	private SpecialAdapter specialAdapter;

	/**
	 * Shared by every fetch: replies append to it, and update clears it first.
	 */
	private List<Map<String, Object>> listItems;

	private RequestQueue mRequestQueue;

	private ImageButton Ibtn_push;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.special);
		initView();
		initEvent();
		// initData must come before SpecialVolleyGet, because the request URL uses id and the
		// request goes into the queue created there.
		initData();
		SpecialVolleyGet();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		Ibtn_back = (ImageButton) findViewById(R.id.back);
		Ibtn_push = (ImageButton) findViewById(R.id.push);
		Tv_title = (TextView) findViewById(R.id.title);
	}

	private void initEvent() {
		Ibtn_back.setOnClickListener(this);
		Ibtn_push.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	private void initData() {
		id = getIntent().getStringExtra("id");
		listItems = getListItems();
		mRequestQueue = Volley.newRequestQueue(context);
	}

	private List<Map<String, Object>> getListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		return listItems;
	}

	/**
	 * 专题
	 */
	private void SpecialVolleyGet() {
		String url = "https://api.example/index.php/Theme/getarticlelist?id=" + id
				+ "&to=" + to;
		StringRequest stringRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {

					String thisid, pic, readnum, money, ident, thistitle;

					@Override
					public void onResponse(String response) {
						Log.i(TAG, "GET请求成功 -> " + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// The topic title is shown whatever isnull holds; when isnull is "2"
							// the article array is not read and the list stays as it was.
							String isnull = jsonObject.getString("isnull");
							String title = jsonObject.getString("title");
							Tv_title.setText(title);
							if (!isnull.equals("2")) {
								String data = jsonObject.getString("data");
								JSONArray jsonArray = new JSONArray(data);
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject_date = (JSONObject) jsonArray
											.opt(i);
									thisid = jsonObject_date.getString("id");
									pic = jsonObject_date.getString("pic");
									readnum = jsonObject_date.getString("readnum");
									money = jsonObject_date.getString("money");
									ident = jsonObject_date.getString("ident");
									thistitle = jsonObject_date.getString("title");
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("thisid", thisid);
									map.put("pic", pic);
									// Every row map gets the topic title under "title" and the
									// article's own title under "thistitle"; these are the keys
									// SpecialAdapter reads.
									map.put("title", title);
									map.put("thistitle", thistitle);
									map.put("readnum", readnum);
									map.put("money", money);
									map.put("ident", ident);
									listItems.add(map);
								}
								// Each successful reply sets a new adapter over the same
								// listItems, e.g. a reply with three articles after update shows
								// exactly those three rows.
								specialAdapter = new SpecialAdapter(context, listItems);
								listView.setAdapter(specialAdapter);
							} else {
								Log.i(TAG, "isnull -> " + isnull);
							}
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
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Reads the values SpecialAdapter put on the row view under tag_first and tag_second
		// rather than using position, so the rows must come from that adapter.
		String thisid = (String) v.getTag(R.id.tag_first);
		String thisident = (String) v.getTag(R.id.tag_second);
		Intent intent = new Intent(context, SpecialArticleActivity.class);
		intent.putExtra("id", thisid);
		intent.putExtra("ident", thisident);
		Log.i(TAG, thisident);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult");
		update();
	}

	private void update() {
		// 刷新列表数据
		listItems.clear();
		SpecialVolleyGet();
	}

	@Override
	public void onClick(View v) {
		if(!ClickFilter.isFastClick()){
		switch (v.getId()) {

		case R.id.back:
			finish();
			break;
		case R.id.push: // 跳转到我的收藏
			Intent intent = new Intent(this, CollectionActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}}
	}

}
