/*
 * Shows one lucky-grab product and lets the user start a grab. onCreate sets up the views and
 * listeners and takes the product id from the saved Bundle or the launching Intent. It then queues
 * three independent Volley requests on the shared mRequestQueue, whose callbacks may arrive in any
 * order: a POST that greys out the confirm button if the user already grabbed, a GET that fills
 * prices, name and picture and reveals the hidden content, and a GET whose HTML body is cleaned
 * and shown in the WebView. Tapping confirm posts to the same endpoint and routes by result code,
 * and a 3700449 result for request code 1 closes this screen.
 */
package com.calvolia.bus93.old;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.main.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * 抢手气商品
 */
public class GrabLuckCommodityNowActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag shared by every callback in this screen.
     */
    private String TAG = GrabLuckCommodityNowActivity.class.getSimpleName();
    //页面组建
    private ImageButton IBtn_back,IBtn_help;
    private TextView Tv_title;
    private ScrollView mainView;
    private RelativeLayout bottom;
    private Button Btn_confirm;
    private TextView Tv_price, Tv_costprice;
    private TextView Tv_prices, Tv_costprices,Tv_goodname;
    private ImageView Img_pic;           //显示图片
    //参数
    private String id;//商品ID
    /**
     * Raw HTML from DetailsVolleyGet, rewritten in place by setwebView before it is loaded into
     * the WebView.
     */
    private String webinfo;// 存储详细信息的html字符串
    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.grab_detail);
        initDialog();
        //初始化控件
        initView();
        //初始化事件
        initEvent();
        // On recreation the id comes from the key written in onSaveInstanceState; otherwise it
        // comes from the Intent. The three requests below run in both cases and read whichever id
        // was set.
        if (savedInstanceState != null) {
            id = savedInstanceState.getString("id");
        } else {
            initData();
        }
        //判断是否抢过
        CheckLuckUserVolleyPost();
        //请求抢购商品详情 getluckdata
        GrabDetailVolleyGet();
        //请求抢购商品详细描述 getluckdetails
        DetailsVolleyGet();
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Writes the product id under "id", the key onCreate reads back when the activity is
     * recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //保存数据
        outState.putString("id", id);
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        // If the extra is absent, id stays null and every URL built from it contains the text
        // "null".
        id = intent.getStringExtra("id");
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // The scroll content and bottom bar stay hidden until GrabDetailVolleyGet parses the
        // product, so the user never sees empty fields.
        mainView = (ScrollView) findViewById(R.id.mainView);
        mainView.setVisibility(View.INVISIBLE);
        bottom = (RelativeLayout) findViewById(R.id.bottom);
        bottom.setVisibility(View.INVISIBLE);
        Tv_title = (TextView) findViewById(R.id.title);
        Tv_title.setText("抢手气");
        IBtn_back = (ImageButton) findViewById(R.id.back);

        Btn_confirm = (Button) findViewById(R.id.confirm);
        Tv_price = (TextView) findViewById(R.id.price);
        Tv_costprice = (TextView) findViewById(R.id.costprice);
        // Strikes through the original price so it reads as the crossed-out cost next to the
        // current price.
        Tv_costprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        Img_pic = (ImageView) findViewById(R.id.pop_pic);
        Tv_prices = (TextView) findViewById(R.id.prices);
        Tv_costprices = (TextView) findViewById(R.id.costprices);
        Tv_costprices.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        Tv_goodname = (TextView) findViewById(R.id.goodname);
        IBtn_help = (ImageButton) findViewById(R.id.ibtn_help);
    }

    /**
     * 初始化事件监听器
     */
    private void initEvent() {
        IBtn_back.setOnClickListener(this);
        IBtn_help.setOnClickListener(this);
        Btn_confirm.setOnClickListener(this);
    }

    /**
     * 判断是否抢过
     * POST请求
     * 传入参数： id     商品列表的id      vid        当前用户的id
     * 返回 result 为 1002 时表示已抢过，按钮置为不可点击。
     */
    private void CheckLuckUserVolleyPost() {

        // Same endpoint that LuckUserVolleyPost uses to submit a grab; here only result "1002" is
        // acted on, and every other value leaves the button enabled.
        final String url = "https://api.mall.example/index.php/Mall/getluckuser";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "POST请求成功 -> " + response);

                        try {
                            // A body without a "result" key throws JSONException here, which is
                            // caught and logged, so the button stays enabled.
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("result");
                            if (result.equals("1002")){
                                Btn_confirm.setBackgroundResource(R.drawable.button_radius_huise);
                                Btn_confirm.setText("已抢");
                                // Clearing clickable after initEvent registered the listener stops
                                // taps from reaching onClick, so an already-grabbed item can't be
                                // submitted again.
                                Btn_confirm.setClickable(false);

                            }
                        } catch (JSONException e) {
                            Log.i(TAG, "JSON解析失败"+response);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "POST请求失败 -> " + error.getMessage(), error);
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("vid", vid);
                map.put("id", id);
                return map;
            }
        };
        // All three requests share the tag "volleyget", so cancelling that tag on the queue stops
        // all of them together.
        stringRequest.setTag("volleyget");

        /**
         * 加入请求队列
         */
        mRequestQueue.add(stringRequest);
    }
    /**
     * 请求抢购商品详情
     * GET请求
     */
    private void GrabDetailVolleyGet() {
        // The id is appended without URL encoding.
        String url = "https://api.mall.example/index.php/Mall/getluckdata?id=" + id;
        /**
         * 默认的GET请求
         * 新建StringRequest，覆写onResponse()方法获取获取到的JSON字符串
         */
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i(TAG, "GET请求成功 -> " + s);
                        try {
                            JSONObject jsonObj = new JSONObject(s);
                            // "data" holds a nested object. getString returns it as JSON text,
                            // which is parsed again to read its fields.
                            String data = jsonObj.getString("data");
                            JSONObject jsonObject = new JSONObject(data);
                            String price = jsonObject.getString("price");
                            String costprice = jsonObject.getString("costprice");
                            String goodname = jsonObject.getString("goodname");
                            String pop_pic = jsonObject.getString("pop_pic");

                            Tv_price.setText(price);
                            Tv_prices.setText(price);
                            Tv_costprice.setText(costprice);
                            Tv_costprices.setText(costprice);
                            Tv_goodname.setText(goodname);
                            // The content is shown and the loading dialog dismissed only after
                            // every field parses. On a JSONException the content stays hidden and
                            // this dismiss never runs.
                            mainView.setVisibility(View.VISIBLE);
                            bottom.setVisibility(View.VISIBLE);
                            thisDialog.dismiss();
                             /*
                             * 显示图片
                             */
                            imageLoader.displayImage(pop_pic, Img_pic, options);

                        } catch (JSONException e) {
                            // JSON解析失败
                            Log.i(TAG, "JSON解析失败 ->" + s);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.i(TAG, "GET请求失败 -> " + volleyError.toString());
                        // On a network error the dialog is closed but the content stays hidden, so
                        // the toast is the only feedback.
                        thisDialog.dismiss();
                        ToastTool.showToast(context, "请检查您的网络状况");
                    }
                });
        /**
         *  设置请求的Tag标签
         */
        stringRequest.setTag("volleyget");
        /**
         * 加入请求队列
         */
        mRequestQueue.add(stringRequest);
    }
    /**
     * 请求抢购商品详细描述
     * GET请求
     */
    private void DetailsVolleyGet() {
        String url = "https://api.mall.example/index.php/Mall/getluckdetails?id=" + id;
        /**
         * 默认的GET请求
         */
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i(TAG, "GET请求成功 -> " + s);
                        // The response body is used directly as HTML, not parsed as JSON.
                        webinfo=s;
                        // 手动将存储详细信息的文本写入WEBView中
                        setwebView();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure the error is only logged, and the WebView keeps no content
                        // because setwebView never runs.
                        Log.i(TAG, "GET请求失败 ->" + volleyError.toString());
                    }
                });
        /**
         *  设置请求的Tag标签
         */
        stringRequest.setTag("volleyget");
        /**
         * 加入请求队列
         */
        mRequestQueue.add(stringRequest);
    }

    /**
     * WebView 显示商品description
     */
    private void setwebView() {
        // 显示详细文本
        webView = (WebView)findViewById(R.id.webView);

        // 删除webinfo中的\n \r
        webinfo = webinfo.replaceAll("\n", "");
        // Line breaks are stripped before cleaning so they don't reach the rendered HTML as stray
        // whitespace.
        webinfo = webinfo.replaceAll("\r", "");
        Log.d(TAG,webinfo);

        // 修改多图片情况下显示不齐
        webinfo = Jsoup.clean(webinfo, Whitelist.relaxed().addAttributes(":all", "style"));
        // Jsoup.clean keeps only the relaxed tag set, plus a style attribute on every tag, and
        // returns body HTML. Parsing it again wraps that HTML in a full document so the images can
        // be edited.
        Document doc_Dis = Jsoup.parse(webinfo);
        Elements ele_Img = doc_Dis.getElementsByTag("img");
        // Each img's style is replaced with width:100%, which drops any style it had and makes
        // several images line up at the WebView's width.
        if (ele_Img.size() != 0) {
            for (Element e : ele_Img) {
                e.attr("style", "width:100%");
            }
        }

        // Serializes the whole rebuilt document, including its html, head and body wrappers.
        webinfo = doc_Dis.toString();

        webView.getSettings().setJavaScriptEnabled(true);
        // With a null base URL, relative links in the HTML have no base to resolve against. The
        // page is decoded as UTF-8 HTML, and JavaScript was turned on just above.
        webView.loadDataWithBaseURL(null, webinfo, "text/html", "UTF-8",
                null);
    }

    /**
     * 提交抢购    POST
     */
    private void LuckUserVolleyPost() {

        // Submits the grab. "1002" opens the result screen with the server's code and goodname,
        // "1001" opens the confirmation screen with the product id, and any other result shows the
        // server's "error" text as a toast.
        final String url = "https://api.mall.example/index.php/Mall/getluckuser";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "POST请求成功 -> " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("result");
                            /**
                             * 1002 表示已抢取，显示结果；1001 表示可以抢购；其他显示错误信息
                             */
                            if (result.equals("1002")) {

                                String code = jsonObject.getString("code");
                                String goodname = jsonObject.getString("goodname");
                                //跳转到显示抢取结果界面
                                Intent intent = new Intent(context, GrabPayResultActivity.class);
                                intent.putExtra("code", code);
                                intent.putExtra("goodname", goodname);
                                // Both branches use request code 1, so onActivityResult treats a
                                // return from either screen the same way.
                                startActivityForResult(intent,1);

                            } else if (result.equals("1001")) {// 表示可以抢购


                                //跳转到确认信息界面
                                Intent intent_confirm = new Intent(GrabLuckCommodityNowActivity.this, GrabLuckConfirmActivity.class);
                                intent_confirm.putExtra("id", id);// 抢购商品id
                                startActivityForResult(intent_confirm, 1);

                            } else {
                                // If the body has no "error" key, this throws, and the catch below
                                // only logs it, so the user sees nothing.
                                String error = jsonObject.getString("error");
                                ToastTool.showToast(context, error);
                            }


                        } catch (JSONException e) {
                            Log.i(TAG, "JSON解析失败");
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                ToastTool.showToast(context, "请检查您的网络状况");
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("id", id);
                map.put("vid", vid);
                return map;
            }
        };
        stringRequest.setTag("volleyget");

        /**
         * 加入请求队列
         */
        mRequestQueue.add(stringRequest);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "ok"+resultCode);
        switch (requestCode) {
            case 1:
                // GrabLuckConfirmActivity sets 3700449 before it finishes on its own request code
                // 1 path, so a completed chain closes this screen as well.
                if (resultCode == 3700449) {
                    finish();

                }
                break;
            default:
                break;
        }
    }

    /*
         * 单击事件监听
         */
    @Override
    public void onClick(View v) {
        // When ClickFilter.isFastClick() returns true, the tap is ignored for every button,
        // including back.
        if (!ClickFilter.isFastClick()) {
        switch (v.getId()) {
            case R.id.confirm:
            // Unlike the startup check, this request sends the grab itself and starts the next
            // screen based on the response.
            LuckUserVolleyPost();
                break;
            case R.id.back:
                this.finish();
                break;
            case R.id.ibtn_help:

                Intent intent_explain = new Intent(this, GrabExplainActivity.class);
                startActivity(intent_explain);

                break;
        }

    }
}


}
