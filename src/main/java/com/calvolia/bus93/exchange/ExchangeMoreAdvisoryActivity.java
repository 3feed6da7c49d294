/*
 * Shows every question asked about one goods item as a list that loads more when pulled up at its
 * end. The item id comes from the launching intent or, after recreation, from the saved state, and
 * AdvisoryVolleyGet fetches one page per call. The field to is the paging cursor: it starts at
 * "0", each page that carries data replaces it with the server's value, and the next pull-up sends
 * it back. The load flag separates the first fetch, which creates and attaches the adapter, from
 * later ones, which append to the same listItems and only notify the adapter. Both callbacks
 * dismiss thisDialog and end the pull indicator.
 */
package com.calvolia.bus93.exchange;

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
import com.calvolia.bus93.adapter.ExchangeAdvisoryAdapter;
import com.calvolia.bus93.main.BaseActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品的全部咨询，上拉加载更多
 */
public class ExchangeMoreAdvisoryActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "ExchangeMoreAdvisoryActivity";
    private TextView Tv_title;
    private ImageButton Ibtn_back;
    private PullToRefreshListView listView;
    private ExchangeAdvisoryAdapter adapter;
    /**
     * Rows shared with the adapter: each page's entries are appended here, so the adapter made on
     * the first answer shows later pages after notifyDataSetChanged.
     */
    private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
    private Map<String, Object> map = new HashMap<String, Object>();
    private String id;
    /**
     * Paging cursor sent as the to parameter; only an answer with isnull "1" moves it.
     */
    private String to = "0";
    /**
     * Set to true by the first pull-up and never reset, so from then on every answer updates the
     * existing adapter instead of creating a new one.
     */
    private Boolean load = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exchange_details_more);
        if (savedInstanceState != null) {
            id = savedInstanceState.getString("id");
        } else {
            id = getIntent().getStringExtra("id");
        }
        initDialog();
        initView();
        AdvisoryVolleyGet();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("id", id);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        Tv_title = (TextView) findViewById(R.id.title);
        Tv_title.setText("全部咨询");
        Ibtn_back = (ImageButton) findViewById(R.id.back);
        Ibtn_back.setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // Only a pull at the end of the list triggers a refresh, which serves as "load more"
        // rather than a reload.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        initRefreshListView(listView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Must be set before the request is sent so the answer appends to the list instead
                // of replacing the adapter.
                load = true;
                AdvisoryVolleyGet();
            }
        });
    }

    private void AdvisoryVolleyGet() {
        String url = "https://api.shop.example/index.php/Good/gethelpdata?id=" + id + "&to=" + to;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "GET请求成功 -> " + response);
                try {
                    JSONObject root = new JSONObject(response);
                    // isnull "1" means the answer carries a page of rows; any other value means
                    // nothing more, which is only reported to the user during a load-more, not on
                    // the first fetch.
                    if (root.getString("isnull").equals("1")) {
                        to = root.getString("to");
                        JSONArray data = root.getJSONArray("data");
                        for (int j = 0; j < data.length(); j++) {
                            JSONObject obj = data.getJSONObject(j);
                            String status = obj.getString("status");
                            // A new map per row is needed: reusing one instance would make every
                            // list entry point at the last row's values.
                            map = new HashMap<String, Object>();
                            map.put("username", obj.getString("username"));
                            map.put("status", status);
                            map.put("content", obj.getString("content"));
                            map.put("ctime", obj.getString("ctime"));
                            // 已回复（status为2）才有回复内容和时间
                            map.put("returncontent", status.equals("2") ? obj.getString("returncontent") : "");
                            map.put("returntime", status.equals("2") ? obj.getString("returntime") : "");
                            listItems.add(map);
                        }
                    } else if (load) {
                        ToastTool.showToast(context, "没有更多咨询了");
                    }
                    // The first parsed answer creates the adapter even when its page is empty, so
                    // a later pull-up has an adapter to notify.
                    if (load) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new ExchangeAdvisoryAdapter(context, listItems);
                        listView.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "JSON解析失败 -> " + response);
                    e.printStackTrace();
                }
                // The dialog and pull indicator are cleared after a parse failure as well as on
                // success; the error callback does the same, so the list does not stay stuck in
                // its refreshing state.
                thisDialog.dismiss();
                listView.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "GET请求失败 -> " + error.toString());
                thisDialog.dismiss();
                listView.onRefreshComplete();
            }
        });
        // The tag lets every request marked this way be cancelled together through the queue's
        // cancelAll.
        stringRequest.setTag("volleyget");
        mRequestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        // Taps for which ClickFilter.isFastClick returns true are ignored.
        if (!ClickFilter.isFastClick()) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
            }
        }
    }
}
