/*
 * Collects a cardholder name and a card number and posts them to the server to add a bank card.
 * Two flags track whether each field is non-empty. Text watchers update the flags and recolour the
 * confirm button, and submit() sends the request only when both flags are true. If
 * MyDate.getIsauth() is not "1", the stored real name is filled in and locked, and its flag is set
 * to true from the start. A success response closes the screen. The caller then reloads its list
 * because it started this screen with request code 0.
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

public class BudingBankcardInputActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "BudingBankcardInputActivity";
    private EditText Et_truename, Et_banknum;
    private TextView Tv_title;
    private ImageButton Ibtn_back, Ibtn_pTip, Ibtn_cTip;
    private RelativeLayout Rlyt_confirm;
    /**
     * isauth keeps "1" and is posted as is; banknum and truename are copied from the fields only
     * in submit(), just before posting.
     */
    private String banknum, truename, isauth = "1";
    /**
     * x means the name field is non-empty and y means the card number is non-empty. Both start
     * false, so the button is inactive until both fields have text.
     */
    private Boolean x = false, y = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bound_bankcard_input);
        initView();
        initEvent();
    }

    private void initView() {
        Rlyt_confirm = (RelativeLayout) findViewById(R.id.confirm);
        Tv_title = (TextView) findViewById(R.id.title);
        Tv_title.setText("绑定银行卡");
        Ibtn_back = (ImageButton) findViewById(R.id.back);
        Et_truename = (EditText) findViewById(R.id.truename);
        Et_banknum = (EditText) findViewById(R.id.banknum);
        Ibtn_pTip = (ImageButton) findViewById(R.id.tip_people);
        Ibtn_cTip = (ImageButton) findViewById(R.id.tip_card);
        // A locked, pre-filled name never fires TrueNameListener, so x is set by hand here;
        // without it, submit() could never pass.
        if (!MyDate.getIsauth().equals("1")) {
            String truename = MyDate.getTruename();
            Et_truename.setText(truename);
            Et_truename.setEnabled(false);
            x = true;
        }
    }

    private void initEvent() {
        Ibtn_cTip.setOnClickListener(this);
        Ibtn_pTip.setOnClickListener(this);
        Ibtn_back.setOnClickListener(this);
        Rlyt_confirm.setOnClickListener(this);
        Et_banknum.addTextChangedListener(new BankNumListener());
        Et_truename.addTextChangedListener(new TrueNameListener());

    }

    /**
     * The flags are checked instead of the field text, so they must be kept in step by the
     * watchers and initView. Example: name locked (x=true) and a number typed (y=true) sends the
     * POST; clearing the number sets y=false and shows the toast.
     */
    private void submit() {
        if (x && y) {
            truename = Et_truename.getText().toString();
            banknum = Et_banknum.getText().toString();
            // The progress dialog is created here, just before the request, so both callbacks have
            // a dialog to dismiss.
            initDialog();
            BankcardInputVolleyPost();
        } else {
            ToastTool.showToast(getApplicationContext(), "请输入完整信息");
        }
    }

    private void BankcardInputVolleyPost() {
        String url = "https://api.shop.example/index.php/person/addbankinfo";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "POST请求成功 -> " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    // "1001" closes the screen. "1002" and "1003" stay on the screen and show the
                    // server's "error" text. Any other code leaves the screen unchanged and only
                    // dismisses the dialog.
                    if (result.equals("1001")) {
                        ToastTool.showToast(getApplicationContext(), "成功添加，请填写验证信息");
                        finish();
                    }else if(result.equals("1002")){
                        String error = jsonObject.getString("error");
                        ToastTool.showToast(getApplicationContext(),error);
                    }
                    else if(result.equals("1003")){
                        String error = jsonObject.getString("error");
                        ToastTool.showToast(getApplicationContext(),error);
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "JSON解析失败 ->" + response);
                    e.printStackTrace();
                }
                thisDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                thisDialog.dismiss();
                // Network failures keep the screen open with the entered text, so the user can
                // retry.
                ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads these at send time; the values were set in submit() just before the
                // request was queued.
                Map<String, String> map = new HashMap<String, String>();
                map.put("vid", vid);
                map.put("banknum", banknum);
                map.put("truename", truename);
                map.put("isauth", isauth);
                return map;
            }
        };
        request.setTag("volleyget");
        mRequestQueue.add(request);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored when ClickFilter.isFastClick() returns true.
        if (!ClickFilter.isFastClick()) {
            switch (v.getId()) {
                case R.id.confirm:
                    submit();
                    break;
                case R.id.back:
                    finish();
                    break;
                // The two tip buttons only show dismissible info dialogs and change no state.
                case R.id.tip_people:
                    SweetAlertDialog sd2 = new SweetAlertDialog(this);
                    sd2.setTitleText("持卡人说明");
                    sd2.setContentText("请输入银行卡持卡人的真实姓名，银行卡认证后真实姓名将无法修改。获取更多帮助，请致电示例客服4000000000");
                    sd2.setCancelable(true);
                    sd2.setCanceledOnTouchOutside(true);
                    sd2.show();
                    break;
                case R.id.tip_card:
                    SweetAlertDialog sd = new SweetAlertDialog(this);
                    sd.setTitleText("银行卡说明");
                    sd.setContentText("目前仅支持工商银行、华夏银行、建设银行、邮政银行、中信银行、交通银行、招商银行、农业银行、中国银行、平安银行、民生银行。其他银行暂不支持，敬请见谅");
                    sd.setCancelable(true);
                    sd.setCanceledOnTouchOutside(true);
                    sd.show();
                    break;
            }
        }
    }

    public class BankNumListener implements TextWatcher {
        /**
         * Reads the EditText's length rather than s, so y reflects the whole field after every
         * edit. The button background is recomputed from both flags so it matches what submit()
         * will accept.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int befor, int count) {
            if (Et_banknum.getText().length() == 0) {
                y = false;
            } else if (Et_banknum.getText().length() != 0) {
                y = true;
            }
            if (x && y) {
                Rlyt_confirm.setBackgroundResource(R.drawable.text_radius);
            } else {
                Rlyt_confirm.setBackgroundResource(R.drawable.text_radius3);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    public class TrueNameListener implements TextWatcher {
        /**
         * Mirror of BankNumListener for the name field: x follows whether the name is empty, then
         * the confirm button background is reset from both flags.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (Et_truename.getText().length() == 0) {
                x = false;
            } else if (Et_truename.getText().length() != 0) {
                x = true;
            }
            if (x && y) {
                Rlyt_confirm.setBackgroundResource(R.drawable.text_radius);
            } else {
                Rlyt_confirm.setBackgroundResource(R.drawable.text_radius3);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
