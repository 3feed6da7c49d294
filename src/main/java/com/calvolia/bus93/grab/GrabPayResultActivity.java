/*
 * Shows the outcome of a successful grab. The luck code and product name arrive as the code and
 * goodname extras, or from saved state after recreation, and initViews writes them straight into
 * their text views. Back and grab both just close the screen, while query closes it and opens
 * MyGrabLuckActivity.
 */
package com.calvolia.bus93.grab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.FastClickGuard;
import com.calvolia.bus93.main.BaseActivity;

public class GrabPayResultActivity extends BaseActivity 
        implements View.OnClickListener {

    private ImageButton backButton;
    private TextView titleView;

    private TextView codeView;
    private TextView goodNameView;
    
    private Button grabButton;
    private Button queryButton;
    
    /**
     * Both values are null if the extras are missing; TextView.setText then shows empty text.
     */
    private String luckCode;
    private String goodName;

    private void readIntentExtras() {
        Intent intent = getIntent();
        luckCode = intent.getStringExtra("code");
        goodName = intent.getStringExtra("goodname");
    }

    private void initViews() {
        
        backButton = (ImageButton) findViewById(R.id.back);
        
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("抢手气成功");

        codeView = (TextView) findViewById(R.id.code);
        codeView.setText(luckCode);
        
        goodNameView = (TextView) findViewById(R.id.goodname);
        goodNameView.setText(goodName);
        
        grabButton = (Button) findViewById(R.id.grab);
        queryButton = (Button) findViewById(R.id.query);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        grabButton.setOnClickListener(this);
        queryButton.setOnClickListener(this);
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
         case R.id.grab: {
             // The grab button has the same effect as back.
             finish();
             break;
         }
         case R.id.query: {
             // finish only marks this screen to close, so the following startActivity still
             // launches, and this result page is gone from the back stack when the user returns.
             finish();
             // 我的手气网
             Intent intent = new Intent(this, 
                MyGrabLuckActivity.class);
             startActivity(intent);
             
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
        setContentView(R.layout.grab_payresult);
        
        // The values must be restored before initViews, which copies them into the views at once.
        if (savedInstanceState != null) {
            luckCode = savedInstanceState.getString("code");
            goodName = savedInstanceState.getString("goodname");
            
        } else {
            // 从Intent获取数据
            this.readIntentExtras();
        }

        this.initViews();
        this.setListeners();
    }

    // 当意外退出时，保持Activity的状态
    @Override
    protected void onRestoreInstanceState(
            Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Both values are saved before super so a recreated screen shows the same code and name.
        outState.putString("code", luckCode);
        outState.putString("goodname", goodName);
        
        super.onSaveInstanceState(outState);
    }
}
