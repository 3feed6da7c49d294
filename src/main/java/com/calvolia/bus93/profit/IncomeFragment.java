/*
 * Shows a paged list of income records from the Wallet paymentslist endpoint in a pull-to-refresh
 * list. The first request fires from onActivityCreated. After that, a pull-down restarts from
 * cursor "0" and a pull-up continues from the last cursor; both run through IncomeVolleyGet. The
 * response listener reads the load flag to choose between clearing the rows with a fresh adapter
 * or appending with a notify, and it stores the next cursor in to. A row tap routes by the advtype
 * tag to the special-offer or outreach screen.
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
import com.calvolia.bus93.adapter.IncomeAdapter;
import com.calvolia.bus93.find.OutreachActivity;
import com.calvolia.bus93.main.BaseFragment;
import com.calvolia.bus93.special.SpecialContextActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//收入明细
public class IncomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private String TAG = "IncomeFragment";
    private PullToRefreshListView listView;
    private List<Map<String, Object>> listItems;
    private RelativeLayout Rlty_empty;//暂无更多收入记录
    private IncomeAdapter adapter = null;
    /**
     * Replaced by a new map for every row, so the entries in listItems never alias each other.
     */
    private Map<String, Object> map = new HashMap<String, Object>();
    /**
     * Paging cursor. "0" requests the newest records; each non-empty reply replaces it with the
     * server's to.
     */
    private String to = "0";//上次请求的最后一条记录的id
    /**
     * Only meaningful to the response listener. loadmore sets it true after the request is queued.
     */
    private Boolean load = false;//true为上拉执行 false为下拉执行

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.income, container, false);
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
        // Runs with load false and to "0", so it fills an empty list and installs the first
        // adapter.
        IncomeVolleyGet();
    }

    private void initView() {
        Rlty_empty = (RelativeLayout) getActivity().findViewById(R.id.mainempty_income);
        listItems = getListItems();
        listView = (PullToRefreshListView) getActivity().findViewById(R.id.income_listview);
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
            // The header showing means a pull-down and the footer showing means a pull-up. If
            // neither shows, no request is sent.
            if (listView.isHeaderShown()) {
                //下拉更新
                update();
            } else if (listView.isFooterShown()) {
                //上拉加载更多
                loadmore();
            }
        }
    }

    private void update() {//重置to为0 重新获取最新数据
        // Set before IncomeVolleyGet builds its URL, so the reply is the first page and replaces
        // the current rows.
        to = "0";
        IncomeVolleyGet();
    }

    private void loadmore() {//上拉加载更多
        IncomeVolleyGet();
        // Order matters: IncomeVolleyGet sets load to false before queuing. Setting true
        // afterwards means the reply, delivered later on the main thread, is appended.
        load = true;
    }

    private List<Map<String, Object>> getListItems() {
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        return listItems;
    }

    private void IncomeVolleyGet() {
        // For example, to is "0" at start. After a reply with to 52, the next pull-up requests
        // to=52.
        String url = "https://api.example/index.php/Wallet/paymentslist?vid=" + vid + "&to=" + to;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "GET请求成功 -> " + response);
                // Rows are dropped and the adapter notified before parsing, so even an empty or
                // failed parse leaves no stale rows on screen.
                if (!load) {
                    listItems.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String isnull = jsonObject.getString("isnull");
                    // isnull "2" is an empty page. On a pull-up it only shows a toast; on a first
                    // load or refresh it reveals the empty-state layout over the now-empty list.
                    if (isnull.equals("2")) {//空数据
                        if (load) {
                            listView.onRefreshComplete();
                            ToastTool.showToast(context, "没有更多收入记录了");
                        } else {
                            Rlty_empty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // iscps and ident are optional and stay "0" when a row lacks them.
                            String iscps = "0";
                            String ident = "0";
                            // Read from the top-level object on every pass, so it ends as the same
                            // value. With an empty data array the loop never runs and to keeps its
                            // previous value.
                            to = jsonObject.getString("to");//获取服务器最后一条记录的id
                            JSONObject jsonObjectSon = (JSONObject) jsonArray.opt(i);
                            String pic = jsonObjectSon.getString("pic");
                            String title = jsonObjectSon.getString("title");
                            String advtype = jsonObjectSon.getString("advtype");
                            String aid = jsonObjectSon.getString("aid");
                            String profits = jsonObjectSon.getString("profits");
                            String riqi = jsonObjectSon.getString("riqi");
                            String week = jsonObjectSon.getString("week");
                            if (jsonObjectSon.has("iscps")) {
                                iscps = jsonObjectSon.getString("iscps");
                                Log.i(TAG, iscps);
                            }
                            if (jsonObjectSon.has("ident")) {
                                ident = jsonObjectSon.getString("ident");
                            }
                            map = new HashMap<String, Object>();
                            map.put("advtype", advtype);
                            map.put("title", title);
                            map.put("aid", aid);
                            map.put("riqi", riqi);
                            map.put("pic", pic);
                            map.put("week", week);
                            map.put("iscps", iscps);
                            map.put("profits", profits);
                            map.put("ident", ident);
                            listItems.add(map);
                        }
                        // Any non-empty page hides an empty-state layout left by an earlier empty
                        // refresh.
                        Rlty_empty.setVisibility(View.GONE);
                    }
                    // An appending reply reuses the adapter that already wraps listItems.
                    // Otherwise, including the empty case, a new IncomeAdapter is set.
                    if (load && adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new IncomeAdapter(context, listItems);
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
                // A network failure keeps the rows and cursor unchanged and only closes the dialog
                // and refresh indicator.
                Log.i(TAG, "GET请求失败 -> " + volleyError.toString());
                thisDialog.dismiss();
                listView.onRefreshComplete();
            }
        });
        // Runs before any reply arrives, so the request counts as a reload unless the caller sets
        // load after this call.
        load = false;
        request.setTag("volleyget");
        mRequestQueue.add(request);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View convertView, int position, long arg3) {
        // All four values come from row-view tags cast to String, not from listItems.
        String advtype = (String) convertView.getTag(R.id.tag_first);//获取传递的类型
        String itemID = (String) convertView.getTag(R.id.tag_second);//获取传递的投放记录
        String thisiscps = (String) convertView.getTag(R.id.tag_third);//获取传递的iscps
        String ident = (String) convertView.getTag(R.id.tag_forth);//传递的ident

        // advtype "2" opens SpecialContextActivity with ident and id. "1" opens OutreachActivity
        // with id and iscps. Other values are ignored.
        if (advtype.equals("2")) {//2 特约
            Intent intent = new Intent(context, SpecialContextActivity.class);
            intent.putExtra("ident", ident);
            intent.putExtra("id", itemID);
            startActivity(intent);
        } else if (advtype.equals("1")) {//到店
            Intent intent_advtype = new Intent(context, OutreachActivity.class);
            intent_advtype.putExtra("id", itemID);
            intent_advtype.putExtra("iscps", thisiscps);
            startActivity(intent_advtype);
        }
    }
}
