/*
 * A change-password screen: two password fields, a confirm button gated by a length rule, and a
 * POST that sends both fields with the phone number and vid. The phone comes from the "phone"
 * intent extra on first creation and from the saved state after recreation. Text watchers on both
 * fields keep pwdValid and the button background in step, and confirm sends only when pwdValid is
 * 1. On result "1001" the login screen opens and this one finishes; otherwise the server's
 * errortext is shown. The dialog opened before the request is dismissed on every response path.
 */
package com.calvolia.bus93.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.main.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *改密码
 */
public class ChangePassWordActivity extends BaseActivity {

    private String TAG = "ChangePassWordActivity";

    private TextView Tv_title;
    private ImageButton Ibtn_back;
    private Button Btn_confirm;
    private EditText Et_pwd;//密码
    private EditText Et_newpwd;//新密码


    /**
     * Sent as the "phone" parameter; kept in the saved state so it survives recreation.
     */
    private String phone;
    /**
     * pwd and pwd2 are copied from the two fields at click time and read later when Volley calls
     * getParams.
     */
    private String pwd;
    private String pwd2;


    /**
     * 1 when either field has at least 6 characters, else 0; it starts at 0, so confirm only shows
     * a toast until something is typed.
     */
    private int pwdValid = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.phone_changepassword);
        initView();
        initEvent();
        // A recreated activity takes the phone from the bundle written in onSaveInstanceState
        // rather than from the intent.
        if (savedInstanceState != null) {
            phone = savedInstanceState.getString("phone");
        } else {
            initData();
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("phone", phone);
        super.onSaveInstanceState(outState);
    }

    //初始化数据
    private void initData() {
        phone = getIntent().getStringExtra("phone");
    }

    /**
     * 初始化组件
     */
    private void initView() {
        Tv_title = (TextView) findViewById(R.id.title);
        Tv_title.setText("修改密码");
        Ibtn_back = (ImageButton) findViewById(R.id.back);
        Btn_confirm = (Button) findViewById(R.id.confirm);

        Et_pwd = (EditText) findViewById(R.id.password);
        Et_newpwd = (EditText) findViewById(R.id.newpassword);

    }


    /**
     * 监听事件
     */
    private void initEvent() {
        Ibtn_back.setOnClickListener(new backListerner());
        Et_pwd.addTextChangedListener(new pwdListener());
        Et_newpwd.addTextChangedListener(new newpwdListener());
        Btn_confirm.setOnClickListener(new confirmListener());
    }

    /**
     * 点击按键事件
     */
    public class confirmListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // pwdValid is only ever set to 0 or 1, so exactly one of these two branches runs.
            if (pwdValid == 1) {
                pwd = Et_pwd.getText().toString();
                pwd2 = Et_newpwd.getText().toString();
                // The dialog is opened before the request is queued; both the success and error
                // listeners dismiss it.
                initDialog();
                VolleyPost();
            }
            if (pwdValid == 0) {
                ToastTool.showToast(getApplicationContext(), "请输入正确信息");
            }
        }
    }


    /**
     * 点击返回事件
     */
    public class backListerner implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            finish();
        }

    }

    /**
     * 密码栏
     */
    public class pwdListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //任一密码长度不小于6的话
            if (Et_newpwd.length() >= 6 || Et_pwd.length() >= 6) {
                pwdValid = 1;
                Btn_confirm.setBackgroundResource(R.drawable.text_radius);
            }
            //否则按键置灰
            else {
                Btn_confirm.setBackgroundResource(R.drawable.text_radius3);
                pwdValid = 0;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


    /**
     * 新密码栏
     */
    public class newpwdListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //任一密码长度不小于6的话
            if (Et_newpwd.length() >= 6 || Et_pwd.length() >= 6) {
                pwdValid = 1;
                Btn_confirm.setBackgroundResource(R.drawable.text_radius);
            }
            //否则按键置灰
            else {
                Btn_confirm.setBackgroundResource(R.drawable.text_radius3);
                pwdValid = 0;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


    /**
     * 向服务器请求
     */
    private void VolleyPost() {

        String url = "https://app.example/index.php/Account/password_pwdsubmit";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "POST请求成功 -> " + response);
                        try {
                            // A body without a "result" key throws here; the catch only logs it,
                            // but the dismiss after the try still runs.
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("result");
                            // result is compared as the string "1001"; on that code returntext is
                            // shown as a toast.
                            if (result.equals("1001")) {
                                String returntext = jsonObject.getString("returntext");
                                ToastTool.showToast(getApplicationContext(), returntext);
                                // Finishing after starting the login screen means Back does not
                                // return here.
                                Intent intent = new Intent(ChangePassWordActivity.this, LoginPasswordActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                String errortext = jsonObject.getString("errortext");
                                ToastTool.showToast(getApplicationContext(), errortext);
                            }
                        } catch (JSONException e) {
                            Log.i(TAG, "JSON解析失败 -> ");
                            e.printStackTrace();
                        }
                        thisDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP failure dismisses the dialog and shows a generic network
                // toast.
                Log.e(TAG, "POST请求失败 -> " + error.getMessage(), error);
                thisDialog.dismiss();
                ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
            }
        }) {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls this when building the POST body, so the values are the ones
                // captured at the last confirm click.
                Map<String, String> map = new HashMap<String, String>();
                map.put("pwd", pwd);
                map.put("pwd2", pwd2);
                map.put("vid", vid);
                map.put("phone", phone);
                return map;
            }
        };
        // Volley's RequestQueue can cancel every queued request that carries this tag.
        request.setTag("volleypost");
        mRequestQueue.add(request);
    }

}
