/*
 * Pages through the goods list with a server cursor. to starts at "0", each response supplies the
 * next to, and load decides whether results replace or extend listItems. A pull on the header
 * calls update, which resets the cursor; a pull on the footer calls loadmore, which keeps it. Both
 * end in the same request, whose handlers finish the refresh. An item click opens the details
 * screen with the id stored under the row's tag_first key.
 */
package com.calvolia.bus93.exchange;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.adapter.ExchangeApapter;
import com.calvolia.bus93.main.BaseFragment;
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
 * 商城的兑换商品列表（限时抢购倒计时），下拉刷新，上拉加载更多
 */
public class ExchangeFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private String TAG = "ExchangeFragment";
    private PullToRefreshListView listView;
    private ExchangeApapter adapter;
    private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
    /**
     * Used only as a scratch variable. Each item gets a fresh map, so rows never share one.
     */
    private Map<String, Object> map = new HashMap<String, Object>();
    /**
     * Cursor for the next page, sent as the to parameter; "0" asks for the first page.
     */
    private String to = "0";
    /**
     * Set just before each request and read in its handler to choose between replacing and
     * appending.
     */
    private Boolean load = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exchange, container, false);
        //与首页同在MainActivity中，只在本视图里查找
        listView = (PullToRefreshListView) view.findViewById(R.id.listView1);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // BOTH enables pulling from both the header and the footer, which MyOnRefreshListener
        // tells apart.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        initRefreshListView(listView);
        listView.setOnRefreshListener(new MyOnRefreshListener());
        listView.setOnItemClickListener(this);
        // The first load runs as a refresh from page one.
        update();
    }

    private void update() {
        to = "0";
        load = false;
        GoodListVolleyGet();
    }

    private void loadmore() {
        load = true;
        GoodListVolleyGet();
    }

    private class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // The header is checked first, so a pull at the top always resets to the first page.
            if (listView.isHeaderShown()) {
                update();
            } else if (listView.isFooterShown()) {
                loadmore();
            }
        }
    }

    private void GoodListVolleyGet() {
        String url = "https://api.example/index.php/Mall/goodlist?to=" + to;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "GET请求成功 -> " + response);
                // A refresh starts from an empty list, while a load-more keeps the rows already
                // shown.
                if (!load) {
                    listItems.clear();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String isnull = jsonObject.getString("isnull");
                    // "2" means no rows came back. On load-more the user is told there are no
                    // more; on refresh the emptied list is shown. In both cases the cursor is left
                    // as it was.
                    if (isnull.equals("2")) {
                        if (load) {
                            ToastTool.showToast(context, "没有更多商品了");
                        }
                    } else {
                        // The cursor moves before the rows are read, so it advances even if a
                        // later item fails to parse.
                        to = jsonObject.getString("to");
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject good = jsonArray.getJSONObject(i);
                            // A fresh map per item; reusing the previous map would make every row
                            // point at one object.
                            map = new HashMap<String, Object>();
                            map.put("id", good.getString("id"));
                            map.put("img", good.getString("img"));
                            map.put("lx", good.getString("lx"));
                            // The countdown parts arrive as separate strings and are stored as
                            // given.
                            map.put("day", good.getString("day"));
                            map.put("hour", good.getString("hour"));
                            map.put("minute", good.getString("minute"));
                            map.put("second", good.getString("second"));
                            map.put("price", good.getString("price"));
                            map.put("costprice", good.getString("costprice"));
                            listItems.add(map);
                        }
                    }
                    // Load-more only notifies the existing adapter, while a refresh builds a new
                    // adapter over the same list.
                    if (load) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new ExchangeApapter(context, listItems);
                        listView.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "JSON解析失败 -> " + response);
                    e.printStackTrace();
                }
                // Ends the pull indicator after success or a parse failure; the error listener
                // below does the same.
                listView.onRefreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "GET请求失败 -> " + error.toString());
                listView.onRefreshComplete();
            }
        });
        stringRequest.setTag("volleyget");
        mRequestQueue.add(stringRequest);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Repeated taps within the click window are dropped, so one tap opens one details screen.
        if (!ClickFilter.isFastClick()) {
            Intent intent = new Intent(context, ExchangeDetailsActivity.class);
            // The id comes from the tapped row view's tag rather than a lookup by position.
            intent.putExtra("id", (String) view.getTag(R.id.tag_first));
            startActivity(intent);
        }
    }
}
