/*
 * Shows a paged, searchable list of vouchers fetched over HTTP. onCreate builds the views and
 * wires the listeners, then sends the first GET. Each pull-up and each search calls
 * VoucherVolleyGet, which appends the parsed rows to the shared listItems and rebinds the list.
 * The paging cursor to starts at "0", is replaced by the server's "to" on each success, and is
 * reset together with the list when a search starts. Tapping a row opens VoucherDetailActivity
 * with the id and code read from that row view's tags.
 */
package com.calvolia.bus93.person;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.calvolia.bus93.adapter.VourcherAdapter;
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
 * 消费券列表
 */
public class VoucherActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {


    /**
     * Rows gathered across all pages loaded so far; each map holds the string values id, title,
     * status, code, time and money. Only a search clears it.
     */
    private List<Map<String, Object>> listItems;
    private PullToRefreshListView listView;
    private VourcherAdapter Adapter;
    private ImageButton Btn_back;
    private TextView Tv_title;
    private Button Btn_select;
    private EditText Et_input;

    private final String TAG = VoucherActivity.class.getSimpleName();
    /**
     * Paging cursor sent with every request: "0" asks for the first page, and after each
     * successful response it holds whatever "to" the server returned.
     */
    private String to="0";
    /**
     * Last submitted search text; it starts empty, so the first load is unfiltered.
     */
    private String content = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.voucher);
        // initDialog runs before any request is queued, because every response path dismisses
        // thisDialog.
        initDialog();
        initView();
        initEvent();
        VoucherVolleyGet();
    }

    // 初始化View
    private void initView() {
        // The list must exist before the first response arrives, because the response handler only
        // appends to it.
        listItems = getListItems();
        Et_input = (EditText) findViewById(R.id.input);
        listView = (PullToRefreshListView) findViewById(R.id.listView_voucher);
        Btn_back = (ImageButton) findViewById(R.id.back);
        Tv_title = (TextView) findViewById(R.id.title);
        Tv_title.setText("消费劵");
        Btn_select = (Button) findViewById(R.id.search);
    }

    // 初始化事件
    private void initEvent() {
        Btn_select.setOnClickListener(this);
        Btn_back.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        // Only a pull from the end is enabled, so a pull always loads the next page with the
        // current to and never reloads from the start.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);//只能上拉加载
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                VoucherVolleyGet();
            }
        });
    }

    private void VoucherVolleyGet() {
        // vid and to are joined in as they are, and only content is percent-encoded; a search for
        // "a b" sends content=a%20b.
        String url = "https://api.example/index.php/" + "Voucher/voucherlist?vid=" + vid + "&to=" + to + "&content=" + Uri.encode(content);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "GET请求成功 -> " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("result");
                            // Only result "1001" is read as a page of rows; any other result
                            // leaves listItems and to unchanged and only logs.
                            if (result.equals("1001")) {
                                String data = jsonObject.getString("data");
                                // The cursor moves before the rows are parsed, so if a later row
                                // throws, the rows added before it stay and the next pull asks for
                                // the following page.
                                to = jsonObject.getString("to");
                                JSONArray jsonArray = new JSONArray(data);
                                int length = jsonArray.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject jsonObject_data = (JSONObject) jsonArray.opt(i);
                                    // Each element must carry all six keys; getString throws
                                    // JSONException on a missing key, which ends the loop and
                                    // jumps to the catch.
                                    String id = jsonObject_data.getString("id");
                                    String title = jsonObject_data.getString("title");
                                    String status = jsonObject_data.getString("status");
                                    String code = jsonObject_data.getString("code");
                                    String time = jsonObject_data.getString("time");
                                    String money = jsonObject_data.getString("money");

                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("id", id);
                                    map.put("title", title);
                                    map.put("status", status);
                                    map.put("code", code);
                                    map.put("time", time);
                                    map.put("money", money);
                                    listItems.add(map);
                                }
                            } else {
                                Log.i(TAG, "无优惠卷->");
                            }
                            thisDialog.dismiss();
                            listView.onRefreshComplete();
                        } catch (JSONException e) {
                            Log.i(TAG, "JSON解析失败 ->" + response);
                            e.printStackTrace();
                        }
                        // These steps run whether parsing succeeded or threw, so the dialog closes
                        // and the pull indicator resets in both cases; the adapter is rebuilt over
                        // the whole accumulated list.
                        thisDialog.dismiss();
                        Adapter = new VourcherAdapter(context, listItems);
                        listView.setAdapter(Adapter);
                        listView.onRefreshComplete();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request leaves listItems and to untouched, so the next pull asks for
                // the same page again.
                Log.i(TAG, "GET请求失败 -> " + volleyError.toString());
                thisDialog.dismiss();
                listView.onRefreshComplete();
                ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
            }
        });
        stringRequest.setTag("volleyget");
        mRequestQueue.add(stringRequest);
    }

    /**
     * Returns a new, empty, growable list; rows are added later only by the response handler.
     */
    private List<Map<String, Object>> getListItems() {
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        return listItems;
    }

    // Item点击事件，启动消费券详情页面
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The id and code come from tags set on the tapped row view, not from listItems by
        // position, so the position argument i is not used.
        String id = (String) view.getTag(R.id.tag_first);
        String code = (String) view.getTag(R.id.tag_second);

        Intent intent = new Intent(context, VoucherDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("code", code);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // When ClickFilter.isFastClick() returns true, the click is dropped without any action.
        if (ClickFilter.isFastClick()) {
        } else {
            switch (view.getId()) {
                case R.id.search:
                    // A new search reads the text, empties the list, and refreshes the adapter if
                    // one exists yet, so the old rows disappear at once. It then resets to "0" and
                    // requests the first filtered page.
                    content = Et_input.getText().toString();
                    listItems.clear();
                    if (Adapter != null) {
                        Adapter.notifyDataSetChanged();
                    }
                    to = "0";
                    VoucherVolleyGet();
                    break;
                case R.id.back:
                    this.finish();
                    break;
                default:
                    break;
            }
        }
    }
}
