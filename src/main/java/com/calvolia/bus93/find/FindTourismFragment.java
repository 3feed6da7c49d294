/*
 * Shows a pull-to-refresh list of entries with classid 3, fetched over Volley for the current
 * city, and opens OutreachActivity for a tapped row. onActivityCreated wires the list, reads the
 * city and sends the first request. Pull-down calls update, which resets the cursor and replaces
 * the rows; pull-up calls loadmore, which keeps the cursor and appends. Both go through
 * LocalVolleyGet, whose response handler reads the load flag to choose between rebuilding the
 * adapter and notifying the existing one.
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
 * 旅游推广
 */
public class FindTourismFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private PullToRefreshListView listView_tourism;
    private String TAG = "FindTourismFragment";
    private String city;

    /**
     * Stays null until the first replace-mode response builds it; the append branch checks for
     * null, so a pull-up that finishes before any adapter exists builds one instead.
     */
    private FindFragmentAdapter adapter = null;

    /**
     * Only a holder: it is replaced by a fresh map for each parsed item, and listItems keeps the
     * references.
     */
    private Map<String, Object> map = new HashMap<String, Object>();
    private List<Map<String, Object>> listItems;
    /**
     * update resets this to "0" before a fresh fetch, and each response with data overwrites it
     * with the server's to value; for example, a returned "20" makes the next pull-up send &to=20.
     */
    private String to = "0";//分页标记,由服务器返回
    /**
     * Set by loadmore and cleared by update; the first request runs with false, so the first
     * response always builds the adapter.
     */
    private Boolean load = false;//是否点击了加载更多

    /**
     * 用来初始化UI的代码放在这里
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.find_fragment_tourism, null);
        return view;
    }

    /**
     * Runs after onCreateView, so the fragment's layout is already in the activity hierarchy that
     * initView searches. Listeners need listView_tourism from initView, and the request needs city
     * and listItems from initData.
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

        listView_tourism = (PullToRefreshListView) getActivity().findViewById(R.id.listView_tourism);
        // BOTH enables the header pull and the footer pull; MyOnRefreshListener tells them apart.
        listView_tourism.setMode(PullToRefreshBase.Mode.BOTH);//设置上拉和下拉刷新
        //初始化布局
        initRefreshListView(listView_tourism);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {

        listView_tourism.setOnRefreshListener(new MyOnRefreshListener());
        listView_tourism.setOnItemClickListener(this);
    }

    private void initData() {

        city = MyDate.getCity();
        listItems = getListItems();
    }

    /**
     * 初始化listView的数据
     */
    private List<Map<String, Object>> getListItems() {

        // Starts empty; rows arrive only through the Volley response handler.
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        return listItems;
    }

    /**
     * 下拉刷新
     */
    private void update() {
        // Clearing the flag and resetting to makes the next response replace every row with the
        // first page.
        load = false;
        to = "0";
        LocalVolleyGet();
    }

    /**
     * 上拉加载更多
     */
    private void loadmore() {
        // to keeps the last server value, so the request asks for the following page.
        load = true;
        LocalVolleyGet();
    }

    /**
     * 旅游 volley请求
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
        String uri = "https://api.example/index.php/Advert/getclassadv?city=" + city_utf8 + "&to=" + to + "&classid=3&vid=" + vid;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, uri,
                new Response.Listener<String>() {
                    // Volley delivers responses on the main thread, so touching listItems and the
                    // list view here is allowed.
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "GET请求成功-->" + response);

                        // In replace mode the old rows are dropped before parsing, so a failed
                        // parse or an empty answer leaves the list empty.
                        if (!load) {
                            listItems.clear();
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String isnull = jsonObject.getString("isadvnull");

                            // When isadvnull is "2", nothing is parsed and to is not updated; only
                            // a pull-up shows the toast.
                            if (isnull.equals("2")) {
                                if (load) {
                                    listView_tourism.onRefreshComplete();
                                    ToastTool.showToast(context, "没有更多广告了");
                                }
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("advdata");
                                // Updated before the items are read, so a JSONException on a later
                                // item keeps the new cursor and the rows added so far.
                                to = jsonObject.getString("to");//更新to

                                //解析JSONArray
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each element goes into its own newly created map; reusing
                                    // one map would make every row show the last item. A missing
                                    // key throws and ends the loop.
                                    JSONObject jsonObjectSon = (JSONObject) jsonArray.opt(i);
                                    String id = jsonObjectSon.getString("id");//广告id
                                    String m_show_pic = jsonObjectSon.getString("m_show_pic");//图片
                                    String price = jsonObjectSon.getString("price");//价格
                                    String etime = jsonObjectSon.getString("etime");//有效期
                                    String classname = jsonObjectSon.getString("classname");
                                    String adv_title = jsonObjectSon.getString("adv_title");
                                    String address = jsonObjectSon.getString("address");
                                    String iscps = jsonObjectSon.getString("iscps");

                                    //放入map
                                    map = new HashMap<String, Object>();
                                    map.put("id", id);//广告id
                                    map.put("adv_title", adv_title);//标题
                                    map.put("etime", etime);//有效期
                                    map.put("price", price);//价格
                                    map.put("iscps", iscps);
                                    map.put("address", address);//地址
                                    map.put("classname", classname);//广告分类名
                                    map.put("m_show_pic", m_show_pic);//图片
                                    //放入List
                                    listItems.add(map);
                                }
                            }

                        } catch (JSONException e) {
                            Log.i(TAG, "JSON解析失败" + response);
                            e.printStackTrace();
                        }

                        // Append mode only notifies the existing adapter; every other case,
                        // including the first load and a parse failure, builds a new adapter over
                        // the same listItems.
                        if (load && adapter != null) {//上拉加载刷新
                            adapter.notifyDataSetChanged();
                        } else {//下拉刷新
                            Log.i(TAG, "onRefreshComplete");
                            listView_tourism.onRefreshComplete();

                            adapter = new FindFragmentAdapter(context, listItems);
                            listView_tourism.setAdapter(adapter);
                        }

                        // Runs on every success path, so the indicator also stops in append mode,
                        // where the branch above does not stop it.
                        listView_tourism.onRefreshComplete();
                    }
                }, new Response.ErrorListener() {

            // On a network or HTTP failure, listItems, to and load stay unchanged; only the
            // refresh indicator is stopped.
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.i(TAG, "GET请求失败-->" + arg0.toString());
                listView_tourism.onRefreshComplete();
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
            if (listView_tourism.isHeaderShown()) {//下拉刷新
                update();
            } else if (listView_tourism.isFooterShown()) {//上拉加载更多
                loadmore();
            }

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The id and iscps come from tags on the clicked row view, not from listItems by position,
        // so they are whatever the adapter stored there.
        String itemID = (String) view.getTag(R.id.tag_first);
        String iscps = (String) view.getTag(R.id.tag_second);

        Intent intent = new Intent(context, OutreachActivity.class);
        intent.putExtra("id", itemID);
        intent.putExtra("iscps", iscps);
        startActivity(intent);

    }

}
