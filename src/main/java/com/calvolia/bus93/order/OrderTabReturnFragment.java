/*
 * Shows a pull-to-refresh list of orders for one fixed order status, with paging driven by a
 * cursor the server returns. onActivityCreated sets up the views and the broadcast receiver, then
 * sends the first GET. Pulling down calls update, which resets the cursor and replaces the rows;
 * pulling up calls loadmore, which appends the next page. Every response fills or extends
 * listItems, the one list the adapter shows, and toggles the empty view. A broadcast with
 * BROADCAST_ACTION also calls update, so other screens can force a reload while the receiver is
 * registered between onActivityCreated and onDestroy.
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

public class OrderTabReturnFragment extends BaseFragment  implements
        AdapterView.OnItemClickListener {

    private String TAG  = "ReturnFragment";
    private PullToRefreshListView listView;
    private List<Map<String, Object>> listItems;
    private OrderApapter listViewAdapter;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Reassigned to a fresh HashMap for every parsed order so each row owns its map; the initial
     * instance is never added to listItems.
     */
    Map<String, Object> map = new HashMap<String, Object>();
    /**
     * OrderWriteActivity broadcasts this action after a successful submission, which makes this
     * list reload.
     */
    public static final String BROADCAST_ACTION = "order";
    /**
     * Sent as the orderstatus query parameter and never changed in this class.
     */
    private String orderstatus = "5";
    /**
     * Paging cursor sent as the to parameter: update resets it to "0", and each non-empty response
     * replaces it with its own to value so the next loadmore asks for the following page.
     */
    private String to = "0";
    /**
     * True while the pending request is a load-more: the response then appends instead of
     * clearing, and an empty page shows a toast instead of the empty view.
     */
    private Boolean load = false;
    private RelativeLayout Rlty_empty;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle bundle) {
        return inflater.inflate(R.layout.order_tab_return, container, false);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request goes last because its callbacks use listView and listItems, which initView
        // and initData create.
        initDialog();
         initData();
         initView();
         initEvent();
         AllOrderVolleyGet();

    }

    private void initView() {
        // Views are looked up through the hosting activity, so the fragment's layout must already
        // be attached, which holds by onActivityCreated.
        Rlty_empty = (RelativeLayout) getActivity().findViewById(R.id.mainempty_return);
        listView = (PullToRefreshListView) getActivity().findViewById(R.id.return_listview);
        // BOTH enables the header gesture for refresh and the footer gesture for load more, which
        // MyOnRefreshListener tells apart.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        initRefreshListView(listView);

    }

    private void initEvent() {
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new MyOnRefreshListener());
    }

    private void initData() {
        listItems = getListItems();
        mBroadcastReceiver = new OrderBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ACTION);
        // Registered once per onActivityCreated and unregistered in onDestroy.
        context.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(mBroadcastReceiver);
    }
    /**
     * Always returns a new empty list; rows are only added by the response handler.
     */
    private List<Map<String, Object>> getListItems() {
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

        return listItems;
    }

    /**
     * 下拉刷新
     */
    private class MyOnRefreshListener implements
            PullToRefreshBase.OnRefreshListener<ListView> {
        @Override
        public void onRefresh(
                PullToRefreshBase<ListView> refreshView) {
            // The shown header or footer tells which end the user pulled.
            if (listView.isHeaderShown()) {
                // 下拉刷新
                update();

            } else if (listView.isFooterShown()) {
                // 上拉加载更多
                loadmore();
            }
        }
    }


    /**
     * Resetting the cursor to "0" restarts paging from the first page. The load flag is set after
     * the request is queued, but Volley delivers the response later on the main thread, so the
     * handler still sees false and clears the rows.
     */
    private void update() {
        to = "0";
        AllOrderVolleyGet();
        load = false;
    }
    /**
     * Keeps the cursor from the last response, so the request fetches the next page; setting load
     * to true makes the handler append.
     */
    private void loadmore() {

        AllOrderVolleyGet();
        load = true;
    }
    // 使用Volley发送GET请求
    private void AllOrderVolleyGet() {

        // vid is inherited from the base class, and to carries the current paging cursor.
        String url = "https://api.shop.example/index.php/Order/orderlist?vid=" + vid + "&orderstatus=" + orderstatus + "&to=" + to;
        StringRequest getRequest = new StringRequest(Request.Method.GET,url, new Response.Listener<String>() {

                    public void onResponse(String response) {
                        Log.i(TAG, "GET请求成功 -> " + response);
                        // A first load or a refresh empties the rows before parsing, so a refresh
                        // replaces the rows instead of duplicating them.
                        if (!load) {
                            listItems.clear();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String isnull = jsonObject.getString("isnull");
                            // When isnull is "2" on a load-more, only the footer spinner stops and
                            // a toast is shown. In the refresh case the rows were cleared above,
                            // so the list ends empty behind the empty view.
                            if (isnull.equals("2")) {
                                if (load) {
                                    listView.onRefreshComplete();
                                    ToastTool.showToast(context, "没有更多商品了");
                                } else {
                                    Rlty_empty.setVisibility(View.VISIBLE);
                                }

                            } else if (isnull.equals("1")) {
                                Rlty_empty.setVisibility(View.GONE);
                                // Stored for the next loadmore call.
                                to = jsonObject.getString("to");
                                JSONArray jsonarray = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject jsonson = (JSONObject) jsonarray.opt(i);
                                    // If any key is missing, getString throws and control jumps to
                                    // the catch. Rows already added stay in the list, but the
                                    // adapter update and the dismiss calls below are skipped.
                                    String property = jsonson.getString("property");
                                    String id = jsonson.getString("id");
                                    String goodname = jsonson.getString("goodname");
                                    String orderid = jsonson.getString("orderid");
                                    String price = jsonson.getString("price");
                                    String costprice = jsonson.getString("costprice");
                                    // Stored ready for display with a leading ×, so a num of 3
                                    // becomes "×3".
                                    String num = "×" + jsonson.getString("num");
                                    String money = jsonson.getString("money");
                                    String pic = jsonson.getString("pic");
                                    String business_id = jsonson.getString("business_id");
                                    String status=jsonson.getString("status");
                                    String  paystatus=jsonson.getString("paystatus");
                                    String freight = jsonson.getString("freight");
                                    String shopname = jsonson.getString("shopname");
                                    String type = jsonson.getString("type");
                                    String iscps = jsonson.getString("iscps");

                                    map = new HashMap<String, Object>();
                                    map.put("id", id);
                                    map.put("iscps", iscps);
                                    map.put("type", type);
                                    map.put("property", property);
                                    map.put("goodname", goodname);
                                    map.put("freight", freight);
                                    map.put("shopname", shopname);
                                    map.put("money", money);
                                    map.put("business_id", business_id);
                                    map.put("costprice", costprice);
                                    map.put("price", price);
                                    map.put("orderid", orderid);
                                    map.put("num", num);
                                    map.put("status", status);
                                    map.put("paystatus",paystatus);
                                    map.put("pic", pic);
                                    listItems.add(map);
                                }
                            }

                            // An append only needs a notify on the existing adapter. A first load
                            // or a refresh builds a new adapter over the same listItems. For
                            // example, the initial call has load false, so it always takes the
                            // else branch.
                            if (load && listViewAdapter != null) {
                                listViewAdapter.notifyDataSetChanged();
                            } else {
                                listViewAdapter = new OrderApapter(context, listItems);
                                listView.setAdapter(listViewAdapter);
                            }

                            thisDialog.dismiss();
                            listView.onRefreshComplete();
                        } catch (JSONException e) {
                            Log.i(TAG, "JSON解析失败 ->" + response);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // The dialog and spinner are closed on failure too, so the list does not stay stuck
            // refreshing; listItems keeps its previous rows because clearing only happens in
            // onResponse.
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "GET请求失败 -> " + error.toString());
                thisDialog.dismiss();
                listView.onRefreshComplete();
                ToastTool.showToast(context, "请检查您的网络状况");
            }
        });
        // Uses the same tag as the requests in OrderWriteActivity.
        getRequest.setTag("volleyget");
        mRequestQueue.add(getRequest);

    }
    private class OrderBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast reloads from the first page, whatever extras the intent
            // carries.
            update();
        }

    }

}
