/*
 * Shows the winning results for one lottery, identified by the id extra or, after recreation, by
 * the saved id. onCreate builds the request queue, resolves the id, binds the views with the main
 * content hidden, configures the image loader and then queues a GET to getluckwinning.
 * LuckWinningListener and LuckWinningErrorListener receive the reply, each constructed with this
 * activity. The id is written back into the saved state so a recreated screen queries the same
 * lottery.
 */
package com.calvolia.bus93.grab;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.FastClickGuard;
import com.calvolia.bus93.main.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 抢手气抽奖列表
 * 
 */
public class GrabLotteryListActivity extends BaseActivity implements
        View.OnClickListener {
    LinearLayout mainView;

    private ImageButton backButton;
    private TextView titleView;
    TextView randomCodeView;
    TextView countView;
    TextView userNameView;

    TextView goodNameView;
    TextView priceView;
    TextView costPriceView;

    /**
     * Lottery whose winners are listed; sent as the id query parameter and kept across recreation
     * under the key id.
     */
    private String lotteryId;
    
    ImageView picView;
    ImageView logoView;
    
    String tag = "GrabLotteryListActivity";
    
    private void readIntentExtras() {
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, and the concatenated URL then ends
        // in id=null.
        lotteryId = intent.getStringExtra("id");
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("试手结果");
        
        mainView = (LinearLayout)findViewById(R.id.mainView);
        // Starts invisible; no code in this class makes it visible again.
        mainView.setVisibility(View.INVISIBLE);
        
        backButton = (ImageButton) findViewById(R.id.back);
        
        picView = (ImageView) findViewById(R.id.pic);
        logoView = (ImageView) findViewById(R.id.logo);
        
        costPriceView = (TextView) findViewById(R.id.costprice);
        priceView = (TextView) findViewById(R.id.price);
        userNameView = (TextView) findViewById(R.id.username);
        
        goodNameView = (TextView) findViewById(R.id.goodname);
        randomCodeView = (TextView) findViewById(R.id.randomcode);
        countView = (TextView) findViewById(R.id.count);
        
        // setFlags replaces the paint's whole flag set rather than adding to it, so strike-through
        // becomes its only flag.
        costPriceView.getPaint().setFlags(
           Paint.STRIKE_THRU_TEXT_FLAG);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
    }

    /**
     * 加载中奖列表
     */
    private void loadWinningList() {
        
        // 加载中奖列表
        String url = "https://api.backend.example/index.php/Mall/getluckwinning?id=" + lotteryId;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new LuckWinningListener(this), 
                new LuckWinningErrorListener(this));
        // The shared tag lets every request carrying it be cancelled together through
        // RequestQueue.cancelAll.
        request.setTag("volleyget");
        requestQueue.add(request);
        
        // RequestQueue.add returns at once, so the dialog is dismissed as soon as the request is
        // queued, before any reply arrives.
        loadingDialog.dismiss();
    }

    /**
     * 初始化加载器
     */
    @Override
    protected void initImageLoader() {
        imageLoader = ImageLoader.getInstance();
        // Every placeholder, for loading, an empty URI and a failure, is the background drawable;
        // loaded bitmaps are cached in memory and on disk and drawn with corners rounded to a
        // radius of 20 pixels.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.background)
                .showImageForEmptyUri(R.drawable.background)
                .showImageOnFail(R.drawable.background).cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
    }

    @Override
    public void onClick(View v) {

        // 防止重复性点击
        if (FastClickGuard.isFastClick()) {
            return;
        }
        
        switch (v.getId()) {
         case R.id.back: {
             finish();
             break;
         }
         default:
             break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.grablotterylist);
        // The queue must exist before loadWinningList adds its request to it.
        this.initRequestQueue();
        
        if (savedInstanceState != null) {
            lotteryId = savedInstanceState.getString("id");
        } else {
            // 从Intent中获取数据
            this.readIntentExtras();
        }
        
        this.initViews();
        this.setListeners();
        this.initImageLoader();
        this.loadWinningList();
    }

    // 当意外退出时，保持Activity的状态
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored before super so the id is part of the bundle that onCreate reads back.
        outState.putString("id", lotteryId);
        super.onSaveInstanceState(outState);
    }

}
