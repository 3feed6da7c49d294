/*
 * Lets the user edit their nickname and send it to the server. The current name comes in through
 * the "name" intent extra and fills the text field. When confirm is pressed, the field's text is
 * copied into username and posted with the inherited vid through the inherited mRequestQueue. A
 * "result" of "1001" shows a success toast, returns result code 4 to the caller and closes the
 * screen. Any other result leaves the screen open with no message, while JSON or network failures
 * show a network-check toast.
 */
package com.calvolia.bus93.person;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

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

public class ChangeNameActivity extends BaseActivity implements View.OnClickListener {

    private String TAG = "ChangeNameActivity";

    /**
     * Starts as the incoming name, then is overwritten with the edited text just before posting,
     * so getParams sends the edited value.
     */
    private String username;//昵称

    private Button Btn_confirm;//确认按钮
    private ImageButton IBtn_back;//返回

    private EditText Et_nickname;//昵称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws, so this order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_name);
        Intent intent = getIntent();
        // getStringExtra returns null when the caller did not put a "name" extra.
        username = intent.getStringExtra("name");
        initView();
        initEvent();
    }

    private void initView() {
        Et_nickname = (EditText) findViewById(R.id.nickname);
        Et_nickname.setText(username);
        Btn_confirm = (Button) findViewById(R.id.confirm);
        IBtn_back = (ImageButton) findViewById(R.id.back);
    }

    private void initEvent() {
        Et_nickname.setOnClickListener(this);
        Btn_confirm.setOnClickListener(this);
        IBtn_back.setOnClickListener(this);
    }

    private void ChangeNameVolleyPost() {
        String url = "https://api.example/index.php/Person/editusername";
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "POST请求成功 -> " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("result");
                            // Only "1001" counts as success; any other value that parses is
                            // ignored silently.
                            if (result.equals("1001")) {
                                ToastTool.showToast(getApplicationContext(),"昵称修改成功");
                                // Result code 4 is what the calling activity receives in
                                // onActivityResult after a successful rename.
                                setResult(4);
                                finish();
                            }
                        } catch (JSONException e) {
                            Log.i(TAG, "JSON解析失败 -> ");
                            ToastTool.showToast(getApplicationContext(),"请检查您的网络状况");
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "POST请求失败 -> " + error.getMessage(), error);
                ToastTool.showToast(getApplicationContext(),"请检查您的网络状况");
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("vid", vid);
                map.put("username", username);
                return map;
            }
        };
        // Requests tagged "volleyget" can be dropped together with RequestQueue.cancelAll on the
        // same tag.
        stringRequest.setTag("volleyget");
        mRequestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        // Clicks for which ClickFilter.isFastClick() returns true are ignored, so a quick double
        // tap on confirm sends only one request.
        if (!ClickFilter.isFastClick()) {
            switch (v.getId()) {
                case R.id.confirm:
                    // Only an empty field is rejected; a name made only of spaces still gets
                    // posted.
                    if (Et_nickname.getText().length() != 0) {
                        username = Et_nickname.getText().toString();
                        ChangeNameVolleyPost();
                    }else ToastTool.showToast(getApplicationContext(),"请输入您的昵称");
                    break;
                case R.id.back:
                    finish();
                    break;
            }
        }
    }
}
