/*
 * Loads a theme page. onCreate looks up views, wires clicks, reads id and ident from the launching
 * intent, then requests the theme's link and title. The response callback stores link, sets the
 * title and only then calls setwebView, which loads the link with JavaScript, DOM storage and zoom
 * enabled. setwebView also installs a client that opens the share screen when a followed URL
 * carries a share parameter. initData must run before SpecialVolleyGet, because the request URL is
 * built from id.
 */
package com.calvolia.bus93.special;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.main.BaseActivity;
import com.calvolia.bus93.main.SharePopwindow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载专题内容
 */
public class SpecialContextActivity extends BaseActivity implements
		OnClickListener {
	private String TAG = "SpecialContextActivity";
	private WebView webView;
	/**
	 * link stays null until the response arrives; setwebView is only called from the response
	 * callback, after link is assigned.
	 */
	private String link, id, ident;
	private TextView Tv_title;
	private ImageButton IBtn_share, Ibtn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.special_content);
		initView();
		// Needs the buttons found by initView, so it must follow it.
		initEvent();
		initData();
		SpecialVolleyGet();

	}

	/**
	 * @see 初始控件
	 */
	private void initView() {
		webView = (WebView) findViewById(R.id.webView);
		Tv_title = (TextView) findViewById(R.id.title);
		Ibtn_back = (ImageButton) findViewById(R.id.back);
		IBtn_share = (ImageButton) findViewById(R.id.ibtn_share);
	}

	/**
	 * @see 初始化数据
	 */
	private void initData() {
		Intent Intent = getIntent();
		id = Intent.getStringExtra("id");
		ident = Intent.getStringExtra("ident");
		// An ident of "1" hides the share button but keeps its space, since INVISIBLE unlike GONE
		// still takes room; any other value shows it.
		if (ident.equals("1")) {
			IBtn_share.setVisibility(View.INVISIBLE);
		} else {
			IBtn_share.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @see 设置webview
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setwebView() {
		webView.loadUrl(link);
		// 更多设置
		WebSettings webSettings = webView.getSettings();
		// 支持缩放
		webSettings.setBuiltInZoomControls(true);
		// 判断页面大小，是否超过网页显示范围，超过的话，显示在一页。
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// A wide viewport together with overview mode makes pages wider than the screen render
		// zoomed out to fit the screen width.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(true);// 保存密码
		webSettings.setSaveFormData(true);// 是否保存表单数据
		// 启用javascript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);// 启用地理定位
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);// storage
		webView.requestFocus();
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url) {

				// For a followed URL such as page?share=12, the share screen opens with id "12"
				// and type "3"; navigation still proceeds, because the default
				// shouldOverrideUrlLoading returns false and lets the WebView load it.
				Uri uri = Uri.parse(url);
				String shareid = uri.getQueryParameter("share");
				// A share parameter that is present but empty is ignored.
				if (shareid != null && !shareid.isEmpty()) {
					Log.i(TAG, "shouldOverrideUrlLoading..." + url + "share="
							+ shareid);
					Intent intent = new Intent(SpecialContextActivity.this,
							SharePopwindow.class);
					intent.putExtra("id", shareid);
					intent.putExtra("type", "3");
					startActivity(intent);
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}

	/**
	 * @see 初始化监听
	 */
	private void initEvent() {
		Ibtn_back.setOnClickListener(this);
		IBtn_share.setOnClickListener(this);
	}

	/**
	 * @see 专题内容详情的网络请求
	 */
	private void SpecialVolleyGet() {
		// vid is not declared in this class; id is the value read from the intent in initData.
		String url = "https://api.example/index.php/Theme/getthemelink?id=" + id + "&vid="
				+ vid;
		StringRequest stringRequest = new StringRequest(Method.GET, url,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "GET请求成功 -> " + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// getString throws if link or title is missing, so neither the title
							// nor the WebView is set and only a log line remains.
							link = jsonObject.getString("link");
							String title = jsonObject.getString("title");
							Tv_title.setText(title);
							setwebView();
						} catch (JSONException e) {
							Log.i(TAG, "JSON解析失败 ->" + response);
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are only logged, leaving the WebView blank and the title
						// unchanged.
						Log.i(TAG, "GET请求失败 -> " + error.toString());
					}
				});
		stringRequest.setTag("volleyget");
		mRequestQueue.add(stringRequest);
	}

	/**
	 * @see 监听方法
	 */
	@Override
	public void onClick(View v) {
		if (!ClickFilter.isFastClick()) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			// The header share sends the theme id with type "1", while shares triggered inside the
			// page send the URL's share value with type "3".
			case R.id.ibtn_share:
				Intent intent = new Intent(this, SharePopwindow.class);
				intent.putExtra("id", id);
				intent.putExtra("type", "1");
				startActivity(intent);
				break;
			}
		}
	}
}
