/*
 * Shows a paged, pull-to-refresh list of withdrawal records for recordstatus "1", and a button
 * that opens WithdrawCashActivity. onActivityCreated wires the views, registers a refresh
 * broadcast receiver and fires the first GET. AdvtypeVolleyGet serves initial loads, pull-down
 * refreshes, pull-up appends and broadcasts alike. It shares the `to` cursor and the `load` flag
 * with its response callback, which fills listItems, rebuilds or notifies the adapter and switches
 * between the empty and main views.
 */
package com.calvolia.bus93.profit;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.adapter.WithdrawalsRecordChildrenAdapter;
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

public class WithdrawalsRecordPendingFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, View.OnClickListener {
    private String TAG = "WithdrawalsRecordPendingFragment";
    private PullToRefreshListView listView;
    private WithdrawalsRecordChildrenAdapter adapter = null;
    /**
     * Rows handed to the adapter, one string map per record. They are replaced on refresh and
     * extended on load-more.
     */
    private List<Map<String, Object>> listItems;
    /**
     * Reassigned per parsed record so that each row is a distinct map, which means the initial
     * instance never reaches the list.
     */
    private Map<String, Object> map = new HashMap<String, Object>();
    private LinearLayout Llty_mainView;
    private RelativeLayout Rlty_empty;

    /**
     * Query value selecting which records the server lists; the complete fragment sends "2"
     * instead.
     */
    private String recordstatus = "1";
    /**
     * Server-issued paging cursor. "0" requests the first page, and each non-empty reply stores
     * the next value here.
     */
    private String to = "0";
    /**
     * Tells onResponse whether to append (true, load-more) or replace (false, initial load and
     * pull-down).
     */
    private Boolean load = false;
    private Button Btn_go;
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.withdrawalsrecord_pending,
                container,false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * initView must run before initEvent because listView is set there, and initData must run
     * before the first request because the callbacks use the empty and main views found there.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initDialog();
        initView();
        initEvent();
        initData();
        AdvtypeVolleyGet();
    }

    private void initView() {
        listItems = getListItems();
        // Found through the activity, which requires this fragment's layout to be attached
        // already, as it is by onActivityCreated.
        this.listView = (PullToRefreshListView) getActivity().findViewById(
                R.id.pengding_listview);
        // Enables both gestures, pull-down for update and pull-up for loadmore.
        this.listView.setMode(PullToRefreshBase.Mode.BOTH);
        initRefreshListView(listView);
    }

    private void initEvent() {
        this.listView.setOnItemClickListener(this);
        this.listView
                .setOnRefreshListener(new MyOnRefreshListener());
    }

    /** 下拉刷新 */
    private void update() {
        // A reset cursor means the server starts again from its first page.
        to = "0";
        AdvtypeVolleyGet();
        // The request is queued first, but its response is delivered later on the main thread, so
        // this assignment is what onResponse reads.
        load = false;
    }

    /** 上拉加载更多 */
    private void loadmore() {
        AdvtypeVolleyGet();
        // Uses whatever cursor the last successful page stored, so repeated pulls walk forward
        // page by page.
        load = true;
    }

    private void initData() {
        Llty_mainView = (LinearLayout) getActivity().findViewById(R.id.mainView);
        // Hidden until a response or an error makes it visible.
        Llty_mainView.setVisibility(View.INVISIBLE);
        Rlty_empty = (RelativeLayout) getActivity().findViewById(R.id.mainempty_pending);
        // Swaps in a new empty list before any request runs, so nothing is lost.
        listItems = getListItems();

        Btn_go = (Button)getActivity().findViewById(R.id.go_pending);
        Btn_go.setOnClickListener(this);

        mBroadcastReceiver = new WithdrawalsRecordBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ACTION);
        // Shares the action string with the complete fragment, so one broadcast reloads both lists
        // from page one. The receiver is unregistered in onDestroy.
        context.registerReceiver(mBroadcastReceiver, intentFilter);

    }

    private class MyOnRefreshListener implements
            PullToRefreshBase.OnRefreshListener<ListView> {
        @Override
        public void onRefresh(
                PullToRefreshBase<ListView> refreshView) {
            // A visible header means the user pulled down; a visible footer means they pulled up.
            if (listView.isHeaderShown()) {
                update();
            } else if (listView.isFooterShown()) {
                loadmore();
            }
        }
    }

    private List<Map<String, Object>> getListItems() {
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        return listItems;
    }

    private void AdvtypeVolleyGet() {
        // Example: with to=0 the first page is fetched; a reply carrying "to":"20" makes the next
        // load-more request to=20.
        String url = "https://api.example/index.php/Wallet/withdrewrecordlist?vid="
                + vid + "&to="+to+"&recordstatus="+recordstatus;

        StringRequest request = new StringRequest(com.android.volley.Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "GET请求成功 -> " + response);
                        // On a replacing load, the old rows are dropped and the view is told
                        // immediately, before the new JSON is parsed.
                        if (load == false) {
                            listItems.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            String isnull = jsonObject.getString("isnull");

                            // "2" in "isnull" marks an empty result. Load-more just reports that
                            // there is nothing more, while a refresh reveals the empty view.
                            if (isnull.equals("2")) {

                                if (load == true) {
                                    listView.onRefreshComplete();
                                    ToastTool.showToast(context, "没有更多提现记录了");
                                } else {
                                    Rlty_empty.setVisibility(View.VISIBLE);
                                }


                            } else {
                                // The cursor is stored before reading "data", so it advances even
                                // when the array turns out to be empty.
                                to = jsonObject.getString("to");
                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    // Each element is cast to JSONObject. Any key missing in a row
                                    // makes getString throw, skipping the remaining rows and the
                                    // view updates below.
                                    JSONObject jsonObjectSon = (JSONObject) jsonArray.opt(i);
                                    String id = jsonObjectSon.getString("id");
                                    String orderid = "NO." + jsonObjectSon.getString("orderid");
                                    String weihao = "尾号" + jsonObjectSon.getString("weihao");
                                    String money = jsonObjectSon.getString("money");
                                    String ctime = jsonObjectSon.getString("ctime");
                                    // This row also carries "dtime", which the complete fragment
                                    // does not read.
                                    String dtime = jsonObjectSon.getString("dtime");
                                    String banktype = jsonObjectSon.getString("banktype");
                                    String bankclass = jsonObjectSon.getString("bankclass");
                                    String status = jsonObjectSon.getString("status");
                                    String counterfee = jsonObjectSon.getString("counterfee");


                                    map = new HashMap<String, Object>();
                                    map.put("id", id);
                                    map.put("orderid", orderid);
                                    map.put("money", money);
                                    map.put("ctime", ctime);
                                    map.put("dtime", dtime);
                                    map.put("bankclass", bankclass);
                                    map.put("weihao", weihao);
                                    map.put("counterfee", counterfee);
                                    map.put("status", status);
                                    map.put("banktype", banktype);
                                    listItems.add(map);

                                }

                                Rlty_empty.setVisibility(View.GONE);

                            }

                            // Replacing loads always build a new adapter over listItems. An append
                            // only notifies, unless no adapter has been created yet.
                            if (load == true && adapter != null) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter = new WithdrawalsRecordChildrenAdapter(context,
                                        listItems);

                                listView.setAdapter(adapter);
                            }
                            //关闭进度提示条
                            thisDialog.dismiss();
                            // Called on every successful parse, even after the empty-page branch
                            // has already completed the refresh.
                            listView.onRefreshComplete();

                            Llty_mainView.setVisibility(View.VISIBLE);

                        } catch (JSONException e) {
                            // Only logs here, so the dialog, the refresh indicator and the main
                            // view keep their previous state.
                            Log.i(TAG, "JSON解析失败 ->" + response);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "GET请求失败 -> " + error.toString());
                thisDialog.dismiss();
                listView.onRefreshComplete();
                // Unlike a parse failure, a network failure still reveals the main view. The old
                // rows and the cursor are kept.
                Llty_mainView.setVisibility(View.VISIBLE);
            }
        });
        // Requests are tagged so that everything queued under "volleyget" can be cancelled as a
        // group.
        request.setTag("volleyget");
        mRequestQueue.add(request);

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }


    /************************************************************************
     *************** BroadcastReceiver ***********************************
     ************************************************************************/

    private class WithdrawalsRecordBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts always trigger a full reload, dropping any extra pages that were loaded
            // with load-more.
            update();
        }
    }

    public static final String BROADCAST_ACTION = "WithdrawalsRecord";

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in initData. Without it, the receiver would outlive the
        // fragment.
        context.unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onClick(View v) {

        if (!ClickFilter.isFastClick()) {
            // 若不为快速点击，则执行相关操作
            switch (v.getId()) {


                case R.id.go_pending:

                    Intent intent = new Intent(getActivity(), WithdrawCashActivity.class);
                    startActivity(intent);


                    break;
                default:
                    break;
            }
        }
    }
}
