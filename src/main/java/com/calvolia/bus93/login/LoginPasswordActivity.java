/*
 * Signs a user in with phone number and password, or hands off to a QQ, WeChat or Weibo sign-in
 * when that app is installed; it also links to the forgotten-password screen. One onClick routes
 * every tappable view by id. Two text watchers keep the confirm button's background in step with
 * whether both fields look complete. A password login posts phone and pwd, and a 1001 reply saves
 * the returned vid through SharedPreference and opens MainActivity. thisDialog is shown while any
 * sign-in is under way and is closed by the reply callbacks or by onStop.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.dorrobex.A6984896363788.wxapi.WXLoginHelper;
import com.calvolia.bus93.Tool.AvilibleTool;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.SharedPreference;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.main.BaseActivity;
import com.calvolia.bus93.main.MainActivity;
import com.calvolia.bus93.txapi.TXLoginActivity;
import com.calvolia.bus93.wbapi.WBLoginActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPasswordActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "LoginPasswordActivity";

    private EditText Et_phonenumber;
    private EditText Et_password;

    private Button Btn_confirm;

    private LinearLayout Llty_weixin;
    private LinearLayout Llty_weibo;
    private LinearLayout Llty_qq;

    private ImageButton Ibtn_back;

    private TextView Tv_title;
    private TextView Tv_forget;

    /**
     * Copied from the fields on confirm; getParams reads these when Volley builds the request
     * body.
     */
    private String phone;
    private String pwd;

    /**
     * Overwritten by every third-party click and only read inside that same click.
     */
    private boolean clientInstalled;

    /**
     * One helper is created with the activity and reused for every WeChat sign-in tap.
     */
    private WXLoginHelper thirdLoginHelper = new WXLoginHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login_password);
        // Built and hidden at once so it stays out of sight until a request or hand-off begins.
        initDialog();
        thisDialog.dismiss();
        initView();
        initEvent();

    }

    private void initView() {
        Tv_title = (TextView) findViewById(R.id.title);
        Tv_title.setText("使用密码登入");
        Ibtn_back = (ImageButton) findViewById(R.id.back);
        Btn_confirm = (Button) findViewById(R.id.confirm);
        Tv_forget = (TextView) findViewById(R.id.forget);

        Et_phonenumber = (EditText) findViewById(R.id.phonenumeber);
        Et_password = (EditText) findViewById(R.id.password);

        Llty_weixin = (LinearLayout) findViewById(R.id.weixin);
        Llty_weibo = (LinearLayout) findViewById(R.id.weibo);
        Llty_qq = (LinearLayout) findViewById(R.id.qq);
    }

    private void initEvent() {
        Ibtn_back.setOnClickListener(this);

        Llty_weixin.setOnClickListener(this);
        Llty_weibo.setOnClickListener(this);
        Llty_qq.setOnClickListener(this);

        Et_phonenumber.addTextChangedListener(new PhoneEditChangedListener());

        Et_password.addTextChangedListener(new PasswordListener());

        Btn_confirm.setOnClickListener(this);
        Tv_forget.setOnClickListener(this);
    }

    /**
     * On "1001" the reply must also carry vid and returntext. The vid goes to SharedPreference
     * before MainActivity starts, and this screen stays on the back stack.
     */
    private void VolleyPost() {
        String url = "https://api.example/index.php/Account/login_pwdsubmit";
        StringRequest request = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "POST请求成功 -> " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("result").equals("1001")) {
                                String vid = jsonObject.getString("vid");
                                SharedPreference.set(vid, context);
                                String returntext = jsonObject.getString("returntext");
                                ToastTool.showToast(getApplicationContext(),returntext);
                                Intent intent = new Intent(LoginPasswordActivity.this,MainActivity.class);
                                startActivity(intent);

                            }else{
                                String errortext = jsonObject.getString("errortext");
                                ToastTool.showToast(getApplicationContext(),errortext);
                            }
                            thisDialog.dismiss();
                        } catch (JSONException e) {
                            Log.i(TAG, "JSON解析失败 -> ");
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "POST请求失败 -> " + error.getMessage(), error);
                thisDialog.dismiss();
                ToastTool.showToast(getApplicationContext(),"请检查您的网络状况");
            }
        }) {
            // Values are read when the request is sent, so the server receives the phone and pwd
            // snapshots taken on confirm.
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("phone", phone);   //键值对
                map.put("pwd", pwd);
                return map;
            }
        };
        // Tagged so that cancelAll("volleypost") on mRequestQueue could drop it.
        request.setTag("volleypost");
        mRequestQueue.add(request);
    }

    @Override
    public void onClick(View v) {
        // Every branch is skipped while ClickFilter.isFastClick() returns true, which covers the
        // request and all the screen launches.
        if(!ClickFilter.isFastClick()){
            switch (v.getId()) {
                case R.id.confirm:
                    // The fields are copied before VolleyPost because its getParams reads phone
                    // and pwd, not the EditTexts; no length check is made at this point.
                    phone=Et_phonenumber.getText().toString();
                    pwd=Et_password.getText().toString();
                    thisDialog.show();
                    VolleyPost();
                    break;
                case R.id.back:
                    LoginPasswordActivity.this.finish();
                    break;
                case R.id.qq:
                    // Each third-party branch first asks AvilibleTool whether that client is
                    // installed. If it is, the branch starts the sign-in and shows the dialog,
                    // which onStop closes once this activity is no longer visible; if not, it only
                    // shows a toast.
                    clientInstalled = AvilibleTool.isQQClientAvailable(context);
                    if(clientInstalled){
                        Intent intent_qq = new Intent(this, TXLoginActivity.class);
                        startActivity(intent_qq);
                        thisDialog.show();
                    }else{
                        ToastTool.showToast(context,"您还未安装QQ客户端");
                    }
                    break;
                case R.id.weixin:
                    clientInstalled = AvilibleTool.isWeixinAvilible(context);
                    if(clientInstalled){
                        thirdLoginHelper.weixin_login(context);
                        thisDialog.show();
                    }else{
                        ToastTool.showToast(context,"您还未安装微信客户端");
                    }
                    break;
                case R.id.weibo:
                    clientInstalled = AvilibleTool.isWeiBoAvailable(context);
                    if(clientInstalled){
                        Intent intent_weibo = new Intent(this, WBLoginActivity.class);
                        startActivity(intent_weibo);
                        thisDialog.show();
                    }else{
                        ToastTool.showToast(getApplicationContext(),"您还未安装微博客户端");
                    }
                    break;
                // Opens ForgetPasswordActivity without finishing this screen, so leaving that
                // screen returns here.
                case R.id.forget:
                    Intent intent = new Intent(LoginPasswordActivity.this,ForgetPasswordActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 监听手机号长度
     */
    public class PhoneEditChangedListener implements TextWatcher {
        /**
         * Reassigned on each callback and never read outside them.
         */
        private CharSequence temp;//监听前的文本
        private final int charMaxNum = 11;

        public PhoneEditChangedListener() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            temp = s;
            if (temp.length() == charMaxNum) {
                ToastTool.showToast(getApplicationContext(),"请输入正确的手机号码");
                Log.i(TAG,"请输入正确的手机号码");
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // s is the phone text after the edit. The button looks active only when it is exactly
            // 11 characters and the password already has at least 6. Example: with a phone of 11
            // and a password of 5 the button stays text_radius3, and one more password character
            // flips it through PasswordListener.
            temp = s;
            if (temp.length() == charMaxNum&&Et_password.length()>=6) {
                Btn_confirm.setBackgroundResource(R.drawable.text_radius);
            } else {
                Btn_confirm.setBackgroundResource(R.drawable.text_radius3);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * 密码监听器
     */
    public class PasswordListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Repeats the same two-field rule as the phone watcher, so whichever field changes
            // last decides the look. With a phone of 10 characters and a password of 8, the button
            // stays text_radius3.
            if(Et_phonenumber.length()==11&&Et_password.length()>=6){
                Btn_confirm.setBackgroundResource(R.drawable.text_radius);
            }else{
                Btn_confirm.setBackgroundResource(R.drawable.text_radius3);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Closes the progress dialog whenever this activity stops, which covers the hand-offs above
     * that showed it before another screen took over.
     */
    @Override
    public void onStop() {
        super.onStop();
        thisDialog.dismiss();
    }
}
