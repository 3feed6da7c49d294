/*
 * Collects a new six-digit payment password twice and submits it, together with the current
 * password, to the server. The current password arrives as the "pwd" intent extra and is carried
 * across recreation through the instance-state bundle. PasswordListener mirrors the field length
 * onto six dot images. The first time the length reaches six, the entry is stored in newpassword
 * and the field is cleared. The second time, it is stored in newpasswords and PayPwdVolleyPost
 * sends all three with the inherited vid. A "1001" result opens PersonInfoActivity and closes this
 * screen, while any other result returns the flow to the first-entry step.
 */
package com.calvolia.bus93.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class ChangePayPwdInputActivity extends BaseActivity implements View.OnClickListener{

    private TextView    Tv_title,Tv_describe;
    private ImageButton IBtn_back;
    private EditText    Edit_pwd;
    private ImageView pwd_one_img,pwd_two_img,pwd_three_img,pwd_four_img,pwd_five_img,pwd_six_img;
    private LinearLayout Llyt_password;

    private String pwd;

    private String TAG = "ChangePayPwdInputActivity";
    /**
     * Holds the literal text "null" as a marker meaning the first entry has not been made yet;
     * onTextChanged tests it with equals, and the non-success branch of PayPwdVolleyPost puts it
     * back to restart. It is not written to the saved-state bundle, so after recreation the user
     * starts again from the first entry while pwd survives.
     */
    private String newpassword="null";
    /**
     * The second entry, sent as newpasswords; the two entries are never compared in this class, so
     * any mismatch can only be reported through the server's result.
     */
    private String newpasswords="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_paypwd_input);

        // On recreation pwd comes from the bundle under the same key onSaveInstanceState writes,
        // not from the intent.
        if(savedInstanceState != null){
            pwd = savedInstanceState.getString("pwd");
        }else{
            initData();
        }

        // initView must run before initEvent, because initEvent attaches listeners to the views
        // that initView looks up.
        initView();
        initEvent();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("pwd",pwd);
        super.onSaveInstanceState(outState);
    }

    /**
     * If the launching intent has no "pwd" extra, pwd stays null and that null is what getParams
     * later puts into the request map.
     */
    private void initData(){
        pwd = getIntent().getStringExtra("pwd");
    }

    private void initView(){
        Tv_title = (TextView)findViewById(R.id.title);
        Tv_title.setText("修改支付密码");
        IBtn_back = (ImageButton)findViewById(R.id.back);
        Edit_pwd = (EditText)findViewById(R.id.pwd);
        Llyt_password = (LinearLayout) findViewById(R.id.password);
        pwd_one_img = (ImageView) findViewById(R.id.pwd_one_img);
        pwd_two_img = (ImageView) findViewById(R.id.pwd_two_img);
        pwd_three_img = (ImageView) findViewById(R.id.pwd_three_img);
        pwd_four_img = (ImageView) findViewById(R.id.pwd_four_img);
        pwd_five_img = (ImageView) findViewById(R.id.pwd_five_img);
        pwd_six_img = (ImageView) findViewById(R.id.pwd_six_img);
        Tv_describe = (TextView)findViewById(R.id.describe);

    }

    private void initEvent(){
        IBtn_back.setOnClickListener(this);
        Edit_pwd.addTextChangedListener(new PasswordListener());
        Llyt_password.setOnClickListener(this);
    }

    /**
     * Builds a form POST whose parameters come from getParams when Volley builds the body, so they
     * carry the field values at send time, not at construction.
     */
    private void PayPwdVolleyPost() {

        String url = "https://api.service.example/index.php/Person/edituserpaypwd";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "post请求成功 -> " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("result");
                            // Only "1001" counts as success. A missing "result" key throws
                            // JSONException, which lands in the catch below and changes nothing,
                            // leaving newpassword set and six digits in the field.
                            if (result.equals("1001")) {
                                ToastTool.showToast(getApplicationContext(), "支付密码修改成功");
                                Intent toPersonInfo = new Intent(ChangePayPwdInputActivity.this, PersonInfoActivity.class);
                                startActivity(toPersonInfo);
                                finish();
                            } else {
                                // Any other result restores first-entry state: the marker, the
                                // original prompt and an empty field; clearing the field re-enters
                                // onTextChanged with length 0, which hides all six dots.
                                newpassword = "null";
                                Tv_describe.setText("请设置支付密码。用于用户支付验证");
                                ToastTool.showToast(getApplicationContext(), "两次密码输入不一致，请重新输入");
                                Edit_pwd.setText("");

                            }

                        } catch (JSONException e) {
                            Log.i(TAG, "Json解析失败");
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only logs and shows a toast; newpassword, newpasswords and the
                // six digits in the field all remain as they were.
                Log.e(TAG, error.getMessage(), error);
                ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("vid", vid);
                map.put("password", pwd);
                map.put("newpassword", newpassword);
                map.put("newpasswords", newpasswords);
                return map;
            }
        };
        stringRequest.setTag("volleyget");
        // mRequestQueue is not declared in this class; it is inherited from BaseActivity.
        mRequestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickFilter reports as too fast are dropped before any view-specific
        // handling.
        if(ClickFilter.isFastClick()){
            return;
        }
         switch(v.getId()){
            case R.id.back:
                finish();
                break;
            // Tapping the dot row gives Edit_pwd focus and toggles the soft keyboard, with
            // HIDE_NOT_ALWAYS as the hide flag, so a second tap can close it again.
            case R.id.password:    //点击密码框时弹出软键盘
                Edit_pwd.requestFocus(); //获取焦点
                InputMethodManager imm =
                        (InputMethodManager) Edit_pwd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }
    } //end onClick
    /**
     * Maps the field length to the number of visible dots from the left; for example, length 3
     * shows dots one to three and hides four to six. Lengths above six match no branch and leave
     * the dots unchanged.
     */
    public class PasswordListener implements TextWatcher {
        public  void  beforeTextChanged(CharSequence s, int start, int count,int after){
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (Edit_pwd.getText().length() == 0) {
                pwd_one_img.setVisibility(View.INVISIBLE);
                pwd_two_img.setVisibility(View.INVISIBLE);
                pwd_three_img.setVisibility(View.INVISIBLE);
                pwd_four_img.setVisibility(View.INVISIBLE);
                pwd_five_img.setVisibility(View.INVISIBLE);
                pwd_six_img.setVisibility(View.INVISIBLE);
                Log.d(TAG,"1");
            }

            if (Edit_pwd.getText().length() == 1) {
                pwd_one_img.setVisibility(View.VISIBLE);
                pwd_two_img.setVisibility(View.INVISIBLE);
                pwd_three_img.setVisibility(View.INVISIBLE);
                pwd_four_img.setVisibility(View.INVISIBLE);
                pwd_five_img.setVisibility(View.INVISIBLE);
                pwd_six_img.setVisibility(View.INVISIBLE);
                Log.d(TAG,"1");
            }
            if (Edit_pwd.getText().length() == 2) {
                pwd_one_img.setVisibility(View.VISIBLE);
                pwd_two_img.setVisibility(View.VISIBLE);
                pwd_three_img.setVisibility(View.INVISIBLE);
                pwd_four_img.setVisibility(View.INVISIBLE);
                pwd_five_img.setVisibility(View.INVISIBLE);
                pwd_six_img.setVisibility(View.INVISIBLE);
                Log.d(TAG,"2");
            }
            if (Edit_pwd.getText().length() == 3) {
                pwd_one_img.setVisibility(View.VISIBLE);
                pwd_two_img.setVisibility(View.VISIBLE);
                pwd_three_img.setVisibility(View.VISIBLE);
                pwd_four_img.setVisibility(View.INVISIBLE);
                pwd_five_img.setVisibility(View.INVISIBLE);
                pwd_six_img.setVisibility(View.INVISIBLE);
                Log.d(TAG,"3");
            }
            if (Edit_pwd.getText().length() == 4) {
                pwd_one_img.setVisibility(View.VISIBLE);
                pwd_two_img.setVisibility(View.VISIBLE);
                pwd_three_img.setVisibility(View.VISIBLE);
                pwd_four_img.setVisibility(View.VISIBLE);
                pwd_five_img.setVisibility(View.INVISIBLE);
                pwd_six_img.setVisibility(View.INVISIBLE);
                Log.d(TAG,"4");
            }
            if (Edit_pwd.getText().length() == 5) {
                pwd_one_img.setVisibility(View.VISIBLE);
                pwd_two_img.setVisibility(View.VISIBLE);
                pwd_three_img.setVisibility(View.VISIBLE);
                pwd_four_img.setVisibility(View.VISIBLE);
                pwd_five_img.setVisibility(View.VISIBLE);
                pwd_six_img.setVisibility(View.INVISIBLE);
                Log.d(TAG,"5");
            }
            if (Edit_pwd.getText().length() == 6) {
                pwd_one_img.setVisibility(View.VISIBLE);
                pwd_two_img.setVisibility(View.VISIBLE);
                pwd_three_img.setVisibility(View.VISIBLE);
                pwd_four_img.setVisibility(View.VISIBLE);
                pwd_five_img.setVisibility(View.VISIBLE);
                pwd_six_img.setVisibility(View.VISIBLE);
                // The marker decides which entry just reached six characters. Calling setText("")
                // here re-enters this listener with length 0, which hides the dots before the
                // prompt text changes.
                if(newpassword.equals("null")){  //如果是第一次输入
                    newpassword = Edit_pwd.getText().toString();
                    Edit_pwd.setText("");
                    Tv_describe.setText("请再次填写以确认");
                }else{  //第2次输入
                    // The second entry does not clear the field; it is cleared only when the
                    // server returns a non-success result.
                    newpasswords = Edit_pwd.getText().toString();
                    PayPwdVolleyPost();
                }
                Log.d(TAG,"6");

            }


        }
        public void afterTextChanged(Editable s){
        }

    }

}
