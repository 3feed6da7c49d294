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
import com.calvolia.bus93.adapter.AddressUseSelectAdapter;
import com.calvolia.bus93.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 为抢到的实物奖品选择收货地址，extra "id" 为奖品ID；AddressUseSelectAdapter提交person/addentitydata
 */
public class AddressUseSelectActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "AddressUseSelectActivity";
    private String useid;
    private ImageButton Ibtn_back;
    private TextView Tv_title;
    private ListView listView;
    private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.address_select);
        useid = getIntent().getStringExtra("id");
        Ibtn_back = (ImageButton) findViewById(R.id.back);
        Tv_title = (TextView) findViewById(R.id.title);
        Tv_title.setText("选择收货地址");
        listView = (ListView) findViewById(R.id.listView);
        Ibtn_back.setOnClickListener(this);
        initDialog();
        AddressVolleyGet();
    }

    private void AddressVolleyGet() {
        String url = "http://api.example/index.php/Person/getaddresslist?vid=" + vid;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "GET请求成功 -> " + response);
                try {
                    AddressActivity.readList(response, listItems);
                    for (Map<String, Object> map : listItems) {
                        map.put("useid", useid);
                    }
                    listView.setAdapter(new AddressUseSelectAdapter(AddressUseSelectActivity.this, listItems));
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

    @Override
    public void onClick(View v) {
        if (!ClickFilter.isFastClick() && v.getId() == R.id.back) {
            finish();
        }
    }
}
