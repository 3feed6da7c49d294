/*
 * Shows one topic article from its "id" extra. It requests the article details, then shows the
 * title and thumbnail and loads the returned link in a WebView. The WebView is set up only after
 * the reply arrives, because setwebView loads the link field that the reply fills in. The header
 * buttons close the screen or open SharePopwindow with the article id.
 */
package com.calvolia.bus93.old;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.main.SharePopwindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialArticleActivity extends Activity implements OnClickListener {

	private String TAG = "SpecialContextActivity";

	private Context context = this;

	private RequestQueue mRequestQueue;

	private WebView webView;

	private TextView Tv_title;

	private ImageButton Ibtn_back;

	private ImageView Img_pic; // 缩略图

	private ImageButton IBtn_share; // 分享

	private String link;

	/**
	 * The Universal Image Loader singleton, taken in initData together with the display options
	 * used for the thumbnail.
	 */
	protected ImageLoader imageLoader;

	private DisplayImageOptions options;

	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.old_special_article);
		initView();
		initEvent();
		// initData runs before the requests because it reads id and creates the queue they are
		// added to.
		initData();
		SpecialVolleyGet();
		SpecialdetailsVolleyGet();
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.webView);
		Tv_title = (TextView) findViewById(R.id.title);
		Ibtn_back = (ImageButton) findViewById(R.id.back);
		Img_pic = (ImageView) findViewById(R.id.pic);
		IBtn_share = (ImageButton) findViewById(R.id.ibtn_share);

	}

	private void initData() {
		id = getIntent().getStringExtra("id");
		mRequestQueue = Volley.newRequestQueue(context);

		imageLoader = ImageLoader.getInstance();
		// Loading, empty-URI and failed states all show the background drawable; images are cached
		// in memory and on disk, and the rounded displayer with radius 0 draws square corners.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.background)
				.showImageForEmptyUri(R.drawable.background)
				.showImageOnFail(R.drawable.background).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(0))
				.build();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setwebView() {
		// link is null until a SpecialVolleyGet reply sets it, which is why this method is called
		// only from that reply handler.
		webView.loadUrl(link);
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);// 用于设置webview放大
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		// 设置加载进来的页面自适应手机屏幕
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);

		webSettings.setGeolocationEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webView.requestFocus();
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// 开启Javascript
		webSettings.setJavaScriptEnabled(true);
		// 每次加载webview时都使用重写后的WebViewClient
		webView.setWebViewClient(new WebViewClient() {
			/**
			 * 如果要覆盖WebView中加载的链接，必须在WebView中再添加一个该方法的重写方法，并调用loadUrl方法实现覆盖跳转。
			 * 如果没有添加WebViewClient对象且重写以下方法，则跳转到系统浏览器。
			 * 这种情况经常出现在WebView中在一个链接中点击另一个链接时直接跳到系统浏览器中去了
			 */
			@Override
			// 点击链接时会回调
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);

				// Returning true reports the navigation as handled, after loadUrl has opened the
				// link in this same WebView.
				return true;
			}
		});
	}

	private void initEvent() {
		Ibtn_back.setOnClickListener(this);
		IBtn_share.setOnClickListener(this);
	}

	/**
	 * 专题 文章
	 */
	private void SpecialVolleyGet() {
		String url = "https://api.example/index.php/Theme/getarticledetails?id=" + id;
		StringRequest stringRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "GET请求成功 -> " + response);
						try {
							JSONObject jsonObject = new JSONObject(response);

							// A missing link, pic or title throws JSONException, which is only
							// logged, so the title, thumbnail and WebView stay as they were.
							link = jsonObject.getString("link");
							String pic = jsonObject.getString("pic");
							String title = jsonObject.getString("title");
							jsonObject.getString("readnum");
							Tv_title.setText(title);
							imageLoader.displayImage(pic, Img_pic, options);
							setwebView();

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

	/**
	 * 专题 文章detalis
	 */
	private void SpecialdetailsVolleyGet() {
		String url = "https://api.example/index.php/Theme/getarticledetails?id=" + id;
		StringRequest stringRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "GET请求成功 -> " + response);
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
		if(!ClickFilter.isFastClick()){
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			
		case R.id.ibtn_share:
			Intent intent = new Intent(this, SharePopwindow.class);
			// The article id is passed under "id", while RecommendFragment passes its advert id to
			// the same activity under "advid".
			intent.putExtra("id", id);
			startActivity(intent);
			break;

		default:
			break;
		}}
	}
}
