/*
 * Shows one order-status tab as a pull-to-refresh list of orders, loaded page by page over Volley
 * from the order list endpoint. After onActivityCreated builds the dialog, list, receiver and
 * listeners, it sends the first request. A header pull or an "order" broadcast runs update, which
 * resets the cursor to "0" and replaces all rows. A footer pull runs loadmore, which sends the
 * cursor from the previous reply and appends rows. The adapter wraps the same listItems list, and
 * the to and load fields link each request to its callback.
 */
package com.calvolia.bus93.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.adapter.OrderApapter;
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

public class OrderTabPadFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private RelativeLayout Rlty_empty;
    private String TAG = "PadFragment";
    private PullToRefreshListView listView;
    private List<Map<String, Object>> listItems;
    private OrderApapter listViewAdapter;
    Map<String, Object> map = new HashMap<>();
    private BroadcastReceiver mBroadcastReceiver;
    public static final String BROADCAST_ACTION = "order";
    /**
     * Passed as the fixed orderstatus query parameter, so this tab always requests the same
     * status.
     */
    private String orderstatus = "1";
    /**
     * Page cursor sent as the to parameter: "0" means first page, and a successful reply replaces
     * it with the returned "to" for the next load-more.
     */
    private String to = "0";
    /**
     * Marks the pending request as a load-more, telling the response to append rows and notify the
     * existing adapter instead of clearing and rebuilding.
     */
    private Boolean load = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order_tab_pad, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters here: the response callback uses thisDialog, listView and Rlty_empty, so
        // they are set up before the initial request. initView precedes initEvent because the
        // listeners are attached to listView.
        super.onActivityCreated(savedInstanceState);

        //初始化对话框
        initDialog();
        //初始化数据
        initData();
        //初始化视图
        initView();
        //初始化事件
        initEvent();
        // Volley获取初始数据
        AllOrderVolleyGet();
    }

    //初始化视图
    private void initView() {
        // Toggled by the response: visible when a refresh returns no orders, gone when rows
        // arrive.
        Rlty_empty = (RelativeLayout) getActivity().findViewById(R.id.mainempty_pad);
        //下拉刷新listview
        listView = (PullToRefreshListView) getActivity().findViewById(R.id.pad_listview);
        //listview的设置
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        //初始化下拉刷新的listview
        initRefreshListView(listView);
    }

    //初始化事件
    private void initEvent() {
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new MyOnRefreshListener());
    }

    //初始化数据
    private void initData() {
        listItems = getListItems();
        mBroadcastReceiver = new OrderBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ACTION);
        // Registered on the inherited context and unregistered only in onDestroy; any broadcast
        // with action "order" reaches this tab and refreshes it.
        context.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    //刷新，加载更多
    private void update() {
        // With the cursor back at "0", the request asks for the first page again.
        to = "0";
        AllOrderVolleyGet();
        // The response is delivered on the main thread after this method returns, so the flag set
        // here is what the listener sees, and the refresh clears the list.
        load = false;
    }

    private void loadmore() {
        AllOrderVolleyGet();
        // As in update, the flag lands before delivery, so the response appends to the current
        // rows.
        load = true;
    }

    //listView的数据
    private List<Map<String, Object>> getListItems() {
        List<Map<String, Object>> listItems = new ArrayList<>();
        return listItems;
    }

    //更新Tab的广播接收者
    private class OrderBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    }

    // 下拉刷新监听器
    private class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A visible header means a pull from the top, which refreshes; a visible footer means
            // a pull from the bottom, which loads the next page.
            if (listView.isHeaderShown()) {
                update();
            } else if (listView.isFooterShown()) {
                loadmore();
            }
        }
    }

    //volley的get方法
    private void AllOrderVolleyGet() {
        //url地址
        String url = "https://api.example/index.php/Order/orderlist?vid="+vid+"&orderstatus="+orderstatus+"&to="+to;
        //get请求
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "GET请求成功 -> " + response);
                // Clearing before the parse means a refresh never mixes old and new rows.
                if (!load) {
                    listItems.clear();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String isnull = jsonObject.getString("isnull");
                    // "2" signals no rows. In load-more, the spinner stops and a toast appears
                    // while existing rows stay. In a refresh, the already-cleared list shows the
                    // empty layout, and a new adapter is set over it below.
                    if (isnull.equals("2")) {
                        if (load) {
                            listView.onRefreshComplete();
                            ToastTool.showToast(context, "没有更多商品了");
                        } else {
                            Rlty_empty.setVisibility(View.VISIBLE);
                        }
                    } else if (isnull.equals("1")) {
                        Rlty_empty.setVisibility(View.GONE);
                        // Saved for the next footer pull; if the reply holds "to" as "20", that
                        // pull sends &to=20.
                        to = jsonObject.getString("to");
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element of data is cast to a JSON object, so a non-object entry
                            // fails here.
                            JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                            String property = jsonObject2.getString("property");
                            String id = jsonObject2.getString("id");
                            String goodname = jsonObject2.getString("goodname");
                            String orderid = jsonObject2.getString("orderid");
                            String price = jsonObject2.getString("price");
                            String costprice = jsonObject2.getString("costprice");
                            // A multiplication sign is prefixed for display; a num of 3 is stored
                            // as "×3".
                            String num ="×"+ jsonObject2.getString("num");
                            String money = jsonObject2.getString("money");
                            String pic = jsonObject2.getString("pic");
                            String business_id = jsonObject2.getString("business_id");
                            String status = jsonObject2.getString("status");
                            String paystatus = jsonObject2.getString("paystatus");
                            jsonObject2.getString("freight");
                            String shopname = jsonObject2.getString("shopname");
                            String type = jsonObject2.getString("type");
                            String freight = jsonObject2.getString("freight");
                            String iscps = jsonObject2.getString("iscps");
                            // Each row gets its own map, since listItems holds references and a
                            // shared map would repeat the last order in every row.
                            map = new HashMap<>();
                            map.put("id", id);
                            map.put("iscps", iscps);
                            map.put("type", type);
                            map.put("property", property);
                            map.put("goodname", goodname);
                            map.put("freight",freight);
                            map.put("shopname", shopname);
                            map.put("money", money);
                            map.put("business_id", business_id);
                            map.put("costprice", costprice);
                            map.put("price", price);
                            map.put("orderid", orderid);
                            map.put("num", num);
                            map.put("status", status);
                            map.put("paystatus", paystatus);
                            map.put("pic", pic);
                            listItems.add(map);
                        }
                    }
                    // For load-more with an adapter present, notifying is enough because the
                    // adapter already holds listItems. Otherwise a fresh adapter is built over the
                    // same list.
                    if (load && listViewAdapter != null) {
                        listViewAdapter.notifyDataSetChanged();
                    } else {
                        listViewAdapter = new OrderApapter(context, listItems);
                        listView.setAdapter(listViewAdapter);
                    }
                    // Runs after any parsed reply, including an unrecognised isnull, so the dialog
                    // and pull indicator are always cleared then.
                    thisDialog.dismiss();
                    listView.onRefreshComplete();
                } catch (JSONException e) {
                    Log.i(TAG, "JSON解析失败 ->" + response);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "GET请求失败 -> " + error.toString());
                // A failed request leaves the rows as they were and only stops the dialog and the
                // spinner.
                thisDialog.dismiss();
                listView.onRefreshComplete();
            }
        });
        // Tagging with "volleyget" lets the shared mRequestQueue cancel these requests together.
        stringRequest.setTag("volleyget");
        mRequestQueue.add(stringRequest);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData on the same context field, which unregisterReceiver
        // needs.
        context.unregisterReceiver(mBroadcastReceiver);
    }


}
