/*
 * Manages the saved addresses. On create it loads the list into listItems, which the adapter
 * shares by reference, so every reload only needs notifyDataSetChanged. Delete and set-default
 * both post the address id and reload the whole list once a response arrives. Returning from the
 * add screen with request code 0 also reloads. readList is package-visible so the select screens
 * parse the same response the same way.
 */
package com.calvolia.bus93.address;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.adapter.AddressAdapter;
import com.calvolia.bus93.main.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址管理
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "AddressActivity";
    private ImageButton Ibtn_back;
    private TextView Tv_title;
    private RelativeLayout Rlty_add;
    private ListView listView;
    /**
     * Created once and handed to the adapter. readList refills it in place, so the adapter's
     * reference stays valid.
     */
    private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
    private AddressAdapter addressAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.address);
        Ibtn_back = (ImageButton) findViewById(R.id.back);
        Tv_title = (TextView) findViewById(R.id.title);
        Tv_title.setText("收货地址");
        Rlty_add = (RelativeLayout) findViewById(R.id.rlty_add_address);
        listView = (ListView) findViewById(R.id.listView_address);
        addressAdapter = new AddressAdapter(this, listItems);
        listView.setAdapter(addressAdapter);
        Ibtn_back.setOnClickListener(this);
        Rlty_add.setOnClickListener(this);
        // Called before the first request, whose response handler dismisses thisDialog.
        initDialog();
        AddressVolleyGet();
    }

    /** 把地址列表的返回数据读入listItems */
    static void readList(String response, List<Map<String, Object>> listItems) throws JSONException {
        // A response without a "data" array throws here, before the clear, so the old rows stay in
        // place.
        JSONArray jsonArray = new JSONObject(response).getJSONArray("data");
        listItems.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            Map<String, Object> map = new HashMap<String, Object>();
            // Each field is read with getString, so a missing field throws partway through and
            // keeps the rows parsed so far. For example, if the third item lacks "tel", the list
            // is left with two rows.
            map.put("id", item.getString("id"));
            map.put("name", item.getString("name"));
            map.put("tel", item.getString("tel"));
            map.put("address", item.getString("address"));
            // isdefault is kept as the server's string; the edit screen treats "2" as the default.
            map.put("isdefault", item.getString("isdefault"));
            listItems.add(map);
        }
    }

    private void AddressVolleyGet() {
        String url = "https://api.example/index.php/Person/getaddresslist?vid=" + vid;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "GET请求成功 -> " + response);
                try {
                    readList(response, listItems);
                } catch (JSONException e) {
                    Log.i(TAG, "JSON解析失败 -> " + response);
                    e.printStackTrace();
                }
                // Runs even when parsing failed, so the list redraws with whatever readList left
                // and the dialog still closes.
                addressAdapter.notifyDataSetChanged();
                thisDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error only a log line is written, so the list keeps its previous
                // rows.
                Log.i(TAG, "GET请求失败 -> " + volleyError.toString());
            }
        });
        // The shared tag lets Volley's cancelAll(tag) drop every request of this screen at once;
        // all requests here use it.
        request.setTag("volleyget");
        mRequestQueue.add(request);
    }

    /** 删除地址（AddressAdapter已从列表中移除该行） */
    public void delete(String id) {
        // Redraws right away, before the server answers. The reload that follows the post then
        // makes the list match the server again.
        addressAdapter.notifyDataSetChanged();
        AddressVolleyPost("Person/deladdressdata", id);
    }

    /** 设为默认地址 */
    public void setDefault(String id) {
        AddressVolleyPost("Person/setdefaultaddress", id);
    }

    private void AddressVolleyPost(String path, final String id) {
        String url = "https://api.example/index.php/" + path;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "POST请求成功 -> " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only "1001" counts as success. Any other result shows the server's error
                    // text, and a response without "errortext" throws into the catch below.
                    if (!jsonObject.getString("result").equals("1001")) {
                        ToastTool.showToast(getApplicationContext(), jsonObject.getString("errortext"));
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "JSON解析失败 -> " + response);
                    e.printStackTrace();
                }
                // Reloads after every response, whether or not it parsed or succeeded. So a delete
                // the server refused brings the row back.
                AddressVolleyGet();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure does not reload, so a row the adapter already removed stays
                // hidden until the next load.
                Log.e(TAG, "POST请求失败 -> " + error.getMessage(), error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so vid is read at that moment;
                // id is the final argument captured at the call.
                Map<String, String> map = new HashMap<String, String>();
                map.put("vid", vid);
                map.put("id", id);
                return map;
            }
        };
        request.setTag("volleyget");
        mRequestQueue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0, the add screen, triggers a reload. resultCode is not checked, so
        // backing out of the add screen also reloads.
        if (requestCode == 0) {
            AddressVolleyGet();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks within ClickFilter's window are dropped, so a double tap does not open two edit
        // screens.
        if (!ClickFilter.isFastClick()) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.rlty_add_address:
                    // No "id" extra is passed, so AddressEditActivity opens in add mode.
                    Intent intent = new Intent(context, AddressEditActivity.class);
                    startActivityForResult(intent, 0);
                    break;
            }
        }
    }
}
