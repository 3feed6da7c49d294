/*
 * Confirms an order for one goods item and submits it. The id, num and desc values come from the
 * intent or saved state. A GET to getsureorder returns the shipping address and goods data, which
 * fill the views before the hidden scroll view is shown. The plus and minus buttons change the
 * quantity held in Tv_num and recompute the total as danjia times that quantity. The confirm
 * button posts that quantity with addressid and desc to sureoderdata. Address selection and
 * payment are started for results with request codes 0 and 1, and onActivityResult dispatches on
 * those codes. vid, thisDialog, mRequestQueue, imageLoader and options come from BaseActivity.
 */
package com.calvolia.bus93.find;

import android.content.Intent;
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
import com.calvolia.bus93.main.PayPopWindowsActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindConfirmActivity extends BaseActivity implements View.OnClickListener{

    private String TAG="FindConfirmActivity";
    //布局
    private TextView Tv_title;
    private TextView Tv_name;
    private TextView Tv_tel;
    private TextView Tv_address;
    private TextView Tv_goodname;
    private TextView Tv_stock;
    private TextView Tv_price;
    private TextView Tv_prices;
    private TextView Tv_num;
    private TextView Tv_buynum;
    private TextView Tv_price_confirm;
    private TextView Tv_property;
    private Button Btn_confirm;

    private ImageView Img_pic;
    private RelativeLayout Rlyt_shop;
    private LinearLayout Llty_now_address;
    private ImageButton IBtn_back;
    private ImageButton IBtn_add;
    private ImageButton IBtn_reduce;

    private ScrollView mainView;

    /**
     * Working quantity. It is re-parsed from Tv_num on every tap, so the text view, not this
     * field, holds the current count.
     */
    private int mNumber;
    private double hejia;
    /**
     * Unit price taken from the goods response. It stays 0.0 until then, so a tap before loading
     * would show a total of 0.0.
     */
    private double danjia;
    private String hj;
    private String number;
    /**
     * Shipping address id sent with the order. It is set from the preview response or from the
     * address selection result, and stays null if the response had no address.
     */
    private String addressid;

    private String id;
    /**
     * Requested quantity from the intent, then replaced by the server's num once the preview
     * arrives.
     */
    private String num;
    /**
     * Stock kept as text and parsed on each plus tap to cap the quantity.
     */
    private String stock;
    /**
     * Property description. It is URL-encoded for the GET query and sent unencoded in the POST
     * body under both olddesc and property.
     */
    private String desc;
    private String business_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exchange_confirm);
        initDialog();
        // Unlike the comment screen, the data is restored before initView; the preview request
        // still needs the views, so it runs last.
        if (savedInstanceState != null){
            id = savedInstanceState.getString("id");
            num = savedInstanceState.getString("num");
            desc = savedInstanceState.getString("desc");
        }else{
            initData();
        }
        initView();
        initEvent();
        FindConfirmVolleyGet();
    }



    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the three inputs are saved; everything shown on screen is refetched from the server
        // after recreation.
        outState.putString("id", id);
        outState.putString("num", num);
        outState.putString("desc", desc);
        super.onSaveInstanceState(outState);
    }

    private void initData(){
        Intent intent = getIntent();
        num= intent.getStringExtra("num");
        id = intent.getStringExtra("id");
        desc= intent.getStringExtra("desc");
    }


    private void initView() {
        mainView=(ScrollView)findViewById(R.id.mainView);
        // Kept invisible until a full response has been parsed, so empty placeholders are never
        // displayed.
        mainView.setVisibility(View.INVISIBLE);

        Tv_title = (TextView)findViewById(R.id.title);
        Tv_title.setText("确认订单");
        IBtn_back = (ImageButton)findViewById(R.id.back);
        IBtn_add = (ImageButton)findViewById(R.id.icon_jia);
        IBtn_reduce = (ImageButton)findViewById(R.id.icon_jian);
        Tv_name = (TextView)findViewById(R.id.name);
        Tv_tel = (TextView)findViewById(R.id.tel);
        Tv_address = (TextView)findViewById(R.id.address);
        Tv_goodname = (TextView)findViewById(R.id.goodname);
        Tv_stock = (TextView)findViewById(R.id.stock);
        Tv_price = (TextView)findViewById(R.id.price);
        Tv_prices = (TextView)findViewById(R.id.prices);
        Tv_num = (TextView)findViewById(R.id.num);
        Tv_buynum= (TextView)findViewById(R.id.buynum);
        Tv_price_confirm = (TextView)findViewById(R.id.price_confirm);
        Tv_property = (TextView)findViewById(R.id.property);
        Rlyt_shop = (RelativeLayout)findViewById(R.id.shop);
        Llty_now_address = (LinearLayout)findViewById(R.id.now_address);
        Btn_confirm = (Button)findViewById(R.id.confirm);
        Img_pic = (ImageView)findViewById(R.id.pop_pic);
    }

    private void initEvent() {
        IBtn_add.setOnClickListener(this);
        IBtn_reduce.setOnClickListener(this);
        Rlyt_shop.setOnClickListener(this);
        Btn_confirm.setOnClickListener(this);
        IBtn_back.setOnClickListener(this);
        Llty_now_address.setOnClickListener(this);
    }


    private void FindConfirmVolleyGet() {
        String desc_utf = null;
        // URLEncoder with UTF-8 escapes spaces as + and other non-ASCII or reserved characters as
        // %XX, so the description can travel in the query string. The other query values are
        // appended unencoded.
        try {
            desc_utf = URLEncoder.encode(desc, "UTF-8");
            Log.e(TAG,desc_utf);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url =  "https://api.example/index.php/Advert/getsureorder?id="+id+"&vid="+vid+"&num="+num+"&desc="+desc_utf;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "GET请求成功 -> " + response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Without an address the user is sent to AddressActivity and this
                            // screen finishes. The rest of this listener still runs and fills the
                            // goods views.
                            if (jsonObject.has("address")){
                                String address = jsonObject.getString("address");
                                JSONObject jsonObject_address = new JSONObject(address);
                                addressid = jsonObject_address.getString("id");
                                String name = jsonObject_address.getString("name");
                                String tel = jsonObject_address.getString("tel");
                                String myaddress = jsonObject_address.getString("address");
                                Tv_name.setText(name);
                                Tv_tel.setText(tel);
                                Tv_address.setText(myaddress);
                            }else{
                                ToastTool.showToast(getApplicationContext(), "请先填写收货地址");
                                Intent intent = new Intent(FindConfirmActivity.this, AddressActivity.class);
                                startActivity(intent);
                                finish();
                            }

                            String good = jsonObject.getString("good");
                            JSONObject jsonObject_good = new JSONObject(good);

                            String shopname = jsonObject_good.getString("adv_title");
                            String pop_pic = jsonObject_good.getString("pic");
                            // The server's quantity replaces the requested one and becomes the
                            // starting value shown in both count views.
                            num = jsonObject_good.getString("num");
                            String price = jsonObject_good.getString("price");
                            danjia = Double.parseDouble(jsonObject_good.getString("danjia"));
                            business_id = jsonObject_good.getString("business_id");
                            String prices = jsonObject_good.getString("prices");
                            stock = jsonObject_good.getString("stock");
                            Tv_goodname.setText(shopname);
                            Tv_price.setText(price);
                            Tv_prices.setText(prices);
                            // The server's total goes into both total views until the first
                            // quantity tap replaces them with a locally computed value plus the
                            // currency suffix.
                            Tv_price_confirm.setText(prices);
                            Tv_num.setText(num);
                            Tv_buynum.setText(num);
                            Tv_property.setText(desc);
                            Tv_stock.setText("（库存" + stock + "件）");
                            imageLoader.displayImage(pop_pic, Img_pic, options);
                            // Dismissing the dialog and showing the content happen only after
                            // every field parsed. A JSONException leaves the dialog up and the
                            // content hidden.
                            thisDialog.dismiss();
                            mainView.setVisibility(View.VISIBLE);
                        }catch (JSONException e){
                            Log.i(TAG,"JSON解析失败 ->" + response.toString());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG,"GET请求失败 -> " +error.toString());
                thisDialog.dismiss();
                ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
            }
        });

        //设置TAG
        stringRequest.setTag("volleyget");
        //把请求加入到请求队列中
        mRequestQueue.add(stringRequest);
    }

    private void OrderAddVolleyPost() {
        String url =  "https://api.example/index.php/Advert/sureoderdata";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "POST请求成功 -> " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("result");
                            // "1001" means the order was created. The returned orderid is passed
                            // to the payment screen under request code 1; any other result shows
                            // the server's errortext.
                            if (result.equals("1001")){
                                Intent intent = new Intent(FindConfirmActivity.this, PayPopWindowsActivity.class);
                                String orderid = jsonObject.getString("orderid");
                                intent.putExtra("orderid",orderid);
                                startActivityForResult(intent,1);
                            }else {
                                String errortext=jsonObject.getString("errortext");
                                ToastTool.showToast(getApplicationContext(), errortext);
                            }
                        }catch (JSONException e){
                            Log.i(TAG,"JSON解析失败");
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors here are only logged; the user sees no message and can tap
                // confirm again.
                Log.e(TAG,error.getMessage(),error);
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> map=new HashMap<String,String>();
                map.put("vid", vid);
                map.put("goodsid",id);
                map.put("number", Tv_num.getText().toString());
                map.put("addressid", addressid);
                map.put("olddesc", desc);
                map.put("property", desc);
                return map;
            }
        };

        //设置TAG
        stringRequest.setTag("volleyget");
        //把请求加入到请求队列中
        mRequestQueue.add(stringRequest);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "ok" + resultCode);
        switch (requestCode) {
            case 0:
                // Request 0 is the address picker. Its fields are taken only when the result code
                // equals 3700449; any other result keeps the current address.
                if (resultCode == 3700449) {
                    addressid = data.getStringExtra("id");
                    Tv_name.setText(data.getStringExtra("name"));
                    Tv_tel.setText(data.getStringExtra("tel"));
                    Tv_address.setText(data.getStringExtra("address"));
                }
                break;
            case 1:
                // Request 1 is the payment screen, and a result code of 0 closes this confirmation
                // screen as well.
                if (resultCode == 0) {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (!ClickFilter.isFastClick()){
            switch (view.getId()){
                case R.id.confirm:
                    OrderAddVolleyPost();
                    break;
                case R.id.back:
                    finish();
                    break;
                case R.id.now_address:
                    Intent intent_address = new Intent(this, AddressSelectActivity.class);
                    // The current address id is handed to the picker, and its reply returns
                    // through onActivityResult under request code 0.
                    intent_address.putExtra("address_id",addressid);
                    startActivityForResult(intent_address,0);
                    break;
                case R.id.shop:
                    Intent intent_company = new Intent(this, MerchantDetailsActivity.class);
                    intent_company.putExtra("business_id",business_id);
                    startActivity(intent_company);
                    break;
                case R.id.icon_jia:
                    number = Tv_num.getText().toString();
                    mNumber = Integer.parseInt(number);
                    // Example: count "2", stock "3", danjia 5.0 gives count 3 and total 15.0. The
                    // next tap finds 3 >= 3 and only shows the stock warning.
                    if(mNumber >= Integer.parseInt(stock)){
                        ToastTool.showToast(getApplicationContext(), "购买数量不得大于库存量");
                    }else{
                        mNumber ++;
                        hejia = danjia*mNumber;//和价格价钱
                        hj    = Double.toString(hejia);//类型转换,数值类型转换为String类型
                        number = Integer.toString(mNumber);
                        Tv_num.setText(number);
                        Tv_buynum.setText(number);
                        Tv_price_confirm.setText(hj+"G币");
                        Tv_prices.setText(hj+"G币");
                    }
                    break;
                case R.id.icon_jian:
                    number = Tv_num.getText().toString();
                    // The lower bound is checked on the text itself, so the count never drops
                    // below 1. Example: "3" with danjia 5.0 becomes 2 and 10.0.
                    if(number.equals("1"))
                    {
                        ToastTool.showToast(getApplicationContext(), "购买数量不得小于1");
                    }else{
                        mNumber = Integer.parseInt(number);
                        mNumber--;//减完之后
                        hejia = danjia*mNumber;//和价格价钱
                        hj    = Double.toString(hejia);//类型转换,数值类型转换为String类型
                        number = Integer.toString(mNumber);
                        Tv_num.setText(number);
                        Tv_buynum.setText(number);
                        Tv_price_confirm.setText(hj+"G币");
                        Tv_prices.setText(hj+"G币");
                    }
                    break;
            }
        }
    }
}
