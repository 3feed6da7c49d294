package com.calvolia.bus93.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.MapChange;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.main.BaseActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 企业认证：企业名称、税号、手机号、营业执照和食品经营许可证照片
 */
public class AuthCompanyActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "AuthCompanyActivity";
    private TextView Tv_title;
    private ImageButton IBtn_back;
    private EditText Et_company, Et_tax_number, Et_phone;
    private ImageView[] Img_pics = new ImageView[2];//营业执照, 食品经营许可证
    private String[] pics = new String[2];
    private Button Btn_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.auth_activity_company);
        Tv_title = (TextView) findViewById(R.id.title);
        Tv_title.setText("企业认证");
        IBtn_back = (ImageButton) findViewById(R.id.back);
        Et_company = (EditText) findViewById(R.id.company);
        Et_tax_number = (EditText) findViewById(R.id.tax_number);
        Et_phone = (EditText) findViewById(R.id.phone);
        Img_pics[0] = (ImageView) findViewById(R.id.license_pic);
        Img_pics[1] = (ImageView) findViewById(R.id.food_pic);
        Btn_confirm = (Button) findViewById(R.id.confirm);
        IBtn_back.setOnClickListener(this);
        Img_pics[0].setOnClickListener(this);
        Img_pics[1].setOnClickListener(this);
        Btn_confirm.setOnClickListener(this);
    }

    private void AuthVolleyPost() {
        String url = "http://api.example/index.php/Auth/add";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "post请求成功 -> " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("result").equals("1001")) {
                        ToastTool.showToast(getApplicationContext(), "提交成功，请等待审核");
                        startActivity(new Intent(context, AuthNowCompanyActivity.class));
                        finish();
                    } else {
                        ToastTool.showToast(getApplicationContext(), jsonObject.getString("errortext"));
                    }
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
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("vid", vid);
                map.put("type", "1");
                map.put("company", Et_company.getText().toString());
                map.put("tax_number", Et_tax_number.getText().toString());
                map.put("phone", Et_phone.getText().toString());
                map.put("license_pic", pics[0]);
                map.put("food_pic", pics[1]);
                return map;
            }
        };
        stringRequest.setTag("volleyget");
        mRequestQueue.add(stringRequest);
    }

    /** 相册选取的照片：缩到480宽后转Base64 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                bitmap = Bitmap.createScaledBitmap(bitmap, 480, bitmap.getHeight() * 480 / bitmap.getWidth(), true);
                Img_pics[requestCode].setImageBitmap(bitmap);
                pics[requestCode] = MapChange.bitmapToBase64(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void pick(int which) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, which);
    }

    @Override
    public void onClick(View v) {
        if (!ClickFilter.isFastClick()) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.license_pic:
                    pick(0);
                    break;
                case R.id.food_pic:
                    pick(1);
                    break;
                case R.id.confirm:
                    if (Et_company.getText().length() == 0 || Et_tax_number.getText().length() == 0
                            || Et_phone.getText().length() == 0) {
                        ToastTool.showToast(getApplicationContext(), "请输入完整信息");
                    } else if (pics[0] == null || pics[1] == null) {
                        ToastTool.showToast(getApplicationContext(), "请上传营业执照和食品经营许可证照片");
                    } else {
                        initDialog();
                        AuthVolleyPost();
                    }
                    break;
            }
        }
    }
}
