/*
 * Signs a user in with QQ and maps the QQ account to the app's vid. After login, LoginListener
 * stores openid and the token on the Tencent instance and asks the server whether that openid is
 * known. Result "1001" stores vid and opens MainActivity directly, while "1002" keeps the returned
 * vid, fetches the QQ profile through DataListener and submits nickname, gender and picture with
 * qqauthVolleyPost before opening MainActivity. The openid, profile fields and vid are shared
 * fields filled in that order, so qqauthVolleyPost must run only after both the lookup and the
 * profile fetch have set them. On the success paths the QQ session is logged out before the
 * activity finishes.
 */
package com.calvolia.bus93.txapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calvolia.bus93.Tool.SharedPreference;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.main.BaseActivity;
import com.calvolia.bus93.main.MainActivity;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 实现QQ登录接口
 */
public class TXLoginActivity extends BaseActivity {

	private Tencent mTencent;
	public static QQAuth mQQAuth;
	private String TAG = "TXEntryActivity";
	private final String APP_ID = "YOUR_QQ_APP_ID"; // 腾讯APPID
	/**
	 * Filled by the callbacks in sequence: openid at login, vid from the lookup, then username,
	 * sex and picurl from the profile.
	 */
	private String openid, username, sex, picurl, vid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 创建Tencent实例用于QQ登录
		mQQAuth = QQAuth.createInstance(APP_ID, context);
		mTencent = Tencent.createInstance(APP_ID, context);
		if (!mTencent.isSessionValid()) {
			// The login reply goes to LoginListener, which continues the sign-in chain.
			mTencent.login(this, "all", LoginListener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "REQUEST_LOGIN1");
		// The activity result goes to TecentListener, which only stores openid and the token and
		// starts no request.
		Tencent.onActivityResultData(requestCode, resultCode, data,
				TecentListener);
		// Any other resultCode finishes the activity right away.
		if (resultCode == 11101) { // QQ登录的请求码
			Log.e(TAG, "REQUEST_LOGIN2");
			Tencent.handleResultData(data, TecentListener);
			ToastTool
					.showToast(getApplicationContext(), "正在获取个人资料，请耐心等待");
		} else {
			this.finish();
		}
	}

	/**
	 * QQ登录结果回调
	 */
	IUiListener TecentListener = new IUiListener() {
		@Override
		public void onCancel() {
			Log.d(TAG, "onCancel");
		}

		@Override
		public void onComplete(Object response) {
			String result = "" + response;
			Log.d(TAG, "onComplete"); // 返回值含有access_token，不写入日志
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				openid = jsonObject.getString("openid");
				String access_token = jsonObject.getString("access_token");
				String expires = jsonObject.getString("expires_in");
				mTencent.setOpenId(openid);
				mTencent.setAccessToken(access_token, expires);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d(TAG, "onComplete");

		}

		@Override
		public void onError(UiError e) {
			Log.d(TAG, "onError");
		}
	};

	/**
	 * QQ登录回调，成功后根据openid登录
	 */
	IUiListener LoginListener = new IUiListener() {
		@Override
		public void onCancel() {
			Log.d(TAG, "onCancel");
		}

		@Override
		public void onComplete(Object response) {
			String result = "" + response;
			Log.e(TAG, "onComplete"); // 返回值含有access_token，不写入日志
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				openid = jsonObject.getString("openid");
				String access_token = jsonObject.getString("access_token");
				String expires = jsonObject.getString("expires_in");
				// Setting openid and the token on mTencent lets the later UserInfo call build its
				// QQToken from them.
				mTencent.setOpenId(openid);
				mTencent.setAccessToken(access_token, expires);
				// The server lookup runs only after the token is set, because the "1002" path
				// needs mTencent.getQQToken.
				openidVolleyGet();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError e) {
			Log.d(TAG, "onError");
		}
	};

	/**
	 * 获得个人资料接口
	 */
	IUiListener DataListener = new IUiListener() {
		@Override
		public void onCancel() {
			Log.d(TAG, "onCancel");
		}

		@Override
		public void onComplete(Object response) {
			String result = "" + response;
			Log.d(TAG, result); // 获取到的请求返回值
			// 解析数据
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// The profile keys nickname, gender and figureurl_qq_2 become the username, sex
				// and picurl fields that qqauthVolleyPost sends.
				username = jsonObject.getString("nickname");
				sex = jsonObject.getString("gender");
				picurl = jsonObject.getString("figureurl_qq_2");
				qqauthVolleyPost();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d(TAG, result);
		}

		@Override
		public void onError(UiError e) {
			Log.d(TAG, "onError");
		}
	};

	/**
	 * 根据openid进行自动登录
	 */
	private void openidVolleyGet() {
		String url = "https://api.example/index.php/Account/login_qqauth?openId=" + openid;
		StringRequest stringRequet = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "GET请求成功-->" + response);
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(response);
							String result = jsonObject.getString("result");
							// 已经提交过个人资料
							if (result.equals("1001")) {
								// Known account: the vid is saved through SharedPreference.set
								// before MainActivity opens.
								vid = jsonObject.getString("vid");
								// 存储id
								SharedPreference.set(vid, context);
								Intent intent = new Intent(context,
										MainActivity.class);
								startActivity(intent);
								ToastTool.showToast(getApplicationContext(),
										"正在登入");
								// The QQ session is logged out once the app's own vid has been
								// stored.
								mTencent.logout(context);
								finish();
							}
							if (result.equals("1002")) {
								// New account: the vid is kept in memory and saved only after the
								// profile has been submitted successfully.
								vid = jsonObject.getString("vid");
								UserInfo userInfo = new UserInfo(context,
										mTencent.getQQToken());
								userInfo.getUserInfo(DataListener);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.i(TAG, "GET请求失败-->" + volleyError.toString());
						ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
						finish();
					}
				});
		stringRequet.setTag("volleyget");
		// 超时20秒，失败后重试一次
		stringRequet.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		mRequestQueue.add(stringRequet);
	}

	/**
	 * 向服务器提交qq认证信息
	 */
	private void qqauthVolleyPost() {
		String url = "https://api.example/index.php/Account/login_qqauth_submit";
		StringRequest stringRequet = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "POST请求成功 -> " + response);
						// 获得Json数据
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(response);
							String result = jsonObject.getString("result");// 获取结果
							// Only "1001" stores vid and opens MainActivity.
							if (result.equals("1001")) {
								// 存储id
								SharedPreference.set(vid, context);
								Intent intent = new Intent(context,
										MainActivity.class);
								startActivity(intent);
								mTencent.logout(context);
								finish(); // 关闭Activity
							}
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
						finish();
					}
				}) {
			@Override
			// 添加POST信息
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				// Form fields: the vid from the lookup plus the profile fields set by
				// DataListener.
				map.put("vid", vid);
				map.put("picurl", picurl);
				map.put("username", username);
				map.put("sex", sex);
				return map;
			}
		};
		stringRequet.setTag("volleypost");
		// Same policy shape as the lookup: 30000 ms for the first try, then one retry with 60000
		// ms.
		stringRequet.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
		mRequestQueue.add(stringRequet);

	}

}
