/*
 * Shows the HTML description of one goods item inside a WebView. The item id is read from the
 * hosting ExchangeDetailsActivity, the description is fetched as text, cleaned with Jsoup and
 * loaded into the WebView. The host learns it can drop its loading indicator through a broadcast
 * with ExchangeDetailsActivity.BROADCAST_ACTION, sent either when the page finishes or when the
 * request fails. The fragment works only inside ExchangeDetailsActivity, since it casts its
 * activity to that type.
 */
package com.calvolia.bus93.exchange;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.main.BaseFragment;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;

/**
 * 详情页卡：商品的图文详情（HTML），加载完成（或请求失败）后发送 "webloadfinish" 广播
 */
public class ExchangeTabDetailsHtmlFragment extends BaseFragment {

    private String TAG = "ExchangeTabDetailsHtmlFragment";
    private WebView webView;
    private String id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exchange_details_html, container, false);
        webView = (WebView) view.findViewById(R.id.webview);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 从详情页取得商品id
        id = ((ExchangeDetailsActivity) getActivity()).getID();
        webView.getSettings().setJavaScriptEnabled(true);
        // The client is installed before any content is loaded, so onPageFinished fires for the
        // description.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // 通知详情页网页已加载完成
                context.sendBroadcast(new Intent(ExchangeDetailsActivity.BROADCAST_ACTION));
            }
        });
        // Fetched only once the id and the WebView client are in place.
        DetailsVolleyGet();
    }

    private void DetailsVolleyGet() {
        String url = "https://api.example/index.php/Mall/getgooddetails?id=" + id;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "GET请求成功 -> " + response);
                setwebView(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(TAG, "GET请求失败 -> " + volleyError.toString());
                // 网页不会加载，同样通知详情页，让它关闭加载框
                context.sendBroadcast(new Intent(ExchangeDetailsActivity.BROADCAST_ACTION));
                ToastTool.showToast(context, "请检查您的网络状况");
            }
        });
        request.setTag("volleyget");
        mRequestQueue.add(request);
    }

    private void setwebView(String webinfo) {
        // 清除字符串中的所有\n和\r，只保留安全的标签，图片按屏幕宽度显示
        webinfo = webinfo.replaceAll("\n", "").replaceAll("\r", "");
        // Tags outside Jsoup's relaxed whitelist are dropped, while style and class are kept on
        // every tag.
        webinfo = Jsoup.clean(webinfo, Whitelist.relaxed().addAttributes(":all", "style", "class"));
        Document doc = Jsoup.parse(webinfo);
        for (Element element : doc.getElementsByTag("img")) {
            // Any inline style an image had is replaced, so each image spans the WebView's width.
            element.attr("style", "width:100%");
        }
        webView.loadDataWithBaseURL(null, doc.toString(), "text/html", "UTF-8", null);
    }
}
