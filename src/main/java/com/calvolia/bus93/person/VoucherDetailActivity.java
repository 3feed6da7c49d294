/*
 * Shows one voucher's details. The voucher id comes from the launching Intent's "id" extra or,
 * after recreation, from the saved state bundle. onCreate then sends two independent GETs with
 * that id: one parses voucher and shop JSON into text views, the other loads a raw HTML body into
 * a WebView. Both responses dismiss the same thisDialog, so whichever finishes first closes it.
 */
package com.calvolia.bus93.person;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.main.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消费券详情页
 */
public class VoucherDetailActivity extends BaseActivity
        implements View.OnClickListener {

    private ImageButton Btn_back;
    private TextView Tv_title;
    /**
     * The only input to both requests; it is set before initView and before either request is
     * queued. If it is null, string concatenation puts "null" into the URLs.
     */
    private String id;

    private TextView Tv_vtitle;//消費劵名字
    private TextView Tv_money;
    private TextView Tv_code;
    private TextView Tv_time;
    private TextView Tv_b_name;
    private TextView Tv_b_mobile;
    private TextView Tv_b_address;
    /**
     * Raw body of the second response, loaded into the WebView after CR and LF characters are
     * removed.
     */
    private String webinfo;
    private WebView webView;

    private final String TAG = VoucherDetailActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.voucher_detail);
        initDialog();
        // A non-null bundle means the activity was recreated, so id is taken from the value stored
        // in onSaveInstanceState instead of from the Intent.
        if (savedInstanceState != null) {
            id = savedInstanceState.getString("id");
        } else {
            initData();
        }
        // initView must run before the requests, because the first response handler writes into
        // the text views it looks up.
        initView();
        // The two requests run concurrently and can complete in either order.
        VoucherDetailVolleyGet();
        VoucherDetailsVolleyGet();
    }

    // 初始化View
    private void initView() {

        Tv_vtitle = (TextView) findViewById(R.id.vtitle);
        Tv_money = (TextView) findViewById(R.id.money);
        Tv_code = (TextView) findViewById(R.id.code);
        Tv_time = (TextView) findViewById(R.id.time);
        Tv_b_name = (TextView) findViewById(R.id.b_name);
        Tv_b_mobile = (TextView) findViewById(R.id.b_mobile);
        Tv_b_address = (TextView) findViewById(R.id.b_address);

        Btn_back = (ImageButton) findViewById(R.id.back);
        Tv_title = (TextView) findViewById(R.id.title);
        Tv_title.setText("消费劵");
        Btn_back.setOnClickListener(this);
    }

    /**
     * This method only delegates to the superclass; id is already restored in onCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // This key must match the "id" key read back in onCreate.
        outState.putString("id", id);
        super.onSaveInstanceState(outState);
    }

    /**
     * Only the "id" extra is read; the "code" extra that VoucherActivity also sends is ignored
     * here.
     */
    private void initData() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
    }

    private void VoucherDetailVolleyGet() {
        String url = "https://api.example/index.php/" + "Voucher/details?id=" + id + "&vid=" + vid;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "GET请求成功 -> " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The "voucher" and "shop" values are read as strings and parsed again
                            // as objects; getString on a nested object returns its JSON text.
                            String data = jsonObject.getString("voucher");
                            JSONObject jsonObject_data = new JSONObject(data);
                            String title = jsonObject_data.getString("title");
                            String code = jsonObject_data.getString("code");
                            String time = jsonObject_data.getString("time");
                            String money = jsonObject_data.getString("money");

                            // The voucher fields are shown before "shop" is parsed, so if the shop
                            // part throws, the voucher fields stay on screen and the shop fields
                            // stay blank.
                            Tv_vtitle.setText(title);
                            Tv_code.setText(code);
                            Tv_money.setText(money);
                            Tv_time.setText(time);

                            String shop = jsonObject.getString("shop");
                            JSONObject jsonObject_business = new JSONObject(shop);
                            String b_name = jsonObject_business.getString("b_name");
                            String b_mobile = jsonObject_business.getString("b_mobile");
                            String b_address = jsonObject_business.getString("b_address");
                            Tv_b_address.setText(b_address);
                            Tv_b_mobile.setText(b_mobile);
                            Tv_b_name.setText(b_name);
                        } catch (JSONException e) {
                            Log.i(TAG, "JSON解析失败 ->" + response);
                            e.printStackTrace();
                        }
                        // Runs after both success and JSONException, so the dialog always closes
                        // on a response.
                        thisDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(TAG, "GET请求失败 -> " + volleyError.toString());
                thisDialog.dismiss();
                ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
            }
        });
        stringRequest.setTag("volleyget");
        mRequestQueue.add(stringRequest);
    }

    private void VoucherDetailsVolleyGet() {
        String url = "https://api.example/index.php/" + "Voucher/details_s?id=" + id + "&vid=" + vid;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "GET请求成功 -> " + response);
                        // The body is used as HTML directly, with no JSON parsing.
                        webinfo = response;
                        setwebView();
                        thisDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(TAG, "GET请求失败 -> " + volleyError.toString());
                thisDialog.dismiss();
                ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
            }
        });
        stringRequest.setTag("volleyget");
        mRequestQueue.add(stringRequest);
    }

    private void setwebView() {
        // The WebView is looked up here on each call, not in initView.
        webView = (WebView) findViewById(R.id.webView);
        // Both of these replacements remove every LF and CR, so "<p>a\r\nb</p>" becomes
        // "<p>ab</p>".
        webinfo = webinfo.replaceAll("\n", "");
        webinfo = webinfo.replaceAll("\r", "");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // With a null base URL, relative links and resources in the HTML have no server address to
        // resolve against.
        webView.loadDataWithBaseURL(null, webinfo, "text/html", "UTF-8", null);
    }

    @Override
    public void onClick(View view) {
        // Fast repeated clicks are dropped; back is the only view id that is handled.
        if (ClickFilter.isFastClick()) {
        } else {
            switch (view.getId()) {
                case R.id.back:
                    this.finish();
                    break;
                default:
                    break;
            }
        }
    }
}
