/*
 * Shows a pull-to-refresh list of entries with classid 2, fetched over Volley for the current
 * city, and opens OutreachActivity for a tapped row. Pull-down resets the to cursor and replaces
 * the rows; pull-up keeps the cursor and appends, with useload telling the shared response handler
 * which mode it is in. In replace mode the list is emptied and the adapter notified before
 * parsing. The adapter update and the stop of the indicator run only after a full parse, with a
 * separate stop in the catch. A network failure also shows a toast.
 */
package com.calvolia.bus93.find;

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
import com.calvolia.bus93.Tool.MyDate;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.adapter.FindFragmentAdapter;
import com.calvolia.bus93.main.BaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实用优惠
 */
public class FindUseFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private PullToRefreshListView listView_use;

    private String TAG = "FindUseFragment";
    private String city;

    /**
     * Null until the first replace-mode response that parses cleanly; a pull-up before then
     * rebuilds instead of notifying.
     */
    private FindFragmentAdapter adapter = null;

    /**
     * Replaced by a fresh map for each parsed item; listItems holds the references.
     */
    private Map<String, Object> map = new HashMap<String, Object>();
    private List<Map<String, Object>> listItems;
    /**
     * update resets this to "0", and each response with data overwrites it; for example, a
     * returned "20" makes the next pull-up send &to=20.
     */
    private String to = "0";//分页标记,由服务器返回
    /**
     * Set by loadmore, cleared by update; the initial request runs with false.
     */
    private Boolean useload = false;//是否点击了加载更多

    /**
     * 用来初始化UI的代码放在这里
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.find_fragment_use, null);
        return view;
    }

    /**
     * Runs after onCreateView, so initView can find listView_use in the activity. initData must
     * run before LocalVolleyGet, because the request reads city and the response fills listItems.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();//初始化UI
        initEvent();//初始化事件
        initData();
        LocalVolleyGet();//volley网络请求
    }

    /**
     * 初始化UI
     */
    private void initView() {

        listView_use = (PullToRefreshListView) getActivity().findViewById(R.id.listView_use);
        // BOTH enables pulls from the header and the footer; MyOnRefreshListener routes each to
        // update or loadmore.
        listView_use.setMode(PullToRefreshBase.Mode.BOTH);//设置上拉和下拉刷新

        //初始化布局
        initRefreshListView(listView_use);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {

        listView_use.setOnRefreshListener(new MyOnRefreshListener());
        listView_use.setOnItemClickListener(this);
    }

    private void initData() {

        city = MyDate.getCity();
        listItems = getListItems();
    }

    /**
     * 初始化listView的数据
     */
    private List<Map<String, Object>> getListItems() {

        // Starts empty; only the response handler adds rows.
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        return listItems;
    }

    /**
     * 下拉刷新
     */
    private void update() {
        // With the flag cleared and to reset, the next response clears listItems and rebuilds from
        // the first page.
        useload = false;
        to = "0";
        LocalVolleyGet();
    }

    /**
     * 上拉加载更多
     */
    private void loadmore() {
        // to is kept, so the request continues after the last page received.
        useload = true;
        LocalVolleyGet();
    }

    /**
     * 实用 volley请求
     */
    private void LocalVolleyGet() {

        String city_utf8 = null;
        try {
            city_utf8 = URLEncoder.encode(city, "UTF-8");// city转码
            Log.e(TAG, city);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // URL-encoding keeps non-ASCII city names valid in the query; vid, context and
        // mRequestQueue are inherited.
        String uri = "https://api.example/index.php/Advert/getclassadv?city=" + city_utf8 + "&to=" + to + "&classid=2&vid=" + vid;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, uri,
                new Response.Listener<String>() {
                    // Volley delivers this on the main thread, so the list and its adapter can be
                    // changed here directly.
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "GET请求成功-->" + response);

                        // In replace mode the old rows go before parsing, so a failed parse or an
                        // empty answer leaves nothing from the previous fetch.
                        if (!useload) {
                            listItems.clear();
                            // Tells the current adapter right away that listItems was emptied; on
                            // a parse failure this is the only adapter update, leaving an empty
                            // list on screen.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String isnull = jsonObject.getString("isadvnull");

                            // When isadvnull is "2", nothing is parsed and to stays as it was;
                            // only a pull-up shows the toast.
                            if (isnull.equals("2")) {
                                if (useload) {
                                    listView_use.onRefreshComplete();
                                    ToastTool.showToast(context, "没有更多广告了");
                                }
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("advdata");
                                // Updated before the items are read, so a failure on a later item
                                // still leaves the new cursor.
                                to = jsonObject.getString("to");//更新to

                                //解析JSONArray
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each item gets its own new map below, so rows do not share
                                    // one object; any missing key throws and jumps to the catch,
                                    // skipping the adapter update.
                                    JSONObject jsonObjectSon = (JSONObject) jsonArray.opt(i);
                                    String id = jsonObjectSon.getString("id");//广告id
                                    String m_show_pic = jsonObjectSon.getString("m_show_pic");//图片
                                    String price = jsonObjectSon.getString("price");//价格
                                    String etime = jsonObjectSon.getString("etime");//有效期
                                    String adv_title = jsonObjectSon.getString("adv_title");
                                    String classname = jsonObjectSon.getString("classname");
                                    String address = jsonObjectSon.getString("address");
                                    String iscps = jsonObjectSon.getString("iscps");

                                    //放入map
                                    map = new HashMap<String, Object>();
                                    map.put("id", id);//广告id
                                    map.put("adv_title", adv_title);//标题
                                    map.put("etime", etime);//有效期
                                    map.put("price", price);//价格
                                    map.put("address", address);//地址
                                    map.put("iscps", iscps);
                                    map.put("classname", classname);//广告分类名
                                    map.put("m_show_pic", m_show_pic);//图片
                                    //放入List
                                    listItems.add(map);
                                }
                            }

                            // Append mode only notifies; otherwise, including the first load, a
                            // new adapter is built over the same listItems.
                            if (useload && adapter != null) {//上拉加载刷新
                                adapter.notifyDataSetChanged();
                            } else {//下拉刷新
                                Log.i(TAG, "onRefreshComplete");
                                listView_use.onRefreshComplete();

                                adapter = new FindFragmentAdapter(context, listItems);
                                listView_use.setAdapter(adapter);
                            }
                            // Stops the indicator on every path that parsed cleanly, including
                            // append mode, which the branch above does not stop.
                            listView_use.onRefreshComplete();
                        } catch (JSONException e) {
                            Log.i(TAG, "JSON解析失败" + response);
                            e.printStackTrace();
                            // Needed because the stop calls above sit inside the try and are
                            // skipped when parsing fails.
                            listView_use.onRefreshComplete();
                        }

                    }
                }, new Response.ErrorListener() {

            // On a network or HTTP failure, listItems, to and useload stay as they were.
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.i(TAG, "GET请求失败-->" + arg0.toString());
                listView_use.onRefreshComplete();
                // Unlike the parse-failure path, a network failure also tells the user.
                ToastTool.showToast(context, "请检查您的网络状况");
            }
        });
        // 设置标签
        stringRequest.setTag("volleyget");
        // add到消息队列中
        mRequestQueue.add(stringRequest);
    }

    private class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {

            // The header means pull-down and the footer means pull-up; if neither is shown, no
            // request is sent.
            if (listView_use.isHeaderShown()) {//下拉刷新
                update();
            } else if (listView_use.isFooterShown()) {//上拉加载更多
                loadmore();
            }

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The values are read from tags on the clicked row view rather than from listItems by
        // position, so they are whatever the adapter stored on that view.
        String itemID = (String) view.getTag(R.id.tag_first);
        String iscps = (String) view.getTag(R.id.tag_second);

        Intent intent = new Intent(context, OutreachActivity.class);
        intent.putExtra("id", itemID);
        intent.putExtra("iscps", iscps);
        startActivity(intent);

    }

}
