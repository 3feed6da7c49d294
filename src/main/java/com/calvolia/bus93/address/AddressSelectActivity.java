/*
 * Loads the address list with AddressActivity's parser and passes the rows to showList. Subclasses
 * override showList to bind a different adapter to the same rows. The only click this screen
 * handles itself is back.
 */
package com.calvolia.bus93.address;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.adapter.AddressSelectAdapter;
import com.calvolia.bus93.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 选择收货地址，extra "address_id" 为当前地址；选中的行由AddressSelectAdapter以3700449返回。
 * AddressUseSelectActivity同样读取地址列表，只换showList
 */
public class AddressSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * getClass returns the runtime class, so a subclass logs under its own name.
     */
    private String TAG = getClass().getSimpleName();
    private String address_id;
    private ImageButton Ibtn_back;
    private TextView Tv_title;
    /**
     * Protected so an overriding showList can reach the list view and the rows.
     */
    protected ListView listView;
    protected List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.address_select);
        address_id = getIntent().getStringExtra("address_id");
        Ibtn_back = (ImageButton) findViewById(R.id.back);
        Tv_title = (TextView) findViewById(R.id.title);
        Tv_title.setText("选择收货地址");
        listView = (ListView) findViewById(R.id.listView);
        Ibtn_back.setOnClickListener(this);
        initDialog();
        AddressVolleyGet();
    }

    private void AddressVolleyGet() {
        String url = "https://api.example/index.php/Person/getaddresslist?vid=" + vid;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "GET请求成功 -> " + response);
                try {
                    AddressActivity.readList(response, listItems);
                    // showList runs only when parsing succeeded. On failure the list view gets no
                    // adapter, and only the dialog closes.
                    showList();
                } catch (JSONException e) {
                    Log.i(TAG, "JSON解析失败 -> " + response);
                    e.printStackTrace();
                }
                thisDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(TAG, "GET请求失败 -> " + volleyError.toString());
            }
        });
        request.setTag("volleyget");
        mRequestQueue.add(request);
    }

    protected void showList() {
        // A new adapter is built on each load, over the same listItems.
        listView.setAdapter(new AddressSelectAdapter(this, listItems));
        //定位到当前地址
        for (int i = 0; i < listItems.size(); i++) {
            // equals is called on the row id, which readList always stores as a String, so a null
            // address_id matches nothing. If several rows match, the last one wins.
            if (listItems.get(i).get("id").equals(address_id)) {
                // setSelection scrolls the list so that this row is shown at the top.
                listView.setSelection(i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (!ClickFilter.isFastClick() && v.getId() == R.id.back) {
            finish();
        }
    }
}
