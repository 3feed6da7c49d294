/*
 * Shows the current state of a company verification request. onCreate builds the page hidden, then
 * AuthVolleyPost posts the inherited vid to the Auth/content endpoint. On a reply it fills in the
 * company name, status, tax number, phone and two remote images, reveals the page and closes the
 * dialog. A rejected request also shows the reason and a button that closes this screen and opens
 * AuthCompanyActivity to apply again. Both buttons are handled by onClick behind a fast-click
 * filter.
 */
package com.calvolia.bus93.person;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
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

/**
 * @function 企业认证详细信息
 */
public class AuthNowCompanyActivity extends BaseActivity implements View.OnClickListener{
	
	private String TAG="AuthNowCompanyActivity";
	
	// 信息界面
	private ScrollView mainView;
	/**
	 * Tv_reject and Tv_rejects start invisible and become visible only when the server reports
	 * status "2".
	 */
	private TextView Tv_title, Tv_personname, Tv_status, Tv_reject, Tv_rejects, Tv_phone,Tv_tax_number;
	private ImageButton IBtn_back;			// 返回上一页
	/**
	 * Btn_confirm stays invisible unless the request was rejected, so the re-apply path is
	 * reachable only after a rejection.
	 */
	private Button Btn_confirm;
	
	/** 	///// 定义图片控件	*/
	private ImageView Img_frontcard_pic, Img_concard_pic;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, otherwise Android throws when
        // the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.auth_now_company);
		
		// Order matters: the dialog and views must exist before AuthVolleyPost, because its
		// callbacks dismiss thisDialog and write into the views.
		initDialog();
		initView(); // 初始化View
		initEvent(); // 初始化事件
		AuthVolleyPost();
	}
	
	private void initView() {
		
		mainView = (ScrollView) findViewById(R.id.mainView);
		// The page stays invisible until every field has been parsed, so the user never sees a
		// half-filled form.
		mainView.setVisibility(ScrollView.INVISIBLE);
		
		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("企业认证");
		Tv_tax_number=(TextView) findViewById(R.id.tax_number);
		IBtn_back = (ImageButton) findViewById(R.id.back);
		
		Img_frontcard_pic = (ImageView) findViewById(R.id.frontcard_pic);
		Img_concard_pic = (ImageView) findViewById(R.id.concard_pic);
		
		Btn_confirm = (Button) findViewById(R.id.confirm);
		Btn_confirm.setVisibility(Button.INVISIBLE);
		
		
		Tv_personname = (TextView) findViewById(R.id.personname);
		Tv_reject = (TextView) findViewById(R.id.reject);
		Tv_status = (TextView) findViewById(R.id.status);
		Tv_reject.setVisibility(TextView.INVISIBLE);
		Tv_rejects = (TextView) findViewById(R.id.rejects);
		Tv_rejects.setVisibility(TextView.INVISIBLE);
		Tv_phone = (TextView) findViewById(R.id.phone);
	}
	
	private void initEvent() {
		
		IBtn_back.setOnClickListener(this);
		Btn_confirm.setOnClickListener(this);
		
	}
	
private void AuthVolleyPost() {
	        
        String url = "https://api.example/index.php/Auth/content";
        
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	// Volley delivers this callback on the main thread, so the views are updated
            	// directly.
            	Log.i(TAG, "post请求成功 -> "+response);
            	try {
        	        
        	        String company,status,frontcard_pic,concard_pic,tax_number;
        	        //以下为POST方式返回JSON CODE解析，可以根据实际情况进行调整
        	        JSONObject jsonObject = new JSONObject(response);
        	        // getString throws JSONException for any missing key, which skips every later
        	        // UI update, so the page is revealed only when all these keys are present.
        	        company = jsonObject.getString("company");
        	        status  = jsonObject.getString("b_state");
        	        frontcard_pic = jsonObject.getString("license_pic");
        	        concard_pic = jsonObject.getString("food_pic");
        	        tax_number = jsonObject.getString("tax_number");
        	        
        	        // Maps b_state to a label: "1" under review, "2" rejected, "3" approved; any
        	        // other value is shown as received. Only for "2" is the "reject" key also
        	        // required, for example {"b_state":"2","reject":"..."} shows the reason and
        	        // the re-apply button.
        	        if(status.equals("1")){
        	        	status = "审核中";
        	        }else if(status.equals("2")){
        	        	status = "未通过";
        	        	String reject  = jsonObject.getString("reject");
        	        	Tv_reject.setText(reject);
        	        	Tv_reject.setVisibility(TextView.VISIBLE);
        	        	Tv_rejects = (TextView) findViewById(R.id.rejects);
        	        	Tv_rejects.setVisibility(TextView.VISIBLE);
        	        	Btn_confirm.setVisibility(Button.VISIBLE);
        	        }else if(status.equals("3")){
        	        	status = "通过";
        	        }
        	        String phone = jsonObject.getString("phone");
        	        
        	        Tv_phone.setText("帐号为"+phone+" 默认密码为123456");
        	        Tv_personname.setText(company);
        	        Tv_status.setText(status);
        	        Tv_tax_number.setText(tax_number);
        	        
        	        // The image URLs come from license_pic and food_pic and are loaded
        	        // asynchronously by the inherited imageLoader with the shared options.
        	        imageLoader.displayImage(frontcard_pic,Img_frontcard_pic,options);
        	        imageLoader.displayImage(concard_pic,Img_concard_pic,options);
        	        mainView.setVisibility(ScrollView.VISIBLE);
        	        thisDialog.dismiss();
        	        
        		} catch (JSONException e) {
        			Log.i(TAG, "JSON解析失败"+response);
        			e.printStackTrace();
        			
        		}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	// On a network or HTTP error the dialog is closed but the page stays hidden, so
            	// only the back button remains usable.
            	Log.e(TAG, error.getMessage(), error);
            	thisDialog.dismiss();
            	ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
            }
        }) {
			@Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();

                map.put("vid", vid);

                return map;
            }
        };
        stringRequest.setTag("volleyget");
        // The tag lets requests in the inherited queue be cancelled together by tag.
        mRequestQueue.add(stringRequest);
    }
	

	
	@Override
	public void onClick(View v) {
		// Taps that ClickFilter.isFastClick reports as too fast are ignored, so a double tap
		// cannot open the form twice.
		if(!ClickFilter.isFastClick()){
			switch (v.getId()) {
			case R.id.confirm:
				// Finishing before starting the form removes this status page from the back stack,
				// so pressing back from the form does not return to it.
				finish();
				Intent intent = new Intent(context, AuthCompanyActivity.class);
				startActivity(intent);
				
				break;
			case R.id.back:
				finish();
				break;	
			default:
				break;
			}
		}
	}
}
