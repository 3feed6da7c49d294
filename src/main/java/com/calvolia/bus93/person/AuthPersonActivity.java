/*
 * Collects verification data and posts it to Auth/add. The constructor fixes everything that
 * differs between person and company: layout, title, type, the text fields and their parameter
 * names, the two photo views and their keys, and the screen opened on success. Tapping a photo
 * opens the gallery with the slot index as the request code. onActivityResult scales the chosen
 * image and keeps it as Base64 in pics. Confirm checks the text fields, then both photos, then
 * shows the dialog and posts.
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
 * 个人认证：姓名、手机号、身份证正反面照片。AuthCompanyActivity用同一逻辑，只换布局、字段、照片和类型
 */
public class AuthPersonActivity extends BaseActivity implements View.OnClickListener {
    /**
     * getSimpleName gives the running class, so AuthCompanyActivity logs under its own name.
     */
    private String TAG = getClass().getSimpleName();
    private final int layout;
    private final String title, type, picsHint;
    /**
     * fieldIds and fieldKeys pair up by index. picIds and picKeys must hold exactly two entries,
     * because the view and pics arrays are fixed at two.
     */
    private final int[] fieldIds, picIds;
    private final String[] fieldKeys, picKeys;//Auth/add的参数名
    private final Class<?> nowClass;
    private TextView Tv_title;
    private ImageButton IBtn_back;
    private EditText[] Et_fields;
    private ImageView[] Img_pics = new ImageView[2];
    /**
     * A slot stays null until its photo is picked, and confirm refuses to post while either slot
     * is null.
     */
    private String[] pics = new String[2];
    private Button Btn_confirm;

    /**
     * No-argument constructor used by Android. The person form uses type 2 and sends the
     * personname field under the parameter company, because the entries in fieldKeys are the
     * parameter names.
     */
    public AuthPersonActivity() {
        this(R.layout.auth_activity_person, "个人认证", "2", AuthNowPersonActivity.class,
                new int[]{R.id.personname, R.id.phone}, new String[]{"company", "phone"},
                new int[]{R.id.frontcard_pic, R.id.concard_pic}, new String[]{"frontcard_pic", "concard_pic"},
                "请上传身份证正反面照片");
    }

    protected AuthPersonActivity(int layout, String title, String type, Class<?> nowClass, int[] fieldIds,
                                 String[] fieldKeys, int[] picIds, String[] picKeys, String picsHint) {
        this.layout = layout;
        this.title = title;
        this.type = type;
        this.nowClass = nowClass;
        this.fieldIds = fieldIds;
        this.fieldKeys = fieldKeys;
        this.picIds = picIds;
        this.picKeys = picKeys;
        this.picsHint = picsHint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        Tv_title = (TextView) findViewById(R.id.title);
        Tv_title.setText(title);
        IBtn_back = (ImageButton) findViewById(R.id.back);
        // Sized from fieldIds, so a subclass may pass any number of text fields.
        Et_fields = new EditText[fieldIds.length];
        for (int i = 0; i < fieldIds.length; i++) {
            Et_fields[i] = (EditText) findViewById(fieldIds[i]);
        }
        // Fixed at two photo slots; each index doubles as the request code in pick.
        for (int i = 0; i < 2; i++) {
            Img_pics[i] = (ImageView) findViewById(picIds[i]);
            Img_pics[i].setOnClickListener(this);
        }
        Btn_confirm = (Button) findViewById(R.id.confirm);
        IBtn_back.setOnClickListener(this);
        Btn_confirm.setOnClickListener(this);
    }

    private void AuthVolleyPost() {
        String url = "https://api.example/index.php/Auth/add";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "post请求成功 -> " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On 1001 the status screen replaces this form; otherwise the user stays on
                    // the form to correct the input.
                    if (jsonObject.getString("result").equals("1001")) {
                        ToastTool.showToast(getApplicationContext(), "提交成功，请等待审核");
                        startActivity(new Intent(context, nowClass));
                        finish();
                    } else {
                        ToastTool.showToast(getApplicationContext(), jsonObject.getString("errortext"));
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "JSON解析失败" + response);
                    e.printStackTrace();
                }
                // Placed after the try, so the dialog closes whether parsing succeeded or not.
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
                // Built when Volley sends the request, so it reads the fields' current text. For
                // the company form it sends vid, type 1, company, tax_number, phone, license_pic
                // and food_pic.
                Map<String, String> map = new HashMap<String, String>();
                map.put("vid", vid);
                map.put("type", type);
                for (int i = 0; i < fieldKeys.length; i++) {
                    map.put(fieldKeys[i], Et_fields[i].getText().toString());
                }
                map.put(picKeys[0], pics[0]);
                map.put(picKeys[1], pics[1]);
                return map;
            }
        };
        stringRequest.setTag("volleyget");
        mRequestQueue.add(stringRequest);
    }

    /** 相册选取的照片：缩到480宽后转Base64 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the slot's previous image and data unchanged.
        if (resultCode == RESULT_OK) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                // Width becomes 480 and height keeps the ratio, multiplying before dividing:
                // 1200x1600 gives 480x640, and 1000x750 gives 480x360.
                bitmap = Bitmap.createScaledBitmap(bitmap, 480, bitmap.getHeight() * 480 / bitmap.getWidth(), true);
                // requestCode is the slot index passed to pick, 0 or 1.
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
            if (v.getId() == R.id.back) {
                finish();
            } else if (v.getId() == R.id.confirm) {
                // Text fields are checked before photos, so an empty field is reported first.
                if (anyEmpty()) {
                    ToastTool.showToast(getApplicationContext(), "请输入完整信息");
                } else if (pics[0] == null || pics[1] == null) {
                    ToastTool.showToast(getApplicationContext(), picsHint);
                } else {
                    initDialog();
                    AuthVolleyPost();
                }
            } else {
                // Any other clicked view is treated as a photo: the first photo view maps to slot
                // 0 and everything else to slot 1.
                pick(v == Img_pics[0] ? 0 : 1);
            }
        }
    }

    private boolean anyEmpty() {
        for (EditText field : Et_fields) {
            // Only zero length counts as empty, so a field holding just spaces passes.
            if (field.getText().length() == 0) {
                return true;
            }
        }
        return false;
    }
}
