/*
 * Shows a paged list of spending records from the Wallet exchanglists endpoint in a
 * pull-to-refresh list. onActivityCreated wires the views and sends the first request. Pulling
 * down calls update, which resets the cursor to; pulling up calls loadmore, which keeps it. Both
 * go through ExpenditureVolleyGet. The load flag and the to cursor are shared with the
 * asynchronous response listener, which uses load to decide whether to rebuild the list or append
 * to it. Tapping a row opens a screen chosen by the row's type tag.
 */
package com.calvolia.bus93.profit;

import android.content.Intent;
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
import com.calvolia.bus93.adapter.ExpenditureAdapter;
import com.calvolia.bus93.exchange.ExchangeDetailsActivity;
import com.calvolia.bus93.find.OutreachActivity;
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

//支出明细
public class ExpenditureFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private String TAG = "ExpenditureFragment";
    private PullToRefreshListView listView;
    /**
     * Rows for the adapter, one map per record. The same list instance lives as long as the
     * fragment and is only cleared, so any adapter built on it sees every change.
     */
    private List<Map<String, Object>> listItems;
    private RelativeLayout Rlty_empty;//暂无更多支出记录
    private ExpenditureAdapter adapter = null;
    /**
     * Reassigned to a fresh map for each parsed row, so every list entry owns its own map instead
     * of all rows sharing one.
     */
    Map<String, Object> map = new HashMap<String, Object>();
    /**
     * Cursor sent as the to query parameter. "0" asks for the newest page, and each non-empty
     * response overwrites it with the server's to value.
     */
    private String to = "0";//上次请求的最后一条记录的id
    /**
     * Read by the response listener when the reply arrives, not when the request is sent.
     */
    private Boolean load = false;//true为上拉执行 false为下拉执行

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.expenditure, container, false);
        return view;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initDialog();
        initView();
        initEvent();
        ExpenditureVolleyGet();
    }

    private void initView() {
        Rlty_empty = (RelativeLayout) getActivity().findViewById(R.id.mainempty_expenditure);
        listItems = getListItems();
        listView = (PullToRefreshListView) getActivity().findViewById(R.id.expenditure_listview);
        // BOTH enables the pull-down header and the pull-up footer, which MyOnRefreshListener
        // tells apart.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        initRefreshListView(listView);
    }

    private void initEvent() {
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new MyOnRefreshListener());
    }

    private class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            if (listView.isHeaderShown()) {
                update();
            } else if (listView.isFooterShown()) {
                loadmore();
            }
        }
    }

    private void update() {//重置to为0 重新获取最新数据
        // The cursor is reset before the URL is built, so the server returns the first page again.
        // ExpenditureVolleyGet leaves load false, so the old rows are cleared.
        to = "0";
        ExpenditureVolleyGet();
    }

    private void loadmore() {//上拉加载更多
        ExpenditureVolleyGet();
        // This must come after the call. ExpenditureVolleyGet sets load to false just before
        // queuing, and Volley delivers the reply later on the main thread, so the listener sees
        // true and appends. Swapping the two lines would turn every pull-up into a full reload.
        load = true;
    }

    private List<Map<String, Object>> getListItems() {
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        return listItems;
    }

    private void ExpenditureVolleyGet() {
        // On the first load to is "0". If that reply carried to 37, the next pull-up asks for
        // to=37.
        String url = "https://api.example/index.php/Wallet/exchanglists?vid=" + vid + "&to=" + to;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "GET请求成功 -> " + response);
                // A first load or refresh drops the old rows before parsing. Notifying at once
                // keeps the list from drawing rows that are gone.
                if (!load) {
                    listItems.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String isnull = jsonObject.getString("isnull");
                    // isnull "2" marks an empty page. On a pull-up only a toast is shown and the
                    // existing rows stay. Otherwise the list was just cleared, so the empty-state
                    // layout appears.
                    if (isnull.equals("2")) {//空数据
                        if (load) {
                            listView.onRefreshComplete();
                            ToastTool.showToast(context, "没有更多支出记录了");
                        } else {
                            Rlty_empty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        to = jsonObject.getString("to");//获取服务器最后一条记录的id
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // lx and iscps are optional per row and stay "0" when the server omits
                            // them.
                            String lx = "0";
                            String iscps = "0";
                            JSONObject jsonObjectSon = (JSONObject) jsonArray.opt(i);
                            String pic = jsonObjectSon.getString("pic");
                            String goodname = jsonObjectSon.getString("name");
                            String type = jsonObjectSon.getString("type");
                            String orderid = jsonObjectSon.getString("aid");
                            String money = jsonObjectSon.getString("money");
                            String riqi = jsonObjectSon.getString("riqi");
                            String week = jsonObjectSon.getString("week");
                            if (jsonObjectSon.has("lx")) {
                                lx = jsonObjectSon.getString("lx");
                            }
                            if (jsonObjectSon.has("iscps")) {
                                iscps = jsonObjectSon.getString("iscps");
                            }
                            map = new HashMap<String, Object>();
                            map.put("type", type);
                            map.put("iscps", iscps);
                            map.put("lx", lx);
                            map.put("goodname", goodname);
                            map.put("orderid", orderid);
                            map.put("riqi", riqi);
                            map.put("pic", pic);
                            map.put("week", week);
                            map.put("money", money);
                            listItems.add(map);
                        }
                        Rlty_empty.setVisibility(View.GONE);
                    }
                    // On a pull-up the existing adapter already wraps listItems, so a notify is
                    // enough. A first load or refresh, even an empty one, builds and attaches a
                    // new adapter.
                    if (load && adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new ExpenditureAdapter(context, listItems);
                        listView.setAdapter(adapter);
                    }
                    listView.onRefreshComplete();
                    thisDialog.dismiss();
                } catch (JSONException e) {
                    Log.i(TAG, "JSON解析失败 ->" + response);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(TAG, "GET请求失败 -> " + volleyError.toString());
                // On a network failure the rows and cursor stay as they were; only the dialog and
                // the refresh indicator close.
                thisDialog.dismiss();
                listView.onRefreshComplete();
            }
        });
        // Runs before the reply can arrive, so every call starts as a non-appending request unless
        // the caller sets load afterwards.
        load = false;
        request.setTag("volleyget");
        mRequestQueue.add(request);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View convertView, int position, long arg3) {
        // The id, iscps and type are read from tags on the row view, not from listItems by
        // position.
        String id = convertView.getTag(R.id.tag_first).toString();//获取传递的拥有唯一性ID
        String iscps = convertView.getTag(R.id.tag_second).toString();//获取传递的类型is
        String type = convertView.getTag(R.id.tag_forth).toString();//获取传递的兑换类型  1兑换券返利 2到店消费 3特殊消费
        // Type "1" opens ExchangeDetailsActivity with the id. Type "2" opens OutreachActivity with
        // the id and iscps. Any other type does nothing.
        if (type.equals("1")) {//兑换券兑换
            Intent intent = new Intent(context, ExchangeDetailsActivity.class);
            intent.putExtra("id", id);
            context.startActivity(intent);
        } else if (type.equals("2")) {//到店消费
            Intent intent_advtype = new Intent(context, OutreachActivity.class);
            intent_advtype.putExtra("id", id);
            intent_advtype.putExtra("iscps", iscps);
            startActivity(intent_advtype);
        } else if (type.equals("3")) {//特殊消费
            //暂时还没有特殊消费记录
        }

    }
}
