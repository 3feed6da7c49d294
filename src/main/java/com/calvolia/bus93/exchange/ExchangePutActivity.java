/*
 * Lets the user post a question about one goods item. The item id comes from the intent or the
 * saved state; the confirm button reads and trims the text, and PutVolleyPost sends it as a form
 * POST together with vid and the id. Only result "1001" counts as success: its returntext is shown
 * and the screen closes; any other result shows errortext and keeps the typed text for another
 * try. The loading dialog is opened just before each send and dismissed in both callbacks.
 */
package com.calvolia.bus93.exchange;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.main.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对商品提问，提交成功后返回（咨询页卡在onResume里重新获取）
 */
public class ExchangePutActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "ExchangePutActivity";
    private TextView Tv_title;
    private ImageButton Ibtn_back;
    private EditText Et_content;
    private Button Btn_confirm;
    private String id;
    /**
     * Trimmed question text, set when confirm is tapped; getParams reads it when the request body
     * is built, so it must be set before PutVolleyPost runs.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exchange_details_put);
        if (savedInstanceState != null) {
            id = savedInstanceState.getString("id");
        } else {
            id = getIntent().getStringExtra("id");
        }
        Tv_title = (TextView) findViewById(R.id.title);
        Tv_title.setText("我要提问");
        Ibtn_back = (ImageButton) findViewById(R.id.back);
        Et_content = (EditText) findViewById(R.id.editText);
        Btn_confirm = (Button) findViewById(R.id.confirm);
        Ibtn_back.setOnClickListener(this);
        Btn_confirm.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("id", id);
        super.onSaveInstanceState(outState);
    }

    private void PutVolleyPost() {
        String url = "https://api.shop.example/index.php/Good/addhelpdata";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "POST请求成功 -> " + response);
                // Dismissed before parsing so a malformed answer cannot leave the dialog open.
                thisDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("result").equals("1001")) {
                        ToastTool.showToast(context, jsonObject.getString("returntext"));
                        finish();
                    } else {
                        ToastTool.showToast(context, jsonObject.getString("errortext"));
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "JSON解析失败 -> " + response);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "POST请求失败 -> " + error.toString());
                thisDialog.dismiss();
            }
        }) {
            // Volley calls this when it builds the form body, so vid, id and content are read at
            // send time, not when the request object is made.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("vid", vid);
                params.put("id", id);
                params.put("content", content);
                return params;
            }
        };
        request.setTag("volleypost");
        mRequestQueue.add(request);
    }

    @Override
    public void onClick(View v) {
        if (!ClickFilter.isFastClick()) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.confirm:
                    content = Et_content.getText().toString().trim();
                    // Input made only of spaces trims to empty and is rejected here without any
                    // request.
                    if (content.length() == 0) {
                        ToastTool.showToast(context, "请输入您的问题");
                    } else {
                        // The dialog is opened only for a real send, matching the dismiss calls in
                        // both callbacks.
                        initDialog();
                        PutVolleyPost();
                    }
                    break;
            }
        }
    }
}
