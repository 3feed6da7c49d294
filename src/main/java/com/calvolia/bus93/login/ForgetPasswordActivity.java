/*
 * Runs the forgotten-password check for a phone number. The user enters an 11-character number and
 * taps the obtain button to have a code sent, then types the code; a 6-character code is submitted
 * on its own, with no button. Two text watchers and a click listener share the fields phone, code
 * and phoneValid. Each network call runs while thisDialog is shown, and every reply path dismisses
 * it. A successful check stores the returned vid with MyDate, opens ChangePassWordActivity with
 * the phone as an extra, and closes this screen.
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
import com.calvolia.bus93.Tool.MyDate;
import com.calvolia.bus93.Tool.TimerCount;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.main.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {
    private String TAG = "ForgetPasswordActivity";

    private EditText Et_phonenumeber;
    private EditText Et_code;

    private Button Btn_obtain;

    private TextView Tv_title;
    private ImageButton Ibtn_back;

    /**
     * Snapshots of the inputs taken just before a request; getParams reads these fields, not the
     * EditTexts.
     */
    private String phone;
    private String code;
    /**
     * 1 while the phone field holds exactly 11 characters and 0 otherwise; only
     * PhoneEditChangedListener sets it and only obtainListener reads it.
     */
    private int phoneValid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forget_password);
        // The dialog is built once here and hidden straight away, so it only appears once a
        // request starts.
        initDialog();
        thisDialog.dismiss();
        initView();
        initEvent();
    }

    private void initView() {
        Tv_title = (TextView) findViewById(R.id.title);
        Tv_title.setText("忘记密码");
        Ibtn_back = (ImageButton) findViewById(R.id.back);

        Btn_obtain = (Button)findViewById(R.id.obtain);
        Et_code = (EditText) findViewById(R.id.verification_code);
        Et_phonenumeber = (EditText) findViewById(R.id.phonenumber);

    }

    private void initEvent() {
        Ibtn_back.setOnClickListener(new backListerner());
        Et_code.addTextChangedListener(new codeListener());
        Et_phonenumeber.addTextChangedListener(new PhoneEditChangedListener());
        Btn_obtain.setOnClickListener(new obtainListener());
    }

    /**
     * Asks the server to send a code to the number held in phone, which obtainListener fills just
     * before calling this.
     */
    private void verificodeVolleyPost(){
        String url = "https://api.example/index.php/Account/password_verificode";
        StringRequest request = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "POST请求成功 -> " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // "1001" is the only success value; any other result shows the
                            // server's errortext. getString throws if a key is absent, and that
                            // lands in the catch.
                            if (jsonObject.getString("result").equals("1001")) {
                                String returntext = jsonObject.getString("returntext");
                                ToastTool.showToast(getApplicationContext(),returntext);

                                // Only a 1001 reply creates and starts a TimerCount bound to
                                // Btn_obtain; an error reply or a network failure leaves the
                                // button as it is.
                                TimerCount timer = new TimerCount(60000, 1000, Btn_obtain);
                                timer.start();
                            }else{
                                String errortext = jsonObject.getString("errortext");
                                ToastTool.showToast(getApplicationContext(),errortext);
                            }
                        } catch (JSONException e) {
                            Log.i(TAG, "JSON解析失败 -> ");
                            e.printStackTrace();
                        }
                        // Placed after the try/catch so the dialog closes for success, for error
                        // text and for unparseable replies alike.
                        thisDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "POST请求失败 -> " + error.getMessage(), error);
                thisDialog.dismiss();
                ToastTool.showToast(getApplicationContext(),"请检查您的网络状况");
            }
        }) {
            // Volley calls getParams when it builds the body at send time, so the phone sent is
            // whatever the field holds at that moment.
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("phone", phone);   //键值对
                return map;
            }
        };
        // Both requests here share this tag, so cancelAll("volleypost") on the queue would drop
        // either one.
        request.setTag("volleypost");
        mRequestQueue.add(request);
    }


    /**
     * Submits phone and code together. On 1001 the reply must also carry vid; if it does not, the
     * JSONException skips the navigation and only the dialog is closed.
     */
    private void VolleyPost() {
        String url = "https://api.example/index.php/Account/password_codesubmit";
        StringRequest request = new StringRequest(
                Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "POST请求成功 -> " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("result").equals("1001")) {
                                ToastTool.showToast(getApplicationContext(),"验证成功");
                                vid = jsonObject.getString("vid");
                                MyDate.setMyVid(vid);

                                // The phone travels under the "phone" extra, and this screen is
                                // finished, so Back from ChangePassWordActivity does not return
                                // here.
                                Intent intent = new Intent(ForgetPasswordActivity.this, ChangePassWordActivity.class);
                                intent.putExtra("phone",phone);
                                startActivity(intent);
                                ForgetPasswordActivity.this.finish();

                            }else{
                                String errortext = jsonObject.getString("errortext");
                                ToastTool.showToast(getApplicationContext(),errortext);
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
                Log.e(TAG, "POST请求失败 -> " + error.getMessage(), error);
                thisDialog.dismiss();
                ToastTool.showToast(getApplicationContext(),"请检查您的网络状况");
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("phone", phone);   //键值对
                map.put("code", code);
                Log.e(TAG, "POST请求 -> " + phone);
                return map;
            }
        };
        request.setTag("volleypost");
        mRequestQueue.add(request);
    }

    /**
     * Closes the screen without sending any request.
     */
    public class backListerner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ForgetPasswordActivity.this.finish();
        }
    }

    /**
     * 验证码监听器
     */
    public class codeListener implements TextWatcher {
        /**
         * Fires a submission whenever the code field's length is exactly 6 after an edit. Typing
         * 1, 2, 3, 4, 5 sends nothing, and the sixth character sends. Replacing one of the six
         * characters keeps the length at 6, so it sends again.
         */
        private final int charMaxNum = 6;


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (Et_code.length() == charMaxNum) {
                // The phone is re-read from its field here and is not gated on phoneValid, so
                // whatever text that field holds is submitted.
                phone = Et_phonenumeber.getText().toString();
                code = Et_code.getText().toString();
                initDialog();
                VolleyPost();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    public class PhoneEditChangedListener implements TextWatcher {
        private final int charMaxNum = 11;

        public PhoneEditChangedListener() {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Only the obtain button's background and phoneValid change here. At length 11 they
            // switch to text_radius and 1; at any other length they go back to text_radius3 and 0.
            if (Et_phonenumeber.length()==charMaxNum) {
                Btn_obtain.setBackgroundResource(R.drawable.text_radius);
                phoneValid =1;
            }else if(Et_phonenumeber.length()!=charMaxNum){
                Btn_obtain.setBackgroundResource(R.drawable.text_radius3);
                phoneValid=0;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    public class obtainListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // With phoneValid at 1, the dialog is shown and the field's text is copied into phone
            // before the request reads it. With 0, only a toast appears.
            if(phoneValid==1){
                thisDialog.show();
                phone = Et_phonenumeber.getText().toString();
                verificodeVolleyPost();
            }
            if(phoneValid==0){
                ToastTool.showToast(getApplicationContext(),"请输入正确的手机号码");
            }

        }
    }



}
