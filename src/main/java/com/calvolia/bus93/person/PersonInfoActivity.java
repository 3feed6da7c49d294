/*
 * Shows the signed-in user's profile and sends each row to its editor. PersonVolleyPost fetches
 * name, phone, sex and avatar. EditVolleyPost changes sex or avatar on the server and fetches the
 * profile again on success. Name and phone are edited in other screens started for a result, and
 * onActivityResult fetches again when they return. Signing out clears the stored login, closes the
 * screens registered for exit and opens IndexActivity.
 */
package com.calvolia.bus93.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.MapChange;
import com.calvolia.bus93.Tool.MyDate;
import com.calvolia.bus93.Tool.SharedPreference;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.login.IndexActivity;
import com.calvolia.bus93.main.BaseActivity;
import com.calvolia.bus93.main.MyApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料：头像、昵称、手机、性别、登录/支付密码、退出登录
 */
public class PersonInfoActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "PersonInfoActivity";
    /**
     * Kept from the last profile load, so the name editor opens with the current value.
     */
    private String username;
    private ImageButton Ibtn_back;
    private TextView Tv_title, Tv_nickname, Tv_phone;
    private ImageView Img_logo, Img_sex;
    private RelativeLayout Rlyt_phone, Rlyt_person_name, Rlyt_sex, Rlyt_changepassword, Rlyt_paypwd;
    private Button Btn_exit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.personal_info);
        // Sets up imageLoader and options before any reply can display the avatar.
        InitCircleImageLoader();
        initView();
        // Shown before the fetch, because the fetch listeners are what dismiss it.
        initDialog();
        PersonVolleyPost();
    }

    private void initView() {
        Ibtn_back = (ImageButton) findViewById(R.id.back);
        Tv_title = (TextView) findViewById(R.id.title);
        Tv_title.setText("个人资料");
        Img_logo = (ImageView) findViewById(R.id.user_logo);
        Tv_nickname = (TextView) findViewById(R.id.user_nickname);
        Tv_phone = (TextView) findViewById(R.id.phone);
        Img_sex = (ImageView) findViewById(R.id.img_sex);
        Rlyt_phone = (RelativeLayout) findViewById(R.id.rlyt_phone);
        Rlyt_person_name = (RelativeLayout) findViewById(R.id.rlyt_person_name);
        Rlyt_sex = (RelativeLayout) findViewById(R.id.rlyt_sex);
        Rlyt_changepassword = (RelativeLayout) findViewById(R.id.rlyt_changepassword);
        Rlyt_paypwd = (RelativeLayout) findViewById(R.id.rlyt_paypwd);
        Btn_exit = (Button) findViewById(R.id.account_exit);
        Ibtn_back.setOnClickListener(this);
        Img_logo.setOnClickListener(this);
        Rlyt_phone.setOnClickListener(this);
        Rlyt_person_name.setOnClickListener(this);
        Rlyt_sex.setOnClickListener(this);
        Rlyt_changepassword.setOnClickListener(this);
        Rlyt_paypwd.setOnClickListener(this);
        Btn_exit.setOnClickListener(this);
    }

    private void PersonVolleyPost() {
        String url = "https://api.example/index.php/Person/index";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "post请求成功 -> " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing key throws JSONException. Views set before that point keep their
                    // new values and the rest keep their old ones.
                    username = jsonObject.getString("username");
                    Tv_nickname.setText(username);
                    Tv_phone.setText(jsonObject.getString("phone"));
                    String sex = jsonObject.getString("sex");
                    // Any value other than 女 or 男 leaves the icon as it was.
                    if (sex.equals("女")) {
                        Img_sex.setBackgroundResource(R.drawable.iconfont_xingbienv);
                    } else if (sex.equals("男")) {
                        Img_sex.setBackgroundResource(R.drawable.icon_nan);
                    }
                    imageLoader.displayImage(jsonObject.getString("logo"), Img_logo, options);
                } catch (JSONException e) {
                    Log.i(TAG, "JSON解析失败" + response);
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
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // The profile is requested with vid as the only parameter.
                map.put("vid", vid);
                return map;
            }
        };
        stringRequest.setTag("volleyget");
        mRequestQueue.add(stringRequest);
    }

    /** 修改性别(sex: 男/女)或头像(logo: Base64 JPEG)，成功后重新读取个人资料 */
    private void EditVolleyPost(String path, final String key, final String value) {
        // For example, EditVolleyPost("editusersex", "sex", "男") posts vid and sex=男 to
        // Person/editusersex.
        String url = "https://api.example/index.php/Person/" + path;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "post请求成功 -> " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("result").equals("1001")) {
                        ToastTool.showToast(getApplicationContext(), "修改成功");
                        // Fetching again makes the screen show the values the server returns, not
                        // the ones just chosen.
                        PersonVolleyPost();
                    } else {
                        ToastTool.showToast(getApplicationContext(), jsonObject.getString("errortext"));
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "JSON解析失败" + response);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, error.getMessage(), error);
                // Nothing is retried, and the screen keeps its old values.
                ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("vid", vid);
                map.put(key, value);
                return map;
            }
        };
        stringRequest.setTag("volleyget");
        mRequestQueue.add(stringRequest);
    }

    private void selectSex() {
        // Each listener below posts one value and then closes the dialog; cancelling or tapping
        // outside sends nothing.
        final SweetAlertDialog sd = new SweetAlertDialog(this, 6);
        sd.setTitleText("性别");
        sd.setCancelable(true);
        sd.setCanceledOnTouchOutside(true);
        sd.setFirstBtnText("男");
        sd.setSecondBtnText("女");
        sd.setAliPayClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                EditVolleyPost("editusersex", "sex", "男");
                sd.dismiss();
            }
        });
        sd.setWxPayClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                EditVolleyPost("editusersex", "sex", "女");
                sd.dismiss();
            }
        });
        sd.show();
    }

    private void exit() {
        // The stored login and the in-memory vid are cleared before the registered screens are
        // finished and the entry screen opens.
        SharedPreference.set("NULL", context);
        MyDate.setMyVid(null);
        MyApplication.getInstance().exit();
        startActivity(new Intent(context, IndexActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match onClick: 0 is name, 1 is avatar, 2 is phone. The name editor causes
        // a new fetch only when it returns result 4; the phone editor causes one on any result,
        // including cancel.
        if ((requestCode == 0 && resultCode == 4) || requestCode == 2) {
            PersonVolleyPost();
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            // 拍照返回缩略图，相册返回图片Uri
            try {
                // Checking getData first decides which of the two sources is read.
                Bitmap photo = data.getData() != null
                        ? MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData())
                        : (Bitmap) data.getExtras().get("data");
                // Resized by changeMapSize, then encoded and posted as logo; the profile fetched
                // on success then shows the new avatar.
                EditVolleyPost("edituserlogo", "logo", MapChange.bitmapToBase64(MapChange.changeMapSize(photo)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (!ClickFilter.isFastClick()) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.user_logo:
                    // Returns through onActivityResult with request code 1.
                    startActivityForResult(new Intent(context, SelectPicPopupWindow.class), 1);
                    break;
                case R.id.rlyt_person_name:
                    Intent intent_name = new Intent(context, ChangeNameActivity.class);
                    intent_name.putExtra("name", username);
                    // Request code 0; the current name is passed as the name extra.
                    startActivityForResult(intent_name, 0);
                    break;
                case R.id.rlyt_phone:
                    startActivityForResult(new Intent(context, ChangePhoneActivity.class), 2);
                    break;
                case R.id.rlyt_sex:
                    selectSex();
                    break;
                case R.id.rlyt_changepassword:
                    // Started without a result, so returning from it does not fetch the profile
                    // again.
                    startActivity(new Intent(context, ChangePasswordActivity.class));
                    break;
                case R.id.rlyt_paypwd:
                    startActivity(new Intent(context, ChangePayPwdActivity.class));
                    break;
                case R.id.account_exit:
                    // Sign-out happens at once, with no confirmation dialog.
                    exit();
                    break;
            }
        }
    }
}
