/*
 * Searches the server for adverts and themes matching the typed text, then shows them in two
 * lists. Each list opens its own detail screen. Tapping search clears both lists, notifies their
 * adapters, then calls SearchGet. SearchGet sends a Volley GET through the inherited request
 * queue, and its callback fills listItems1 from the "adv" array and listItems2 from the "theme"
 * array before attaching fresh adapters. onItemClick reads ids back from the tapped row's view
 * tags and passes them on as intent extras.
 */
package com.calvolia.bus93.search;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.MyListView;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.adapter.SearchAdapter;
import com.calvolia.bus93.find.OutreachActivity;
import com.calvolia.bus93.main.BaseActivity;
import com.calvolia.bus93.special.SpecialContextActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索内容
 */
public class SearchActivity extends BaseActivity implements
		OnItemClickListener, OnClickListener {
	private String TAG = "SearchActivity";
	private MyListView listView1, listView2;
	private TextView Tv_adv, Tv_special;
	private AutoCompleteTextView Actv_search;
	/**
	 * Backing lists for the two list views. They are cleared in place before each search, and new
	 * adapters are built over these same list objects when a response arrives.
	 */
	private List<Map<String, Object>> listItems1, listItems2;
	private SearchAdapter Listadapter = null;
	/**
	 * Only a scratch reference: each JSON item gets a fresh HashMap assigned here before being
	 * added, so no two rows share one map.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private ImageButton Ibtn_back;
	private Button Btn_search;
	private String content;
	private ScrollView mainView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_all);
		initView();
		// Must follow initView, because it attaches listeners to the views that initView looks up.
		setListener();
	}

	/**
	 * @see 初始化控件
	 */
	private void initView() {
		Ibtn_back = (ImageButton) findViewById(R.id.back);
		Btn_search = (Button) findViewById(R.id.search);
		Actv_search = (AutoCompleteTextView) findViewById(R.id.search_content);
		listView1 = (MyListView) findViewById(R.id.searchlist1);
		listView2 = (MyListView) findViewById(R.id.searchlist2);
		listItems1 = new ArrayList<Map<String, Object>>();
		listItems2 = new ArrayList<Map<String, Object>>();
		Tv_adv = (TextView) findViewById(R.id.adv);
		Tv_special = (TextView) findViewById(R.id.special);
		mainView = (ScrollView) findViewById(R.id.mainView);
	}

	/**
	 * @see 初始化监听器
	 */
	private void setListener() {
		listView1.setOnItemClickListener(this);
		listView2.setOnItemClickListener(this);
		Ibtn_back.setOnClickListener(this);
		Btn_search.setOnClickListener(this);
	}

	/**
	 * @see 从服务器端获取数据的方法
	 * @param conString
	 *            搜索的内容
	 */
	private void SearchGet(String conString) {
		try {
			// 将搜索内容转换url编码防止中文字符乱码
			conString = URLEncoder.encode(conString, "UTF-8");
			Log.e(TAG, conString);
		} catch (UnsupportedEncodingException e1) {
			ToastTool.showToast(getApplicationContext(), conString
					+ "转UTF-8失败");
			e1.printStackTrace();
			finish();
		}
		// The encoded text is appended as the conditions query parameter; for example "bus 93" is
		// encoded as "bus+93".
		String url = "https://api.example/index.php/Advert/seachadvlist?conditions="
				+ conString;

		StringRequest stringRequest = new StringRequest(Method.GET, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "GET请求成功-->" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// getString throws if isnull is absent, which lands in the outer catch
							// and leaves both lists as they are.
							String isnull = jsonObject.getString("isnull");
							// Only the codes 1002 and 1001 are handled; any other value changes
							// nothing on screen.
							if (isnull.equals("1002")) {// 判断是否数据为空
								Log.d(TAG, "isnull-> " + isnull + "列表数据为空");
								Tv_adv.setVisibility(View.GONE);
								Tv_special.setVisibility(View.GONE);
							} else if (isnull.equals("1001")) {// 添加数据
								// Each section has its own try, so a missing "adv" array only
								// hides the advert heading and the theme section below still runs.
								try {
									JSONArray jsonArray = jsonObject.getJSONArray("adv");
									// Shown before parsing; the catch below hides it again if the
									// array or an item's fields fail to parse.
									Tv_adv.setVisibility(View.VISIBLE);
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject Son = (JSONObject) jsonArray.opt(i);

										String strId = Son.getString("id");
										String strTitle = Son.getString("title");
										String iscps = Son.getString("iscps");
										// A fresh map per item; with 3 adv entries, listItems1
										// ends with 3 separate maps holding title, id and iscps.
										map = new HashMap<String, Object>();
										map.put("title", strTitle);
										map.put("id", strId);
										map.put("iscps", iscps);
										listItems1.add(map);
									}
									// A new adapter is built on every response, over the same
									// listItems1 object that onClick clears.
									Listadapter = new SearchAdapter(context,
											listItems1);
									listView1.setAdapter(Listadapter);
								} catch (JSONException e) {
									Log.i(TAG, "adv无数据");
									Tv_adv.setVisibility(View.GONE);
								}
								Log.i(TAG, "listItems1" + String.valueOf(listItems1));
								try {
									// Mirrors the advert section but stores ident instead of
									// iscps, which onItemClick later forwards to
									// SpecialContextActivity.
									JSONArray jsonArray = jsonObject.getJSONArray("theme");
									Tv_special.setVisibility(View.VISIBLE);
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject Son = (JSONObject) jsonArray.opt(i);
										String strId = Son.getString("id");
										String strTitle = Son.getString("title");
										String ident = Son.getString("ident");
										map = new HashMap<String, Object>();
										map.put("title", strTitle);
										map.put("id", strId);
										map.put("ident", ident);
										listItems2.add(map);
									}
									Listadapter = new SearchAdapter(context,
											listItems2);
									listView2.setAdapter(Listadapter);
								} catch (JSONException e) {
									Log.i(TAG, "theme无数据");
									Tv_special.setVisibility(View.GONE);
								}
								Log.i(TAG, "listItems2" + String.valueOf(listItems2));
							}
						} catch (JSONException e) {
							Log.i(TAG, "JSON解析失败" + response);
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are only logged, so the lists stay empty after the clear done
						// in onClick.
						Log.i(TAG, "GET请求失败-->" + error.toString());
					}
				});
		stringRequest.setTag("volleyget");
		// mRequestQueue and context come from the base class; the tag lets queued requests be
		// cancelled as a group.
		mRequestQueue.add(stringRequest);
	}

	/**
	 * @see 监听方法
	 */
	@Override
	public void onItemClick(AdapterView<?> perent, View convertView,
			int position, long arg3) {
		// Rows from listView1 are adverts and go to OutreachActivity; any other list is treated as
		// themes.
		if (perent == listView1) {
			// Values come from the tapped row's view tags, not from listItems1, so the row must
			// carry tag_first and tag_second.
			String adv_ID = (String) convertView.getTag(R.id.tag_first);
			String iscps = (String) convertView.getTag(R.id.tag_second);
			Intent intent = new Intent(context, OutreachActivity.class);
			intent.putExtra("id", adv_ID);
			intent.putExtra("iscps", iscps);
			startActivity(intent);
		} else {
			String theme_ID = (String) convertView.getTag(R.id.tag_first);
			// Theme rows carry ident under tag_third; SpecialContextActivity uses it to decide
			// whether its share button shows.
			String ident = (String) convertView.getTag(R.id.tag_third);
			Intent intent = new Intent(context, SpecialContextActivity.class);
			intent.putExtra("id", theme_ID);
			intent.putExtra("ident", ident);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks for which ClickFilter.isFastClick returns true are ignored entirely.
		if (!ClickFilter.isFastClick()) {
			switch (v.getId()) {
			case R.id.back:// 返回上一页
				finish();
				break;

			case R.id.search:
				content = Actv_search.getText().toString();
				// Empty input sends no request and keeps the current results; whitespace-only text
				// counts as non-empty and is searched.
				if (!content.isEmpty()) {
					Log.e(TAG, "content=" + content);
					// Clearing and notifying any existing adapters empties the screen right away,
					// so the response appends to empty lists instead of mixing with the last
					// search.
					listItems1.clear();
					listItems2.clear();
					if (listView1.getAdapter() != null) {
						((SearchAdapter) listView1.getAdapter()).notifyDataSetChanged();
					}
					if (listView2.getAdapter() != null) {
						((SearchAdapter) listView2.getAdapter()).notifyDataSetChanged();
					}
					SearchGet(content);
					// Runs right after the request is queued; results arrive later through the
					// callback.
					mainView.smoothScrollTo(0, 0);
				}
				break;

			default:
				break;
			}
		}
	}
}
