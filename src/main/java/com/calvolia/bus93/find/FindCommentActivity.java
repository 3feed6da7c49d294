/*
 * Shows a paged list of comments for one item, fetched with Volley from the getcommentlist
 * endpoint. onCreate takes the item id from saved state or the launching intent, creates the empty
 * listItems list and issues the first request. Pulling up past the bottom of the list calls
 * loadmore, which repeats the same request using the cursor `to` returned by the previous
 * response. The success listener appends parsed rows to the shared listItems and either builds the
 * CommentAdapter or notifies it. Both listeners close the progress dialog and the refresh state.
 */
package com.calvolia.bus93.find;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
import com.calvolia.bus93.adapter.CommentAdapter;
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

public class FindCommentActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private String TAG = "FindCommentActivity";

    /**
     * Rows shown by the adapter, each a map with keys id, name, username, logo and time. The
     * adapter holds this same list, so appending to it and calling notifyDataSetChanged is enough
     * to show a new page.
     */
    private List<Map<String, Object>> listItems;
    private PullToRefreshListView listView;
    private CommentAdapter adapter = null;
    /**
     * Replaced with a fresh map for every parsed row, so the initial instance is never added to
     * the list.
     */
    private Map<String, Object> map = new HashMap<String, Object>();

    private TextView Tv_title;
    private ImageButton Ibtn_back;

    private String id;
    /**
     * Paging cursor: "0" asks for the first page, and each data response overwrites it with its
     * own "to" value for the next request.
     */
    private String to = "0";

    /**
     * Stays false for the first load and becomes true on the first pull-up. It decides whether a
     * response rebuilds or notifies the adapter, and whether the no-more-comments toast appears.
     */
    private Boolean load=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.comment);
        initDialog();
        initView();
        initEvent();
        InitImageLoader();
        // After recreation the id comes from the bundle instead of the intent. The list starts
        // empty again and `to` is back at "0", so the first page is fetched anew.
        if (savedInstanceState != null){
            id = savedInstanceState.getString("id");
        }else{
            initData();
        }
        listItems = getListItems();
        CommentVolleyGet();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the id survives recreation; loaded rows and the cursor do not.
        outState.putString("id", id);
        super.onSaveInstanceState(outState);
    }


    private void initView() {
        Tv_title = (TextView)findViewById(R.id.title);
        Tv_title.setText("全部评论");
        Ibtn_back = (ImageButton)findViewById(R.id.back);

        listView = (PullToRefreshListView) findViewById(R.id.listView);

    }

    private void initEvent() {
        Ibtn_back.setOnClickListener(this);

        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new MyOnRefreshListener());
        // PULL_FROM_END fires the refresh listener only when the list is pulled past its bottom,
        // so refresh here means loading the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        initRefreshListView(listView);
    }

    private class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            loadmore();
        }
    }

    /**
     * Volley delivers the response later on the main thread, so load is already true when the
     * listener reads it, even though it is set after the request is queued.
     */
    private void loadmore() {
        CommentVolleyGet();
        load=true;
    }


    private void initData(){
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
    }


    /**
     * Always returns a new empty list; rows arrive only through the response listener.
     */
    private List<Map<String, Object>> getListItems() {
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

        return listItems;
    }


    private void CommentVolleyGet() {
        String url =  "https://api.example/index.php/Advert/getcommentlist?aid="+id+"&to="+to;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "GET请求成功-->" + response.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String isnull = jsonObject.getString("isnull");
                            // "2" means no rows came back. The dialog is dismissed, but the
                            // refresh spinner is ended and the toast shown only for a pull-up. On
                            // a first load no adapter is set.
                            if (isnull.equals("2")){
                                thisDialog.dismiss();
                                if(load){
                                    listView.onRefreshComplete();
                                    ToastTool.showToast(context,"没有更多评论了");
                                }
                            }
                            else if (isnull.equals("1") ){
                                String data=jsonObject.getString("data");
                                JSONArray jsonArray = new JSONArray(data);
                                for (int i=0;i<jsonArray.length();i++){
                                    // Read once per row but holds the same value each time; an
                                    // empty data array leaves the cursor unchanged.
                                    to = jsonObject.getString("to");
                                    JSONObject jsonObject_data = (JSONObject) jsonArray.opt(i);
                                    String username = jsonObject_data.getString("username");
                                    String name = jsonObject_data.getString("name");
                                    // This local id shadows the field, so the field id used in the
                                    // URL is not changed by parsing.
                                    String id = jsonObject_data.getString("vid");
                                    String logo = jsonObject_data.getString("logo");
                                    String time = jsonObject_data.getString("time");

                                    map = new HashMap<String, Object>();
                                    map.put("id",id);
                                    map.put("name",name);
                                    map.put("username",username);
                                    map.put("logo",logo);
                                    map.put("time",time);
                                    listItems.add(map);
                                }
                                // Example: the first page of 10 rows builds the adapter. A pull-up
                                // returning 5 more appends them (15 rows) and only notifies it.
                                if(load && adapter != null){
                                    adapter.notifyDataSetChanged();
                                }
                                else{
                                    adapter = new CommentAdapter(context, listItems);
                                    listView.setAdapter(adapter);
                                }
                                thisDialog.dismiss();
                                listView.onRefreshComplete();
                            }
                        }catch (JSONException e){
                            Log.i(TAG,"JSON解析失败" + response.toString());
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG,"GET请求失败-->" +error.toString());
                thisDialog.dismiss();
                listView.onRefreshComplete();
            }
        });

        //设置TAG
        stringRequest.setTag("volleyget");
        //把请求加入到请求队列中
        mRequestQueue.add(stringRequest);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View view) {
        // ClickFilter drops taps that follow too quickly, so a double tap cannot run finish twice.
        if (!ClickFilter.isFastClick()){
            switch (view.getId()){
                case R.id.back:
                    finish();
                    break;
            }
        }
    }
}
