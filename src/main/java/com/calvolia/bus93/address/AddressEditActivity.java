/*
 * Edits one address or creates a new one, depending on whether the "id" extra is present. With an
 * id, it first loads the stored fields into the form, and saving posts to the edit endpoint;
 * without one, saving posts to the add endpoint. Province, city and district are kept in three
 * fields rather than read back from the label. They are set either from the loaded record or from
 * the area dialog. Save requires a name and phone, posts the whole form, and on success returns
 * RESULT_OK and closes.
 */
package com.calvolia.bus93.address;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.main.BaseActivity;
import com.padant.liveselect.LiveAddressSelect;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增/编辑收货地址，extra "id" 为地址ID，没有则为新增
 */
public class AddressEditActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "AddressEditActivity";
    private String id;
    /**
     * These start empty, so saving a new address before picking an area sends empty strings for
     * all three.
     */
    private String province = "", city = "", district = "";
    private ImageButton Ibtn_back;
    private TextView Tv_title, Tv_shengshiqu;
    private EditText Et_name, Et_tel, Et_address;
    private RelativeLayout Rlyt_shengshiqu;
    private CheckBox Chk_isdefault;
    private Button Btn_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.address_edit);
        id = getIntent().getStringExtra("id");
        Ibtn_back = (ImageButton) findViewById(R.id.back);
        Tv_title = (TextView) findViewById(R.id.title);
        Et_name = (EditText) findViewById(R.id.name);
        Et_tel = (EditText) findViewById(R.id.tel);
        Rlyt_shengshiqu = (RelativeLayout) findViewById(R.id.shengshiqu);
        Tv_shengshiqu = (TextView) findViewById(R.id.tv_shengshiqu);
        Et_address = (EditText) findViewById(R.id.address);
        Chk_isdefault = (CheckBox) findViewById(R.id.chk_isdefault);
        Btn_save = (Button) findViewById(R.id.save);
        Ibtn_back.setOnClickListener(this);
        Rlyt_shengshiqu.setOnClickListener(this);
        Btn_save.setOnClickListener(this);
        // Add mode shows no dialog and loads nothing. Edit mode opens the dialog before the
        // request whose response dismisses it.
        if (id == null) {
            Tv_title.setText("新增收货地址");
        } else {
            Tv_title.setText("编辑收货地址");
            initDialog();
            DetailsVolleyGet();
        }
    }

    private void showArea() {
        // Joins the parts with single spaces, so an empty part leaves a double space between its
        // neighbours.
        Tv_shengshiqu.setText(province + " " + city + " " + district);
    }

    private void DetailsVolleyGet() {
        String url = "https://api.example/index.php/Person/getaddressdetails?id=" + id + "&vid=" + vid;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "GET请求成功 -> " + response);
                try {
                    // Fields are filled in order, so a missing key stops the rest. If "district"
                    // is absent, name, tel, province and city are already set, but the area label
                    // and the address are not.
                    JSONObject jsonObject = new JSONObject(response);
                    Et_name.setText(jsonObject.getString("name"));
                    Et_tel.setText(jsonObject.getString("tel"));
                    province = jsonObject.getString("province");
                    city = jsonObject.getString("city");
                    district = jsonObject.getString("district");
                    showArea();
                    Et_address.setText(jsonObject.getString("address"));
                    // "2" marks the default address and any other value leaves the box unchecked.
                    // This matches the save side, which sends "2" or "1".
                    Chk_isdefault.setChecked(jsonObject.getString("isdefault").equals("2"));
                } catch (JSONException e) {
                    Log.i(TAG, "JSON解析失败 -> " + response);
                    e.printStackTrace();
                }
                // Dismissed after parsing, whether or not parsing succeeded.
                thisDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i(TAG, "GET请求失败 -> " + volleyError.toString());
            }
        });
        request.setTag("volleyget");
        mRequestQueue.add(request);
    }

    private void selectArea() {
        final SweetAlertDialog sd = new SweetAlertDialog(context, 8);
        sd.setConfirmText("确定");
        sd.setCancelText("取消");
        sd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                // The picked values are read from LiveAddressSelect's static fields when confirm
                // is tapped, so whatever the picker last held is taken. Cancel leaves the three
                // fields unchanged.
                province = LiveAddressSelect.mCurrentProviceName;
                city = LiveAddressSelect.mCurrentCityName;
                district = LiveAddressSelect.mCurrentDistrictName;
                showArea();
                sd.dismiss();
            }
        });
        sd.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sd.dismiss();
            }
        });
        sd.show();
    }

    private void SaveVolleyPost() {
        // One method serves both modes. A null id picks the add endpoint and leaves "id" out of
        // the body; a present id picks edit and includes it.
        String url = "https://api.example/index.php/Person/" + (id == null ? "addaddressinfo" : "editaddressinfo");
        // The values are read from the form now, when save is tapped, and getParams returns this
        // map later. So edits made while the request is pending do not change it.
        final Map<String, String> map = new HashMap<String, String>();
        map.put("vid", vid);
        if (id != null) {
            map.put("id", id);
        }
        map.put("name", Et_name.getText().toString());
        map.put("tel", Et_tel.getText().toString());
        map.put("province", province);
        map.put("city", city);
        map.put("district", district);
        map.put("address", Et_address.getText().toString());
        // Checked maps to "2" and unchecked to "1", the same codes the load reads.
        map.put("isdefault", Chk_isdefault.isChecked() ? "2" : "1");
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i(TAG, "POST请求成功 -> " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only "1001" means saved. setResult comes before finish so the result reaches
                    // the caller's onActivityResult.
                    if (jsonObject.getString("result").equals("1001")) {
                        ToastTool.showToast(getApplicationContext(), "保存成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // On any other result the screen stays open with the form intact.
                        ToastTool.showToast(getApplicationContext(), jsonObject.getString("errortext"));
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "JSON解析失败 -> " + response);
                    e.printStackTrace();
                }
                thisDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "POST请求失败 -> " + error.getMessage(), error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return map;
            }
        };
        request.setTag("volleyget");
        mRequestQueue.add(request);
    }

    @Override
    public void onClick(View v) {
        if (!ClickFilter.isFastClick()) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.shengshiqu:
                    selectArea();
                    break;
                case R.id.save:
                    // Only name and phone are checked, and only for length, so whitespace passes;
                    // the area and address may be empty.
                    if (Et_name.getText().length() == 0 || Et_tel.getText().length() == 0) {
                        ToastTool.showToast(getApplicationContext(), "请填写收货人姓名和手机号码");
                    } else {
                        // The dialog is opened here because the save response handler dismisses
                        // thisDialog.
                        initDialog();
                        SaveVolleyPost();
                    }
                    break;
            }
        }
    }
}
