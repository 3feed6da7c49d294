/*
 * Runs a full-width popup screen where the user enters an amount to verify a bank card, and shows
 * how many attempts are left. On creation it takes the id from the saved state or the launching
 * intent, builds the views, and then fetches the remaining attempt count with a GET request.
 * Confirm reads the amount and POSTs vid, id and money. Result 1001 closes the screen with a
 * success toast, 1002 shows the server's error and fetches the count again, and 1003 closes the
 * screen after too many attempts. Both requests dismiss the shared progress dialog when they
 * return, and ClickFilter drops rapid repeat clicks.
 */
package com.calvolia.bus93.bank;

import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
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

public class BankConfirmPopWindow extends BaseActivity implements View.OnClickListener{
    private String TAG = "BankConfirmPopWindow";
    /**
     * num holds the last attempt count from the server; money is captured at confirm time and read
     * later by getParams, when Volley builds the POST body.
     */
    private String id,num,money;
    private TextView Tv_num,Tv_confirm,Tv_concel;
    private EditText Et_money;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_confirm);

        // On recreation only id is taken from the bundle written in onSaveInstanceState; num is
        // not saved, so the GET below fetches it again.
        if (savedInstanceState != null) {
            id = savedInstanceState.getString("id");
        }
        else{
            initData();
        }

        // initView must run before GrabVolleyGet, because the GET response writes into Tv_num.
        SetWindow();
        initDialog();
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
        outState.putString("id", id);
        super.onSaveInstanceState(outState);
    }

    private void SetWindow(){
        // 获取窗口对象
        WindowManager windowManager = getWindowManager();
        // 获取屏幕的宽高
        Display display = windowManager.getDefaultDisplay();
        // 获取对话框当前的参数值
        WindowManager.LayoutParams params = getWindow().getAttributes();

        // The factor 1.0 keeps the full screen width, so a 1080-pixel-wide display gives a
        // 1080-pixel-wide window; the height stays as the layout sets it.
        params.width = (int) (display.getWidth() * 1.0); // 宽度为屏幕的100%
        getWindow().setAttributes(params); // 设置生效
    }

    private void initData() {
        id = getIntent().getStringExtra("id");
    }

    private void initView() {
        Tv_num = (TextView) findViewById(R.id.num);//剩余次数
        Et_money = (EditText) findViewById(R.id.money);//输入框
        Tv_confirm = (TextView) findViewById(R.id.confirm);//确认
        Tv_concel = (TextView) findViewById(R.id.cancel);//取消

    }

    private void initEvent() {
        Tv_concel.setOnClickListener(this);
        Tv_confirm.setOnClickListener(this);
    }

    private void GrabVolleyGet(){
        // id and vid are appended to the query string as they are, with no encoding.
        String url = "https://api.example/index.php/Person/getmoneynum?id=" + id+"&vid="+vid;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "GET请求成功-->" + response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            // getString throws JSONException when "num" is absent; the catch only
                            // logs it, so the label keeps its previous text.
                            num = jsonObject.getString("num");
                            Tv_num.setText("您还有"+num+"次验证输入机会");
                        } catch (JSONException e) {
                            Log.i(TAG, "JSON解析失败" + response);
                            e.printStackTrace();
                        }
                        // Reached on both parse success and parse failure, so the dialog never
                        // stays open after a reply.
                        thisDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(TAG, "GET请求失败-->" + volleyError.toString());
                thisDialog.dismiss();
            }
        });
        // The tag lets the queue cancel this request together with others that share the same tag.
        stringRequest.setTag("volleyget");
        mRequestQueue.add(stringRequest);
    }

    private void ConfirmVolleyPost(){
        String url="https://api.example/index.php/Person/veriftymoney";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "POST请求成功 -> " + response);
                        try {
                            JSONObject jsonObject=new JSONObject(response);
                            String result= jsonObject.getString("result");
                            // Result codes are compared as strings; any other code skips every
                            // branch, and the screen stays open with the dialog dismissed.
                            if (result.equals("1001")){
                                ToastTool.showToast(getApplicationContext(),"验证成功");
                                finish();
                            }else if(result.equals("1002")){
                                String error=jsonObject.getString("error");
                                ToastTool.showToast(getApplicationContext(),error);
                                // The new GET refreshes the attempt label after a failed try, and
                                // its listener dismisses the dialog again.
                                GrabVolleyGet();
                            }else if (result.equals("1003")){
                                ToastTool.showToast(getApplicationContext(),"验证超过次数");
                                finish();
                            }
                            // Also runs after finish() in the 1001 and 1003 branches.
                            thisDialog.dismiss();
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
                thisDialog.dismiss();
                ToastTool.showToast(getApplicationContext(),"请检查您的网络状况");
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("vid", vid);
                map.put("id", id);
                map.put("money", money);
                return map;
            }
        };
        stringRequest.setTag("volleyget");
        mRequestQueue.add(stringRequest);
    }


    //用于点击半透明处无效
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (!ClickFilter.isFastClick()) {
            switch (v.getId()) {
                case R.id.confirm:
                    // The dialog is shown before the POST is queued, and the POST listeners
                    // dismiss it; an empty input is sent as an empty money value.
                    thisDialog.show();
                    money=Et_money.getText().toString();
                    ConfirmVolleyPost();
                    break;
                case R.id.cancel:
                    finish();
                    break;
            }
        }
    }
}
