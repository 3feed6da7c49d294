/*
 * Lets the user bind or unbind QQ, WeChat and Weibo accounts with three toggles. SettingVolleyGet
 * reads the bound state from Person/accountlist and sets each toggle; it runs in onCreate, on
 * every onResume and after every unbind. Switching a toggle on checks that the matching client app
 * is installed and starts that platform's auth flow. Switching one off records the platform in
 * type and posts it with vid to Person/close_auth. Every path ends by reloading the state from the
 * server, so the toggles always reflect the server rather than local taps.
 */
package com.calvolia.bus93.person;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.dorrobex.A6984896363788.wxapi.WXLoginHelper;
import com.calvolia.bus93.Tool.AvilibleTool;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.main.BaseActivity;
import com.calvolia.bus93.txapi.TXAuthActivity;
import com.calvolia.bus93.wbapi.WBAuthActivity;
import com.zcw.togglebutton.ToggleButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BudingSettingActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = "BudingSettingActivity";

	// 声明一个ToggleBtn控件
	private ToggleButton toggleBtn_weibo;
	private ToggleButton toggleBtn_qq;
	private ToggleButton toggleBtn_weixin;
	private TextView Tv_title;
	private ImageButton IBtn_back;
	/**
	 * Holds the platform being unbound ("qq", "wx" or "weibo"); it must be set before
	 * closeauthVolleyPost, because getParams and the error handler read it later.
	 */
	private String type;
	
	private boolean clientInstalled;

	/**
	 * Created eagerly so the WeChat toggle can start authorisation without setup.
	 */
	private WXLoginHelper wxLoginHelper = new WXLoginHelper();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.binding_setting);

		initDialog();
		initView();
		initEvent();
		SettingVolleyGet();
	}

	private void initView() {

		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("绑定设置");
		IBtn_back = (ImageButton) findViewById(R.id.back);
		toggleBtn_qq = (ToggleButton) findViewById(R.id.qq);
		toggleBtn_weibo = (ToggleButton) findViewById(R.id.weibo);
		toggleBtn_weixin = (ToggleButton) findViewById(R.id.weixin);

	}


	private void initEvent() {
		IBtn_back.setOnClickListener(this);
		toggleBtn_qq.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				Log.i(TAG,"toggleBtn_qq");
				// Turning on checks for the QQ client; if it is present, TXAuthActivity is started
				// for a result with request code 0, otherwise the toggle is reset and the server
				// state reloaded.
				if (on) {
					 clientInstalled = AvilibleTool.isQQClientAvailable(context);
					if(clientInstalled){
						thisDialog.show();
						Intent intent = new Intent(BudingSettingActivity.this,TXAuthActivity.class);
						startActivityForResult(intent, 0);
					}else{
						ToastTool.showToast(context, "您还未安装QQ客户端");
						toggleBtn_qq.setToggleOff();
						SettingVolleyGet();
					}
				} else {// 关闭
					
					type="qq";
					closeauthVolleyPost();
				}

			}
		});

		toggleBtn_weixin.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				// The dialog is shown for both directions; SettingVolleyGet or the close request's
				// error handler is what later dismisses it.
				thisDialog.show();
				if (on) {
					clientInstalled = AvilibleTool.isWeixinAvilible(context);
					if(clientInstalled){
						// WeChat authorisation goes through wxLoginHelper rather than an activity
						// started here, and the toggle is refreshed later by onResume.
						wxLoginHelper.weixin_auth(context);
					}else{
						ToastTool.showToast(context, "您还未安装微信客户端");
						toggleBtn_weixin.setToggleOff();
						SettingVolleyGet();
					}
				} else {// 关闭

					type="wx";
					closeauthVolleyPost();
				}

			}
		});

		toggleBtn_weibo.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				thisDialog.show();
				if (on) {
					Log.i(TAG,"on");
					clientInstalled = AvilibleTool.isWeiBoAvailable(context);
					if(clientInstalled){
						Intent intent_weibo = new Intent(BudingSettingActivity.this,
								WBAuthActivity.class);
						// WBAuthActivity is started without a result; when the user comes back,
						// onResume reloads the bound state.
						startActivity(intent_weibo);
						thisDialog.show();
					}else{
						ToastTool.showToast(getApplicationContext(), "您还未安装微博客户端");
						toggleBtn_weibo.setToggleOff();
						SettingVolleyGet();
					}	
				} else {
					Log.i(TAG,"off");
					type="weibo";
					closeauthVolleyPost();
				}

			}
		});
	}

	private void SettingVolleyGet() {
        
        // vid is sent in the query string because this is a GET.
        String url = "https://api.example/index.php/Person/accountlist" + "?vid="+vid;
        
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	Log.i(TAG, "GET请求成功-->" + response);
            	try {
        	        JSONObject jsonObject = new JSONObject(response);
        	        // Each platform key equal to "1" turns its toggle on, any other value turns it
        	        // off; for example {"sina":"1","qq":"0","weixin":"0"} leaves only Weibo on.
        	        if(jsonObject.getString("sina").equals("1")){
        	        	toggleBtn_weibo.setToggleOn();
        	        }else{
        	        	toggleBtn_weibo.setToggleOff();
        	        }
        	        if(jsonObject.getString("qq").equals("1")){
        	        	toggleBtn_qq.setToggleOn();
        	        }else{
        	        	toggleBtn_qq.setToggleOff();
        	        }
        	        if(jsonObject.getString("weixin").equals("1")){
        	        	toggleBtn_weixin.setToggleOn();
        	        }else{
        	        	toggleBtn_weixin.setToggleOff();
        	        }
        	        
        		} catch (JSONException e) {
        			Log.i(TAG, "JSON解析失败" + response);
        			e.printStackTrace();
        			
        		}
            	// The dialog is dismissed after parsing whether or not it succeeded, which ends
            	// every flow that showed it.
            	thisDialog.dismiss();
                
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            	Log.i(TAG, "GET请求失败-->" + volleyError.toString());
            	thisDialog.dismiss();
            	ToastTool.showToast(context, "请检查您的网络状况");
            }
        });
        stringRequest.setTag("volleyget");
        mRequestQueue.add(stringRequest);
    }
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	private void closeauthVolleyPost() {

		String url = "https://api.example/index.php/Person/close_auth";

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "POST请求成功 -> " + response);
				try {
					// 以下为POST方式返回JSON CODE解析，可以根据实际情况进行调整
					JSONObject jsonObject = new JSONObject(response);
					// A result of "1001" shows the unbind-succeeded toast; any other value shows
					// the server's errortext. Both branches reload the list, so the toggle ends in
					// the server's state.
					if (jsonObject.getString("result").equals("1001")) {
						ToastTool.showToast(getApplicationContext(), "解绑成功");
						SettingVolleyGet();
					}else {
						String errortext = jsonObject.getString("errortext");
						ToastTool.showToast(getApplicationContext(), errortext);
						SettingVolleyGet();
					}
				} catch (JSONException e) {
					Log.i(TAG, "JSON解析失败 -> ");
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "POST请求失败 -> " + error.getMessage(), error);
				thisDialog.dismiss();
				ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
				// 解绑未成功，账号仍绑定
				(type.equals("qq") ? toggleBtn_qq : type.equals("wx") ? toggleBtn_weixin : toggleBtn_weibo).setToggleOn();
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();

				map.put("vid", vid);
				map.put("type", type);

				return map;
			}

		};

		stringRequest.setTag("volleypost");
		mRequestQueue.add(stringRequest);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here picks up bindings made in the auth screens started by the toggles once
		// the user returns.
		SettingVolleyGet();
	}
	
	@Override
	public void onClick(View v) {
		// Taps that ClickFilter reports as too fast are ignored; only the back button is routed
		// here.
		if(!ClickFilter.isFastClick()){
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			default:
				break;
			}
		}
	}
}
