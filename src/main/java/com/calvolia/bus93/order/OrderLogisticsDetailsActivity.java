/*
 * Loads the tracking history for one order and lists it. The order id arrives as the id extra or,
 * after the screen is recreated, from saved state. onCreate opens the loading dialog before the
 * GET so that both listeners can dismiss it. A 1001 reply is turned into row maps and handed to
 * LogisticsAdapter; any other result toasts errortext.
 */
package com.calvolia.bus93.order;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.adapter.LogisticsAdapter;
import com.calvolia.bus93.main.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流详情：一个订单的物流记录，最新的在最前
 */
public class OrderLogisticsDetailsActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "OrderLogisticsDetailsActivity";
    private TextView Tv_title;
    private ImageButton Ibtn_back;
    private ListView listView;
    /**
     * One map per record, with keys time, processInfo and i; the adapter reads these names.
     */
    private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
    private String orderid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.logistics_details);
        // Saved state wins, so a recreated screen keeps the id stored by onSaveInstanceState.
        if (savedInstanceState != null) {
            orderid = savedInstanceState.getString("id");
        } else {
            orderid = getIntent().getStringExtra("id");
        }
        Tv_title = (TextView) findViewById(R.id.title);
        Tv_title.setText("物流详情");
        Ibtn_back = (ImageButton) findViewById(R.id.back);
        Ibtn_back.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        // Must precede the request, because thisDialog is dismissed in both response paths.
        initDialog();
        LogisticsVolleyGet();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("id", orderid);
        super.onSaveInstanceState(outState);
    }

    private void LogisticsVolleyGet() {
        // vid comes from BaseActivity; orderid and vid are appended to the query string as given.
        String url = "https://api.example/index.php/Order/getlogistics?orderid=" + orderid + "&vid=" + vid;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "GET请求成功 -> " + response);
                // Dismissed before parsing, so the dialog closes even when the JSON is malformed.
                thisDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("result").equals("1001")) {
                        // 服务器按时间倒序返回，第一条（i为0）是最新的，高亮显示
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("time", obj.getString("time"));
                            map.put("processInfo", obj.getString("processInfo"));
                            // Stored as a String such as "0" or "1", not as an Integer.
                            map.put("i", String.valueOf(i));
                            listItems.add(map);
                        }
                        // The adapter is set once, after all rows are added; an empty data array
                        // gives an empty list.
                        listView.setAdapter(new LogisticsAdapter(context, listItems));
                    } else {
                        ToastTool.showToast(context, jsonObject.getString("errortext"));
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "JSON解析失败 -> " + response);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "GET请求失败 -> " + error.toString());
                // On a network failure the list stays empty and only the dialog closes.
                thisDialog.dismiss();
            }
        });
        stringRequest.setTag("volleyget");
        mRequestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored, so back finishes the screen once.
        if (!ClickFilter.isFastClick()) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
            }
        }
    }
}
