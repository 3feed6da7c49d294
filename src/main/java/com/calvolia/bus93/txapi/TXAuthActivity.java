/*
 * Links the signed-in account to a QQ account. onCreate starts the Tencent login unless a session
 * is already valid. The result comes back through onActivityResult to qqLoginListener, whose
 * onComplete reads openid from the JSON reply and posts it with vid to the server. Cancelling, a
 * login error, a parsed server reply or a network failure each close the activity with finish,
 * after a toast where one is shown.
 */
package com.calvolia.bus93.txapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.main.BaseActivity;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 账号与QQ绑定
 */
public class TXAuthActivity extends BaseActivity {

	private Tencent mTencent;
	/**
	 * Public and static, so the instance created by the latest onCreate can be reached from other
	 * classes.
	 */
	public static QQAuth mQQAuth;
	private String openId;
	private String TAG = "TXEntryActivity";
	private final String APP_ID = "YOUR_QQ_APP_ID"; // 腾讯APPID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 创建Tencent实例用于QQ登录
		mQQAuth = QQAuth.createInstance(APP_ID, context);
		mTencent = Tencent.createInstance(APP_ID, context);
		// With a session that is already valid, no login screen is shown and nothing is posted.
		if (!mTencent.isSessionValid()) {
			mTencent.login(this, "all", qqLoginListener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the login result to the SDK, which reports it to qqLoginListener.
		Tencent.onActivityResultData(requestCode, resultCode, data,
				qqLoginListener);

		// handleResultData runs in addition only when resultCode equals this value.
		if (resultCode == 11101) { // QQ登录的请求码
			Tencent.handleResultData(data, qqLoginListener);
		}
	}

	/**
	 * QQ登录回调
	 */
	IUiListener qqLoginListener = new IUiListener() {
		@Override
		public void onCancel() {
			Log.d(TAG, "onCancel"); // 取消登录
			finish(); // 销毁掉当前Activity
		}

		@Override
		public void onComplete(Object response) {
			// Concatenating with an empty string turns the SDK response object into its JSON text.
			String result = "" + response;
			Log.e(TAG, "onComplete"); // 返回值含有access_token，不写入日志
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// A reply without openid throws here, so no request is posted and the activity
				// stays open.
				openId = jsonObject.getString("openid");
				qqauthVolleyPost();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError e) {
			Log.d(TAG, "onError"); // 登录错误
			finish(); // 销毁掉当前Activity
		}
	};

	/**
	 * 向服务器提交qq认证信息
	 */
	private void qqauthVolleyPost() {
		String url = "https://api.example/index.php/Person/account_qqauth";
		StringRequest stringRequet = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "POST请求成功 -> " + response);
						// 获得Json数据
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							String result = jsonObject.getString("result");
							// Result "1001" shows the success toast; any other result shows the
							// server's errortext, and both cases then finish the activity.
							if (result.equals("1001")) {
								ToastTool.showToast(getApplicationContext(),
										"账号与QQ绑定成功");
							} else {
								String errortext = jsonObject
										.getString("errortext");
								ToastTool.showToast(getApplicationContext(),
										errortext);
							}
							finish(); // 关闭Activity
						} catch (JSONException e) {
							Log.i(TAG, "JSON解析失败 -> ");
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG,
								"POST请求失败 -> " + error.getMessage(),
								error);
						ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
						finish(); // 关闭Activity
					}
				}) {
			@Override
			// 添加POST信息
			protected Map<String, String> getParams() {
				// Sent as form fields: vid together with the openId taken from the login reply.
				Map<String, String> map = new HashMap<String, String>();
				map.put("vid", vid);
				map.put("openId", openId);
				return map;
			}
		};
		stringRequet.setTag("volleypost");
		mRequestQueue.add(stringRequet);

	}
}
