/*
 * Confirmation step of a lucky grab: shows the delivery address and the product summary before
 * payment. It gets the product id from the saved state or the Intent and makes one GET that also
 * carries the user's vid. It shows the address and product once both parse, or moves to
 * AddressActivity when no address exists. The address row opens a selector under request code 0
 * whose result replaces address_id and the shown fields. Confirm passes id and address_id to
 * GradluckCommodityPopWindow under request code 1; when that returns 3700449, this screen passes
 * the same code back and finishes.
 */
package com.calvolia.bus93.old;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.calvolia.bus93.address.AddressActivity;
import com.calvolia.bus93.address.AddressSelectActivity;
import com.calvolia.bus93.main.BaseActivity;
import com.calvolia.bus93.main.MerchantDetailsActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢手气确认订单
 */
public class GrabLuckConfirmActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = GrabLuckConfirmActivity.class.getSimpleName();
    //页面组建
    private ImageButton IBtn_back;
    private TextView Tv_title;
    private ScrollView mainView;
    private TextView Tv_name, Tv_tel, Tv_address;
    private LinearLayout Llty_now_address;
    private RelativeLayout Rlyt_shop;
    private TextView Tv_goodname;
    private TextView Tv_price, Tv_price_all, Tv_price_confirm, Tv_costprice;
    private ImageView Img_pic;           //显示图片
    private Button Btn_confirm;
    //参数
    private String address_id; //地址id
    /**
     * Full address text from the server response, set only for display.
     */
    private String myaddress;//详细地址
    /**
     * Product id this confirmation is for; it is saved across recreation and forwarded to the
     * payment screen.
     */
    private String id; //获取传递过来抢取商品的ID----GrabLuckCommodityNowActivity


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is restored before setContentView here, but requestWindowFeature still runs
        // before setContentView, as Android requires.
        if (savedInstanceState != null) {
            id = savedInstanceState.getString("id");
        } else {
            initData();
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.grabluckcommodity_now);
        initDialog();
        //初始化控件
        initView();
        //初始化事件
        initEvent();
        //请求数据
        CommodityVolleyGet();

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //保存数据
        outState.putString("id", id);
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化默认数据
     */
    private void initData() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");

    }

    /**
     * 初始化布局控件
     */
    private void initView() {
        mainView = (ScrollView) findViewById(R.id.mainView);
        mainView.setVisibility(View.INVISIBLE);
        Tv_title = (TextView) findViewById(R.id.title);
        Tv_title.setText("抢手气确认");
        IBtn_back = (ImageButton) findViewById(R.id.back);
        Tv_name = (TextView) findViewById(R.id.name);
        Tv_tel = (TextView) findViewById(R.id.tel);
        Tv_address = (TextView) findViewById(R.id.address);
        Tv_goodname = (TextView) findViewById(R.id.goodname);
        Tv_price = (TextView) findViewById(R.id.price);

        Tv_price_all = (TextView) findViewById(R.id.price_all);
        Tv_price_confirm = (TextView) findViewById(R.id.price_confirm);
        Tv_costprice = (TextView) findViewById(R.id.costprice);
        Tv_costprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        Llty_now_address = (LinearLayout) findViewById(R.id.now_address);

        Btn_confirm = (Button) findViewById(R.id.confirm);
        Img_pic = (ImageView) findViewById(R.id.pop_pic);
        Rlyt_shop = (RelativeLayout) findViewById(R.id.shop);
    }

    /**
     * 初始化事件处理，为某些控件添加事件处理
     */
    private void initEvent() {
        Llty_now_address.setOnClickListener(this);
        Btn_confirm.setOnClickListener(this);
        IBtn_back.setOnClickListener(this);
        Rlyt_shop.setOnClickListener(this);
    }

    /**
     * 请求抢手气确认界面信息GET
     */
    private void CommodityVolleyGet() {
        // Both id and vid are appended unencoded, so the server sees the default address of this
        // user for this product.
        String url = "https://api.mall.example/index.php/Mall/getlucksureorder?id=" + id + "&vid=" + vid;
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
                            JSONObject jsonObject = new JSONObject(s);
                            // finish() does not return from this callback, so the product fields
                            // below are still parsed and set on the finishing screen.
                            if (jsonObject.has("address")) {
                                /**
                                 * 地址信息
                                 */
                                String address = jsonObject.getString("address");
                                JSONObject jsonObject_address = new JSONObject(address);
                                // address_id is the value later sent to GradluckCommodityPopWindow
                                // and used by AddressSelectActivity to mark the current choice.
                                address_id = jsonObject_address.getString("id");
                                String name = jsonObject_address.getString("name");
                                String tel = jsonObject_address.getString("tel");
                                myaddress = jsonObject_address.getString("address");
                                Tv_name.setText(name);
                                Tv_tel.setText(tel);
                                Tv_address.setText(myaddress);
                            } else {// 要跳转到添加地址界面
                                Intent intent = new Intent(GrabLuckConfirmActivity.this, AddressActivity.class);
                                startActivity(intent);
                                finish();
                            }
                            /**
                             * 商品信息
                             */
                            String good = jsonObject.getString("good");
                            JSONObject jsonObject_good = new JSONObject(good);
                            String goodname = jsonObject_good.getString("goodname");
                            String pic = jsonObject_good.getString("pic");
                            String price = jsonObject_good.getString("price");
                            String costprice = jsonObject_good.getString("costprice");
                            Tv_goodname.setText(goodname);
                            Tv_price.setText(price);
                            Tv_price_all.setText(price);
                            Tv_price_confirm.setText(price);
                            Tv_costprice.setText(costprice);
                            /*
                            * 显示图片
                            */
                            imageLoader.displayImage(pic, Img_pic, options);

                            // The content is revealed only after both the address and the product
                            // parse successfully.
                            mainView.setVisibility(View.VISIBLE);
                            thisDialog.dismiss();
                        } catch (JSONException e) {
                            // JSON解析失败
                            Log.i(TAG, "JSON解析失败 ->");
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.i(TAG, "GET请求失败 -> " + volleyError.toString());
                        // On a network error the dialog is closed but the content stays hidden.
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
     * 对应startActivityForResult，这里获取地址选择结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "ok" + resultCode);
        switch (requestCode) {
            case 0:
                // data is read without a null check, so an AddressSelectActivity result of 3700449
                // must come with an Intent carrying id, name, tel and address.
                if (resultCode == 3700449) {
                    address_id = data.getStringExtra("id");
                    Tv_name.setText(data.getStringExtra("name"));
                    Tv_tel.setText(data.getStringExtra("tel"));
                    Tv_address.setText(data.getStringExtra("address"));
                }
                break;
            case 1:
                if (resultCode == 3700449) {
                    // Passes the same code to GrabLuckCommodityNowActivity, whose request code 1
                    // handler then finishes too, closing the whole grab flow.
                    setResult(3700449);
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
        // When ClickFilter.isFastClick() returns true, the tap is ignored for every control on
        // this screen.
        if (!ClickFilter.isFastClick()) {
        switch (v.getId()) {
            case R.id.confirm:
                //跳转到第二次确认付款选择界面
                Intent intent_confirm = new Intent(this, GradluckCommodityPopWindow.class);
                intent_confirm.putExtra("id", id);// 抢购商品id
                // address_id is null if no address was loaded and none has been selected.
                intent_confirm.putExtra("addressid", address_id);// 地址id

                startActivityForResult(intent_confirm, 1);

                break;
            case R.id.back:
                this.finish();
                break;
            case R.id.now_address:
                Intent intent = new Intent(this, AddressSelectActivity.class);
                //传递当前地址ID，显示的定位到当前地址
                intent.putExtra("address_id", address_id);
                // Request code 0 routes the chosen address back to the case 0 branch of
                // onActivityResult.
                startActivityForResult(intent, 0);
                break;
            case R.id.shop:

                Intent intent_company = new Intent(this, MerchantDetailsActivity.class);
                // The merchant page always opens with this fixed business_id, whichever product is
                // shown.
                intent_company.putExtra("business_id", "a573f90764b2b381d88e08292a25c8399");
                startActivity(intent_company);

                break;
        }

    }
}
}
