/*
 * Shows a fixed help page for the grab-luck feature: onCreate hides the title bar and inflates
 * grab_explain, initViews sets the header and finds the back button, and onClick closes the page
 * when that button is tapped.
 */
package com.calvolia.bus93.grab;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.FastClickGuard;
import com.calvolia.bus93.main.BaseActivity;

/**
 * 抢手气操作说明
 * 
 *
 */
public class GrabExplainActivity extends BaseActivity implements 
    View.OnClickListener  {

    private ImageButton backButton;
    private TextView titleView;
    
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText("抢手气操作说明");
        backButton= (ImageButton) findViewById(R.id.back);
    }
    
    private void setListeners() {
        backButton.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {

        // 防止重复性点击
        if (FastClickGuard.isFastClick()) {
            // Taps that FastClickGuard reports as too quick are dropped here, before any case of
            // the switch runs.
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
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.grab_explain);
        this.initViews();
        this.setListeners();
    }
}
