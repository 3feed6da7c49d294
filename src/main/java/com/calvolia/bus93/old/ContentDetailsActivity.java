/*
 * Shows a piece of content in an in-app WebView. onCreate binds the views, reads the content id
 * and sends a GET for that id; the url field holds the request URL first and is then replaced by
 * the page URL from the response. After the response, setwebView loads whatever url holds, turns
 * on JavaScript and the other web settings, and keeps every link the page follows inside the same
 * WebView. The share button passes the same id to the share screen.
 */
package com.calvolia.bus93.old;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.main.SharePopwindow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 内容详情页面
 *
 */
public class ContentDetailsActivity extends Activity implements
		View.OnClickListener {

	private String TAG = "ContentDetails";
	private Context context = this;
	private RequestQueue mRequestQueue;
	private WebView webView;
	private String url;
	private String id;

	private TextView Tv_title;
	private ImageButton Ibtn_back;
	private ImageButton Ibtn_share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 关闭Activity头部
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.content_details);
		
		initView();
		initEvent();
		// 接受发来的Id
		id = getIntent().getStringExtra("id");
		// 创建请求队列
		mRequestQueue = Volley.newRequestQueue(context);

		// Only views and listeners need to be ready before this; the page itself loads from the
		// response callback.
		ContentVolleyGet();

	}

	private void initView() {
		webView = (WebView) findViewById(R.id.webView);
		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("内容详情");
		Ibtn_back = (ImageButton) findViewById(R.id.back);
		Ibtn_share = (ImageButton) findViewById(R.id.ibtn_share);

	}

	private void initEvent() {
		Ibtn_back.setOnClickListener(this);
		Ibtn_share.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setwebView() {
		
		// 加载URL
		webView.loadUrl(url);
		// 获取WebSettings对象，用于配置WebView
		WebSettings webSettings = webView.getSettings();
		// 如果访问的页面中有JavaScript，则webview必须设置支持Javascript
		webSettings.setJavaScriptEnabled(true);
		// 支持缩放
		webSettings.setBuiltInZoomControls(true);
		// 设置了这个属性能够使HTML的标签自适应屏幕
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 也可设置同上的效果
		webSettings.setUseWideViewPort(true);
		// 载入页面调整到适合webview的大小
		webSettings.setLoadWithOverviewMode(true);
		// 保存密码
		webSettings.setSavePassword(true);
		// 保存表单数据
		webSettings.setSaveFormData(true);
		// 支持定位
		webSettings.setGeolocationEnabled(true);
		// 支持打开新窗口
		webSettings.setSupportMultipleWindows(true);
		// 支持自动弹出窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 设置Dom访问的本地存储
		webSettings.setDomStorageEnabled(true);
		// 索取焦点
		webView.requestFocus();
		// 滚动条覆盖在内容区域内
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 设置WebViewClient类
		webView.setWebViewClient(new WebViewClient() {

			// 重写webView的加载URL方法-》无论点击任何网址都开在原来的网页中
			// 在此Activity页面展开网页
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads each followed link in this same view and returns true, so no outside
				// browser is opened.
				view.loadUrl(url);
				// 返回true表示在此手动处理url
				return true;
			}

		});

	}

	/*
	 * 访问接口
	 */

	private void ContentVolleyGet() {
		// 接口请求的URL
		url = "https://api.example/index.php/Advert/getcontenturl?id="
				+ id;

		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i(TAG, "GET请求成功-->" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// A missing contentType key throws after url has already been
							// replaced, so the catch still leads to loading the new page.
							url = jsonObject.getString("url");
							jsonObject.getString("contentType");
						} catch (JSONException e) {
							Log.i(TAG, "JSON解析失败" + response);

							e.printStackTrace();
						}

						// Runs after the try whether or not parsing worked, so some page is always
						// loaded once a response arrives; a network error skips this and the
						// WebView stays empty.
						setwebView();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.i(TAG, "GET请求失败-->" + volleyError.toString());
					}
				});
		// 设置Tag标签
		request.setTag("volleyget");
		// 将request加入请求队列
		mRequestQueue.add(request);

	}

	@Override
	public void onClick(View v) {

		if (!ClickFilter.isFastClick()) {
			switch (v.getId()) {

			case R.id.back:
				finish();
				break;

			case R.id.ibtn_share: {
				Intent intent_share = new Intent(ContentDetailsActivity.this,
						SharePopwindow.class);
				// Sends the content id under the key advid, the same key the advert screen uses.
				intent_share.putExtra("advid", id);
				startActivity(intent_share);
			}
				break;

			}

		}

	}

}
