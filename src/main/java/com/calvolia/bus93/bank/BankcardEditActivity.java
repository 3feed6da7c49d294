/*
 * Runs the edit-bank-card screen: it loads the current card number with a GET request and posts a
 * new card number and holder name. When MyDate.getIsauth() is not "1", the name field is prefilled
 * from MyDate and locked. Two TextWatchers keep the flags x (the name has text) and y (the card
 * number has text) and switch the confirm button's background. submit only posts when both flags
 * are true. The POST sends vid, banknum, truename, isauth and id; result 1001 closes the screen,
 * and 1002 shows the server's error text. The tip buttons open explanatory SweetAlertDialogs, and
 * ClickFilter drops rapid repeat clicks.
 */
package com.calvolia.bus93.bank;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.MyDate;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.main.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BankcardEditActivity extends BaseActivity implements View.OnClickListener {
    private EditText Et_truename, Et_banknum;
    private ImageButton Ibtn_back,Ibtn_pTip,Ibtn_cTip;
    private RelativeLayout Rlyt_confirm;
    private TextView Tv_title;
    private String TAG = "BankcardEditActivity";
    /**
     * isauth is always "1" in every POST. banknum is first set by the GET response and then
     * overwritten from the field in submit.
     */
    private String banknum,id,truename,isauth="1";
    /**
     * Boxed Booleans start at false, so the x && y checks never unbox null.
     */
    private Boolean x = false, y = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题,必须放到setContentView前面
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bound_bankcard_input);
        //默认会调用（onSaveInstanceState）
        if (savedInstanceState != null) {
            // A recreated screen takes id from this bundle and skips the intent.
            id = savedInstanceState.getString("id");
        }
        else{
            initData();
        }
        // Views must exist before the GET, whose response writes into Et_banknum. initEvent runs
        // before the response arrives, so setText there fires BankNumListener and sets y to true
        // when the number is non-empty.
        initView();
        initEvent();
        GrabVolleyGet();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("id", id);//保存id值
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        Rlyt_confirm = (RelativeLayout) findViewById(R.id.confirm);//确认
        Tv_title = (TextView) findViewById(R.id.title);//标题
        Tv_title.setText("修改银行卡");
        Ibtn_back = (ImageButton) findViewById(R.id.back);//返回
        Et_truename = (EditText) findViewById(R.id.truename);//真实姓名
        Et_banknum = (EditText) findViewById(R.id.banknum);//银行卡号
        Ibtn_pTip = (ImageButton) findViewById(R.id.tip_people);//持卡人提醒
        Ibtn_cTip = (ImageButton) findViewById(R.id.tip_card);//银行卡提醒
        // x is set directly because the watchers are only attached later in initEvent, so this
        // setText does not fire TrueNameListener. The local truename shadows the field, which is
        // only assigned in submit.
        if (!MyDate.getIsauth().equals("1")){//如果已经认证过了
            String truename=MyDate.getTruename();//名字
            Et_truename.setText(truename);//赋值
            Et_truename.setEnabled(false);//设置输入框不可点击
            x=true;//真实姓名输入完成
        }
    }

    private void initEvent() {
        Ibtn_back.setOnClickListener(this);//返回
        Rlyt_confirm.setOnClickListener(this);
        Ibtn_cTip.setOnClickListener(this);
        Ibtn_pTip.setOnClickListener(this);
        Et_banknum.addTextChangedListener(new BankNumListener());//文本监听
        Et_truename.addTextChangedListener(new TrueNameListener());
    }

    private void initData() {
        id = getIntent().getStringExtra("id");
    }

    private void submit() {
        // Both flags must be true. For example, a locked prefilled name (x) plus a card number
        // loaded by the GET (y) lets confirm post at once, without any typing.
        if (x && y){
            truename=Et_truename.getText().toString();//真实姓名
            banknum=Et_banknum.getText().toString();//银行卡号
            // Both fields are captured before queuing, because getParams reads them only when
            // Volley builds the body.
            BankcardInputVolleyPost();
        }else{
            ToastTool.showToast(getApplicationContext(), "请输入完整信息");
        }
    }

    private void GrabVolleyGet() {
        String url = "https://api.example/index.php/Person/getbankdetails?id=" + id + "&vid=" + vid;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "GET请求成功-->" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing key throws, so the field stays empty and y stays false
                            // until the user types.
                            banknum = jsonObject.getString("banknum");//银行卡号
                            Et_banknum.setText(banknum);
                        } catch (JSONException e) {
                            Log.i(TAG, "JSON解析失败" + response);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failure is only logged; the card-number field stays as it was.
                Log.i(TAG, "GET请求失败-->" + volleyError.toString());
            }
        });
        stringRequest.setTag("volleyget");
        mRequestQueue.add(stringRequest);
    }

    private void BankcardInputVolleyPost() {
        String url = "https://api.example/index.php/Person/editbankinfo";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "POST请求成功 -> " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String result = jsonObject.getString("result");
                            // Codes other than 1001 and 1002 are ignored, and the screen stays
                            // open with no message.
                            if (result.equals("1001")) {
                                ToastTool.showToast(getApplicationContext(), "成功添加，请填写验证信息");
                                finish();
                            } else if (result.equals("1002")) {
                                String error = jsonObject.getString("error");
                                ToastTool.showToast(getApplicationContext(), error);
                            }
                        } catch (JSONException e) {
                            Log.i(TAG, "JSON解析失败 ->" + response);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                // The POST form body is rebuilt from the current field values each time Volley
                // asks for it.
                Map<String, String> map = new HashMap<String, String>();
                map.put("vid", vid);
                map.put("banknum", banknum);
                map.put("truename", truename);
                map.put("isauth", isauth);
                map.put("id", id);
                return map;
            }
        };
        stringRequest.setTag("volleyget");
        mRequestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        // A click that ClickFilter judges too fast after the last one is ignored, so one tap
        // cannot submit twice.
        if (!ClickFilter.isFastClick()) {
            switch (v.getId()) {
                case R.id.confirm://确认提交
                    submit();
                    break;

                case R.id.back://返回
                    finish();
                    break;

                case R.id.tip_people://持卡人时提示
                    // Both tip dialogs can be closed with the back key or a touch outside them.
                    SweetAlertDialog sd2 = new SweetAlertDialog(BankcardEditActivity.this);
                    sd2.setTitleText("持卡人说明");
                    sd2.setContentText("请输入银行卡持卡人的真实姓名，银行卡认证后真实姓名将无法修改。获取更多帮助，请致电示例公司客服4000000000");
                    sd2.setCancelable(true);
                    sd2.setCanceledOnTouchOutside(true);
                    sd2.show();
                    break;
                case R.id.tip_card://银行卡时提示
                    SweetAlertDialog sd = new SweetAlertDialog(BankcardEditActivity.this);
                    sd.setTitleText("银行卡说明");
                    sd.setContentText("目前仅支持工商银行、华夏银行、建设银行、邮政银行、中信银行、交通银行、招商银行、农业银行、中国银行、平安银行、民生银行。其他银行暂不支持，敬请见谅");
                    sd.setCancelable(true);
                    sd.setCanceledOnTouchOutside(true);
                    sd.show();
                    break;
            }
        }
    }

    //监听银行卡号
    public class BankNumListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // y mirrors whether the field has text, read from the EditText itself rather than from
            // the callback arguments.
            if ((Et_banknum.getText().length()) == 0) {
                y=false;
            } else if (Et_banknum.getText().length() != 0) {
                y=true;
            }
            // The background is recomputed from both flags: text_radius when both are true,
            // text_radius3 otherwise. This gives the same result as the check in TrueNameListener.
            if (x && y){
                Rlyt_confirm.setBackgroundResource(R.drawable.text_radius);
            }else{
                Rlyt_confirm.setBackgroundResource(R.drawable.text_radius3);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    //姓名
    public class TrueNameListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // A locked prefilled name never changes, so this watcher never runs for it and x stays
            // true.
            if ((Et_truename.getText().length()) == 0) {
                x=false;
            } else if (Et_truename.getText().length() != 0) {
                x=true;
            }
            if (x && y){
                Rlyt_confirm.setBackgroundResource(R.drawable.text_radius);
            }else{
                Rlyt_confirm.setBackgroundResource(R.drawable.text_radius3);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
}
