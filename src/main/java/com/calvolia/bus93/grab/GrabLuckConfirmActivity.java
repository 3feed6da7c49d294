/*
 * Shows a pending grab-luck order for confirmation. onCreate resolves the lottery id, sets the
 * title-less layout and queues a GET to getlucksureorder with the id and the inherited vid. The
 * user can pick a delivery address, which AddressSelectActivity returns under request code 0, and
 * then confirm, which opens GradluckCommodityPopWindow with the id and chosen address id under
 * request code 1. When that window reports 3700449, the same code becomes this screen's result
 * before it finishes, so its caller sees the success too.
 */
package com.calvolia.bus93.grab;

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
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.FastClickGuard;
import com.calvolia.bus93.address.AddressSelectActivity;
import com.calvolia.bus93.main.BaseActivity;
import com.calvolia.bus93.main.MerchantDetailsActivity;

/**
 * 待确认抽奖商品
 * 
 * 
 */
public class GrabLuckConfirmActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Starts invisible; nothing in this class shows it again.
     */
    ScrollView mainView;
    
    private ImageButton backButton;
    private TextView titleView;

    TextView nameView;
    TextView telView;
    TextView addressView;

    TextView goodNameView;
    TextView priceView;
    TextView priceAllView;
    TextView priceConfirmView;
    TextView costPriceView;

    private LinearLayout addressLayout;
    private RelativeLayout shopLayout;
    private Button confirmButton;

    ImageView popPicView;
    
    private String lotteryId;
    
    /**
     * Null until an address is picked; sent to the picker as address_id and to the confirm window
     * as addressid, null included.
     */
    String addressId;
    String pendingText;
    
    String tag = "GrabLuckConfirmActivity";
    
    private void readIntentExtras() {
        Intent intent = getIntent();
        lotteryId = intent.getStringExtra("id");
    }

    private void initViews() {
        
        mainView = (ScrollView) findViewById(R.id.mainView);
        mainView.setVisibility(View.INVISIBLE);
        
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("抢手气确认");

        backButton = (ImageButton) findViewById(R.id.back);

        nameView = (TextView) findViewById(R.id.name);
        telView = (TextView) findViewById(R.id.tel);
        addressView = (TextView) findViewById(R.id.address);

        goodNameView = (TextView) findViewById(R.id.goodname);
        priceView = (TextView) findViewById(R.id.price);
        priceAllView = (TextView) findViewById(R.id.price_all);
        priceConfirmView = (TextView) findViewById(R.id.price_confirm);
        costPriceView = (TextView) findViewById(R.id.costprice);
        // setFlags replaces the whole paint flag set, leaving strike-through as the only flag.
        costPriceView.getPaint().setFlags(
           Paint.STRIKE_THRU_TEXT_FLAG);

        addressLayout = (LinearLayout) findViewById(R.id.now_address);
        confirmButton = (Button) findViewById(R.id.confirm);
        popPicView = (ImageView) findViewById(R.id.pop_pic);
        
        shopLayout = (RelativeLayout) findViewById(R.id.shop);
    }

    private void setListeners() {
        addressLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shopLayout.setOnClickListener(this);
    }
    
    /**
     * 加载抢手气绑定订单
     */
    private void loadSureOrder() {

        // vid is inherited from BaseActivity and appended as is; the reply goes to
        // SureOrderListener, built with this activity.
        String url = "https://api.backend.example/index.php/Mall/getlucksureorder?id=" + lotteryId
                        + "&vid=" + vid;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new SureOrderListener(this), 
                new SureOrderErrorListener(this));
        request.setTag("volleyget");
        requestQueue.add(request);
        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        Log.i(tag, "ok" + resultCode);
        
        switch (requestCode) {
        case 0:
            // 收货地址选择页面返回
            if (resultCode == 3700449) {
                // data is read without a null check, so this branch expects the picker to return
                // an Intent along with 3700449; the four extras fill the address fields, and the
                // id is kept for the confirm step.
                addressId = data.getStringExtra("id");
                
                nameView.setText(
                        data.getStringExtra("name"));
                telView.setText(
                        data.getStringExtra("tel"));
                addressView.setText(
                        data.getStringExtra("address"));
            }
            break;
            
        case 1:
            if (resultCode == 3700449) {
                // 抢手气订单成功
                setResult(3700449);
                // Result 3700449 is passed on before finishing, so the activity that started this
                // one receives the same success code.
                finish();
            }
            
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {

        // 防止重复性点击
        if (FastClickGuard.isFastClick()) {
            return;
        }
        
        switch (v.getId()) {
         case R.id.now_address: {
             Intent intent = new Intent(this, AddressSelectActivity.class);
             // The current address id goes along, null before any pick; the reply arrives in
             // onActivityResult under request code 0.
             intent.putExtra("address_id", addressId);
             startActivityForResult(intent, 0);
             break;
         }
         case R.id.back: {
             finish();
             break;
         }
         case R.id.confirm: {
             // Request code 1 ties the pop window's reply to the success branch of
             // onActivityResult.
             Intent  intent = new Intent(this, GradluckCommodityPopWindow.class);
             intent.putExtra("id", lotteryId);
             intent.putExtra("addressid", addressId);
             startActivityForResult(intent, 1);

             break;
         }
         case R.id.shop: {
             // 查看商家，跳转到商家详细
             Intent intent1 = new Intent(this, MerchantDetailsActivity.class);
             // The merchant id is a fixed value, so this link always opens the same merchant.
             intent1.putExtra("business_id", "a573f90764b2b381d88e08292a25c8399");
             startActivity(intent1);
             
             break;
         }
         default:
             break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        // The id is resolved before the layout is set; only requestWindowFeature has to precede
        // setContentView, and it still does.
        if (savedInstanceState != null) {
            lotteryId = savedInstanceState.getString("id");
        } else {
            // 从Intent中获取数据
            this.readIntentExtras();
        }
        
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.grabluckcommodity_now);
        
        this.initRequestQueue();
        this.initViews();
        this.setListeners();
        // Runs last because it needs both the queue and the resolved id.
        this.loadSureOrder();
    }

    // 当意外退出时，保持Activity的状态
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the key that onCreate reads back on recreation.
        outState.putString("id", lotteryId);
        super.onSaveInstanceState(outState);
    }

}
