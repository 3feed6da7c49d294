/*
 * Binds a new phone number in two requests. verificodeVolleyPost sends the number to obtain a
 * verification code and, on success, starts a countdown on the get button. CodeVolleyPost sends
 * the number, the six-character code and the inherited vid, and closes the screen on success. Both
 * requests read the phone and code fields that onClick sets just before sending; thisDialog is
 * shown before each call and dismissed on every response and error path. Two TextWatchers keep the
 * button backgrounds in step with whether the inputs have the required lengths.
 */
package com.calvolia.bus93.person;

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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.TimerCount;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.main.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton IBtn_back;
    private TextView    Tv_title;
    private EditText Tv_phonenum, Tv_code;
    private Button Btn_get, Btn_confirm;

    /**
     * Copied from the EditTexts in onClick right before a request, because getParams reads these
     * fields rather than the views.
     */
    private String phone,code;
    private String TAG = "ChangePhoneActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_phone);
        // thisDialog is dismissed right after initDialog, so the screen opens with no dialog
        // showing; onClick shows it again before each request.
        initDialog();
        thisDialog.dismiss();

        initView();
        initEvent();

    }

    private void initView(){
        Tv_title = (TextView)findViewById(R.id.title);
        Tv_title.setText("绑定新手机号");
        Tv_phonenum = (EditText)findViewById(R.id.phonenumber);
        Tv_code = (EditText)findViewById(R.id.verification_code);
        IBtn_back = (ImageButton)findViewById(R.id.back);
        Btn_get = (Button)findViewById(R.id.get);
        Btn_confirm = (Button)findViewById(R.id.confirm);
    }

    private void initEvent(){
        Btn_get.setOnClickListener(this);
        Btn_confirm.setOnClickListener(this);
        IBtn_back.setOnClickListener(this);
        Tv_phonenum.addTextChangedListener(new PhoneChangedListener());
        Tv_code.addTextChangedListener(new CodeChangedListener());
    }

    private void verificodeVolleyPost() {

        String url = "https://api.service.example/index.php/Account/phonechang_verificode";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "POST请求成功 -> " + response);

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("result");
                            // On success the server's returntext is shown. On failure errortext is
                            // shown; if either key is missing, JSONException is thrown, logged,
                            // and the dialog is still dismissed after the try/catch.
                            if (result.equals("1001")) {
                                String text = jsonObject.getString("returntext");
                                Toast.makeText(getApplicationContext(),text,Toast.LENGTH_LONG).show();
                                //调用读秒类
                                TimerCount timer = new TimerCount(1000 * 60, 1000, Btn_get);
                                timer.start();

                            } else {
                                String errortext = jsonObject.getString("errortext");
                                Toast.makeText(getApplicationContext(),errortext,Toast.LENGTH_LONG).show();

                            }
                        } catch (JSONException e) {
                            Log.i(TAG, "JSON解析失败 -> ");
                            e.printStackTrace();

                        }
                        // Placed after the try/catch so the dialog closes whether parsing
                        // succeeded or failed.
                        thisDialog.dismiss();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "POST请求失败 -> " + error.getMessage(), error);
                thisDialog.dismiss();
                ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("phone", phone);
                return map;
            }
        };
        stringRequest.setTag("volleypost");  //设置标签
        mRequestQueue.add(stringRequest);   //请求加入队列
    }

    private void CodeVolleyPost() { //验证码验证并且修改手机号码

        String url = "https://api.service.example/index.php/Person/edituserphone";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,  //创建STRING请求对象
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "post请求成功 -> " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("result");
                            // Only "1001" is success, and it finishes this screen. Any other
                            // result shows errortext and leaves both fields as typed, so the user
                            // can retry.
                            if (result.equals("1001")) {

                                Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {    //返回错误信息
                                String error = jsonObject.getString("errortext");
                                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            Log.i(TAG, "Json解析失败");
                            e.printStackTrace();
                        }
                        thisDialog.dismiss();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                thisDialog.dismiss();
                ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {    //传递参数
                Map<String, String> map = new HashMap<String, String>();
                map.put("phone", phone);
                map.put("code", code);
                // vid is not declared in this class; it comes from BaseActivity, like thisDialog
                // and mRequestQueue.
                map.put("vid", vid);

                return map;
            }
        };
        stringRequest.setTag("volleyget");
        mRequestQueue.add(stringRequest);
    } //end CodeVolleyPost


    @Override
    public void onClick(View v) {
        if(ClickFilter.isFastClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.get: //获取验证码
                // Only the length is checked here. For example, a 10-character entry shows a toast
                // and sends nothing, and an 11-character entry is copied into phone before the
                // request.
                if (Tv_phonenum.getText().length() == 11) {
                    phone = Tv_phonenum.getText().toString();
                    thisDialog.show();
                    verificodeVolleyPost();
                } else {
                    Toast.makeText(getApplicationContext(), "请确认您的手机号码", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.confirm:
                // Confirm requires an 11-character phone and a 6-character code; it does not
                // require that a code was requested first. The same lengths drive the button
                // backgrounds in the listeners, but this check is what actually gates the request.
                if ((Tv_phonenum.length() == 11) && (Tv_code.length() == 6)) {
                    phone = Tv_phonenum.getText().toString();
                    code = Tv_code.getText().toString();
                    thisDialog.show();
                    CodeVolleyPost();


                } else
                    Toast.makeText(getApplicationContext(), "请填写完整信息", Toast.LENGTH_SHORT).show();
                break;
            case R.id.back:
                finish();
                break;
        }

    } //end onClick


/*监听EditText输入长度*/

    public class PhoneChangedListener implements TextWatcher {

        public PhoneChangedListener() {

        }

        private final int charMaxNum = 11;  //手机固定长度为11，验证码长度为6

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        /**
         * Reads both fields instead of s, so editing the phone also refreshes the confirm button.
         * For example, phone length 11 and code length 5 give confirm text_radius3 and get
         * text_radius.
         */
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            if ((Tv_phonenum.length() == 11) && (Tv_code.length() == 6)){
                Btn_confirm.setBackgroundResource(R.drawable.text_radius);
            }
            else {
                Btn_confirm.setBackgroundResource(R.drawable.text_radius3);
            }

            if (Tv_phonenum.length() == 11) {
                Btn_get.setBackgroundResource(R.drawable.text_radius);
            } else {
                Btn_get.setBackgroundResource(R.drawable.text_radius3);
            }

        }

        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Has the same body as PhoneChangedListener, so typing in either field updates both buttons
     * consistently.
     */
    public class CodeChangedListener implements TextWatcher {

        public CodeChangedListener() {

        }

        private final int charMaxNum = 11;

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        /**
         * Uses the same two length tests as PhoneChangedListener; only backgrounds change here,
         * and onClick rechecks the lengths on every click.
         */
        public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

            if ((Tv_phonenum.length() == 11) && (Tv_code.length() == 6)) {
                Btn_confirm.setBackgroundResource(R.drawable.text_radius);
            }
            else {
                Btn_confirm.setBackgroundResource(R.drawable.text_radius3);
            }

            if (Tv_phonenum.length() == 11) {
                Btn_get.setBackgroundResource(R.drawable.text_radius);
            } else {
                Btn_get.setBackgroundResource(R.drawable.text_radius3);

            }

        }

        public void afterTextChanged(Editable s) {

        }
    }
}
