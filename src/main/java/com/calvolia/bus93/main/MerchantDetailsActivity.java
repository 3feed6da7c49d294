/*
 * Shows one merchant's details, fetched from the server by business_id. onCreate gets the id from
 * saved state or the launching intent, sets up the dialog and image loader, looks up the views and
 * starts a GET request. The scroll view stays invisible until a response parses fully; parsing
 * fills the texts, icons and logo, closes the dialog and reveals the page. A failed request closes
 * the dialog and shows a network toast, leaving the page hidden. The phone button calls whatever
 * number the response put on screen.
 */
package com.calvolia.bus93.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.ToastTool;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantDetailsActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "MerchantDetailsActivity";
    private String business_id;

    private ImageButton Ibtn_back, Ibtn_phone;
    private TextView Tv_title, Tv_details, Tv_name, Tv_address, Tv_mobile;
    private ImageView Tv_gold, Tv_authen;
    private ScrollView mainView;
    private ImageView Img_pic;

    /**
     * 控件参数
     *
     * @see BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题

        //加载布局
        setContentView(R.layout.merchant_details);
        //初始化对话框
        initDialog();
        // 初始化数据
        if (savedInstanceState != null) {
            // On recreation the id comes from the state written in onSaveInstanceState; otherwise
            // it comes from the intent.
            business_id = savedInstanceState.getString("business_id");
        } else {
            // Runs only on a fresh launch. The setup and request below run in both cases, after
            // business_id is known, because the response handler writes into views found by
            // initView.
            initData();
        }
        //初始化Image加载框架
        InitCircleImageLoader();
        // 初始化视图
        initView();
        // 初始化事件
        initEvent();
        //获取网络数据
        AdvtypeVolleyGet();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // 恢复当前Activity的状态
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 保存当前Activity的状态
        outState.putString("business_id", business_id);
        // Saving business_id lets a recreated activity request the same merchant again.
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // Null if the launching intent has no business_id extra.
        business_id = getIntent().getStringExtra("business_id");
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mainView = (ScrollView)findViewById(R.id.mainView);
        // Hidden until the response is parsed, so a half-filled page is never shown.
        mainView.setVisibility(View.INVISIBLE);

        Ibtn_back = (ImageButton) findViewById(R.id.back);
        Tv_title = (TextView) findViewById(R.id.title);
        Tv_title.setText("商家详情");

        Ibtn_phone = (ImageButton)findViewById(R.id.phone);
        Tv_authen = (ImageView)findViewById(R.id.authen);
        Tv_gold = (ImageView)findViewById(R.id.gold);
        Tv_address = (TextView)findViewById(R.id.address);
        Tv_name = (TextView)findViewById(R.id.name);
        Tv_mobile = (TextView)findViewById(R.id.mobile);
        Tv_details = (TextView)findViewById(R.id.details);
        Img_pic = (ImageView)findViewById(R.id.pop_pic);
    }

    /**
     * 初始化单击事件
     */
    private void initEvent() {
        Ibtn_back.setOnClickListener(this);
        Ibtn_phone.setOnClickListener(this);
    }

    private void AdvtypeVolleyGet() {
        // business_id is appended as it is, with no URL encoding.
        String url = "https://api.example/index.php/home/" +
                "getshopdetails?business_id=" + business_id;

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "GET请求成功 -> " + response);
                        try {
                            // getString throws for any missing key before any view is filled, so
                            // the dialog stays up and the page stays hidden.
                            JSONObject jsonObject = new JSONObject(response);
                            final String name = jsonObject.getString("b_name");
                            String mobile = jsonObject.getString("b_mobile");
                            String details = jsonObject.getString("b_details");
                            String address = jsonObject.getString("b_address");
                            String verify_state = jsonObject.getString("verify_state");
                            String isgold = jsonObject.getString("isgold");
                            String pop_pic = jsonObject.getString("logo");

                            // 控件设定
                            Tv_address.setText(address);
                            Tv_name.setText(name);
                            Tv_mobile.setText(mobile);
                            Tv_details.setText(details);
                            // 显示钻石、认证图标
                            if (verify_state.equals("1")) {
                                Tv_authen.setVisibility(View.INVISIBLE);
                            } else {
                                Tv_authen.setVisibility(View.VISIBLE);
                            }
                            if (isgold.equals("1")) {
                                Tv_gold.setVisibility(View.INVISIBLE);
                            } else {
                                Tv_gold.setVisibility(View.VISIBLE);
                            }

                            // The logo URL goes to the base class's image loader together with its
                            // shared options.
                            imageLoader.displayImage(pop_pic, Img_pic, options);

                            // Reached only after every field was read and set, so the page appears
                            // only for a complete response.
                            thisDialog.dismiss();
                            mainView.setVisibility(View.VISIBLE);

                        } catch (JSONException e) {
                            Log.i(TAG, "JSON解析失败 ->" + response);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.i(TAG, "GET请求失败 ->" + volleyError.toString());
                        // The page stays invisible after a failure; only the toast tells the user.
                        thisDialog.dismiss();
                        ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
                    }
                });
        // 标记此次volley网络请求
        request.setTag("volleyget");
        // 把request对象加入请求队列
        mRequestQueue.add(request);
    }

    /**
     * 响应点击事件 onClick
     */
    @Override
    public void onClick(View v) {
        // When ClickFilter reports a rapid repeat, the click is dropped before any action runs.
        if (ClickFilter.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.phone:
                // Calls the number shown in Tv_mobile; for example, the text 12345 gives the URI
                // tel:12345. ACTION_CALL places the call directly rather than opening the dialer.
                Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + Tv_mobile.getText()));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

}
