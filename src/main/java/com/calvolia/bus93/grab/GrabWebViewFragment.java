/*
 * Fetches a page link from the server and shows it in a WebView. GrabVolleyGet runs in
 * onActivityCreated and again in every onResume. Each successful reply stores the link and calls
 * setwebView, which finds the WebView in the host activity, loads the link and configures it. A
 * link tapped inside the page that carries a non-empty share query parameter is not followed; it
 * opens GradluckBuyPopWindow instead.
 */
package com.calvolia.bus93.grab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.main.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class GrabWebViewFragment extends BaseFragment{

	private String TAG="GrabWebViewFragment";
	private String link;
	private WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.grab_webview, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		GrabVolleyGet();
	}
	/**
	 * 设置网页
	 */
	private void setwebView(){
		// The WebView is looked up in the activity's view hierarchy, so it has to be attached by
		// the time the response arrives.
		webView=(WebView)getActivity().findViewById(R.id.webView);
		webView.loadUrl(link);
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webView.requestFocus();
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				String shareid=uri.getQueryParameter("share");
				// Example: a link with ?share=5 opens the buy popup and returns true so the
				// WebView does not navigate. A link without share, or with share empty, falls
				// through to the default handling.
				if(shareid==null||shareid.isEmpty()){//不是分享链接
					return super.shouldOverrideUrlLoading(view, url);
				}else{//分享链接
					Log.i(TAG, "shouldOverrideUrlLoading..."+url+"share="+shareid);
					Intent intent=new Intent(context,GradluckBuyPopWindow.class);
					startActivity(intent);
					return true;
				}	
			}	
		});
	}
	/**
	 * 获取网页链接
	 */
	private void GrabVolleyGet(){
		String url="https://api.luckshop.example/index.php/Mall/getlucklink?vid="+vid;
		StringRequest stringRequest=new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				Log.i(TAG, "GET请求成功 -> " + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A reply without a link key throws JSONException, so setwebView is skipped
					// and only a log line is written.
					link=jsonObject.getString("link");
					setwebView();
				} catch (JSONException e) {
					Log.i(TAG, "JSON解析失败 ->"+ result);
					e.printStackTrace();
				}
			}	
		}, 	new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Nothing is shown to the user here; the WebView keeps whatever page it already
				// had.
				Log.i(TAG, "GET请求失败 -> " + volleyError.toString());		
			}
		});
		stringRequest.setTag("volleyget");
		mRequestQueue.add(stringRequest);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Because the link is fetched again on every resume, the page reloads when the user comes
		// back from the popup.
		GrabVolleyGet();
	}

}
