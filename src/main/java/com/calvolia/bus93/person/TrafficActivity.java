/*
 * Shows the user's traffic balance. onCreate builds the title bar, wires the back button, sets up
 * the inherited dialog and then sends one Volley GET for the wallet data of vid. The success
 * listener writes the "flow" field with an "MB" suffix into tv_traffic. The error listener toasts
 * a network hint instead. Both listeners dismiss thisDialog, so initDialog has to run before the
 * request is queued. vid, thisDialog, initDialog and mRequestQueue all come from BaseActivity.
 */
package com.calvolia.bus93.person;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
 * 我的流量
 */
public class TrafficActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "TrafficActivity";
    private TextView Tv_title, Tv_traffic;
    private ImageButton IBtn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android throws once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.traffic);
        Tv_title = (TextView) findViewById(R.id.title);
        Tv_title.setText("我的流量");
        Tv_traffic = (TextView) findViewById(R.id.tv_traffic);
        IBtn_back = (ImageButton) findViewById(R.id.back);
        IBtn_back.setOnClickListener(this);
        // Both response callbacks dismiss thisDialog, so the dialog has to exist before
        // TrafficVolleyGet queues the request.
        initDialog();
        TrafficVolleyGet();
    }

    private void TrafficVolleyGet() {
        // vid from BaseActivity goes into the query string as it is, with no encoding.
        String url = "https://wallet.example/index.php/Wallet/getwalletdata?vid=" + vid;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i(TAG, "GET请求成功" + s);
                try {
                    // A body such as {"flow":"120"} shows "120MB". A missing key or a body that
                    // isn't JSON throws JSONException, and the view keeps its layout text.
                    Tv_traffic.setText(new JSONObject(s).getString("flow") + "MB");
                } catch (JSONException e) {
                    Log.i(TAG, "JSON解析失败");
                    e.printStackTrace();
                }
                // The dismiss sits after the try, so the dialog also closes when parsing fails.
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
        // The tag lets every request queued under "volleyget" be cancelled together with the
        // queue's cancelAll.
        stringRequest.setTag("volleyget");
        mRequestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        // isFastClick is checked first, so a click that comes too soon after the last one is
        // dropped before the view id is even looked at.
        if (!ClickFilter.isFastClick() && v.getId() == R.id.back) {
            finish();
        }
    }
}
