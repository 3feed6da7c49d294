/*
 * Shows an advert's link in a WebView. onCreate binds views and listeners, reads link and advid
 * from the Intent, then loads the page and configures the view. Only http or https links are
 * loaded, and links followed inside the page stay in the same WebView. The share button passes
 * advid on to SharePopwindow.
 */
package com.calvolia.bus93.old;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.main.SharePopwindow;

public class AdvertPreviewActvity extends Activity implements View.OnClickListener{
	private WebView webView;    //WebView组件
	private TextView Tv_title;          //标题
	private ImageButton Ibtn_back,IBtn_share;            //返回按钮、分享按钮
	Context context = this;
	/**
	 * Taken from the Intent's link extra before setwebView runs; it may be null.
	 */
	String url;
	private String advid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.content_details);
		initView();
		initEvent();
		Intent intent = getIntent();
		//获取链接
		url = intent.getStringExtra("link");
		advid = intent.getStringExtra("advid");
		//调用WebView
		setwebView();
		
	}
	
	//初始化组件
	private void initView() {
		webView = (WebView) findViewById(R.id.webView);
		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("推广预览");
		Ibtn_back = (ImageButton) findViewById(R.id.back);
		IBtn_share = (ImageButton) findViewById(R.id.ibtn_share);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setwebView() {
	
		// A link that is null or has no http or https scheme is never loaded, so the page stays
		// blank.
		if (isWebUrl(url)) {
			webView.loadUrl(url);
		}
		
		WebSettings ws = webView.getSettings();   
		// With file access off, page content cannot read local files through file URLs.
		ws.setAllowFileAccess(false);
		
		//设置WebView属性，能够执行Javascript脚本  
		     ws.setBuiltInZoomControls(true);  
		     ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		     ws.setUseWideViewPort(true);
		     ws.setLoadWithOverviewMode(true);
		     ws.setSavePassword(true);
		     ws.setSaveFormData(true);
		     ws.setJavaScriptEnabled(true);		  
		// 地理位置
		     ws.setGeolocationEnabled(true);			
		     ws.setJavaScriptCanOpenWindowsAutomatically(true);			
		     //启用DOM Storage
               ws.setDomStorageEnabled(true);
		  
		     webView.requestFocus();        
		     webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);        
		     ws.setJavaScriptEnabled(true);
		// Set WebViewClient   
		     webView.setWebViewClient(new WebViewClient()
		       {   
		         @Override 
		         public boolean shouldOverrideUrlLoading(WebView view, String url)   
		         {   
		          // Loading the URL here and returning true keeps each link the page follows
		          // inside this WebView instead of handing it to another app.
		          view.loadUrl(url);   
		        	  return true;  
		         }   
		    }); 
	}
	
	private static boolean isWebUrl(String link) {
		if (link == null) {
			return false;
		}
		String scheme = Uri.parse(link).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
	
	/**
	 * 设置监听器
	 */
	private void initEvent(){
		Ibtn_back.setOnClickListener(this);
		IBtn_share.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Fast repeated taps are dropped before either button acts.
		if(!ClickFilter.isFastClick()){
			switch(v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.ibtn_share:
				Intent intent_share = new Intent(AdvertPreviewActvity.this,SharePopwindow.class);
				intent_share.putExtra("advid",advid);
				startActivity(intent_share);
				break;
			default:
				break;
			}
		}
	}
}
