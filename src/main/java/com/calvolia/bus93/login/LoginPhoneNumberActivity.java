/*
 * Signs a user in with a phone number and a one-time SMS code, or hands off to QQ, WeChat or Weibo
 * login. Text watchers drive the flow: the phone watcher keeps phoneValid in step with the field,
 * the send button posts the number to request a code, and the code watcher posts phone and code
 * once six characters are typed. Both requests first copy field text into the phone and code
 * fields, because getParams reads those fields when Volley builds the body. Each request shows
 * thisDialog and both of its listeners dismiss it; onStop dismisses it as well.
 */
package com.calvolia.bus93.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.dorrobex.A6984896363788.wxapi.WXLoginHelper;
import com.calvolia.bus93.Tool.AvilibleTool;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.SharedPreference;
import com.calvolia.bus93.Tool.TimerCount;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.main.BaseActivity;
import com.calvolia.bus93.main.MainActivity;
import com.calvolia.bus93.txapi.TXLoginActivity;
import com.calvolia.bus93.wbapi.WBLoginActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: LoginPhoneNumberActivity
 * @Description: 手机号验证码登录
 */
public class LoginPhoneNumberActivity extends BaseActivity implements OnClickListener {

	private String TAG = "LoginPhoneNumberActivity";

	private EditText Et_phone;// 手机号
	private EditText Et_code;// 验证码
	private Button Btn_send;
	private TextView useTextView;// 用密码登录
	private String phone, code;
	/**
	 * Created with the activity and reused for every WeChat login tap.
	 */
	private WXLoginHelper thirdLoginHelper = new WXLoginHelper();
	private ImageButton Ibtn_back;
	private LinearLayout Llty_weixin;
	private LinearLayout Llty_weibo;// 微博登录
	private LinearLayout Llty_qq;
	private TextView Tv_title;

	/**
	 * Holds only the result of the latest client check in onClick; nothing else reads it.
	 */
	private boolean clientInstalled;

	/**
	 * 1 when the phone field holds exactly 11 characters, otherwise 0; written by
	 * PhoneEditChangedListener and read by the send button and the code watcher.
	 */
	private int phoneValid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_phonenumber);
		initDialog();
		// thisDialog is dismissed right after initDialog so the screen opens without it; later
		// code shows it only when a request or a third-party login starts.
		thisDialog.dismiss();
		initView();
		initEvent();
	}

	private void initView() {
		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("帐号登入");

		Ibtn_back = (ImageButton) findViewById(R.id.back);

		Btn_send = (Button) findViewById(R.id.sendout);
		useTextView = (TextView) findViewById(R.id.use_password);
		Et_phone = (EditText) findViewById(R.id.phonenumeber);
		Et_code = (EditText) findViewById(R.id.verification_code);

		Ibtn_back = (ImageButton) findViewById(R.id.back);
		Llty_weixin = (LinearLayout) findViewById(R.id.weixin);
		Llty_weibo = (LinearLayout) findViewById(R.id.weibo);
		Llty_qq = (LinearLayout) findViewById(R.id.qq);

	}

	private void initEvent() { // 初始化
		Et_phone.addTextChangedListener(new PhoneEditChangedListener());
		Et_code.addTextChangedListener(new VCEditChangedListener());
		useTextView.setOnClickListener(new useTextViewListener());
		Btn_send.setOnClickListener(new SendOutListener());
		Ibtn_back.setOnClickListener(this);
		Llty_weixin.setOnClickListener(this);
		Llty_weibo.setOnClickListener(this);
		Llty_qq.setOnClickListener(this);
	}

	/**
	 * VolleyPost
	 */
	// 获取验证码
	private void verificodeVolleyPost() {
		// Posts only the phone field, so the caller must set phone before calling, since getParams
		// reads it when the request body is built, not when this method runs.
		String url = "https://service.example/index.php/Account/login_verificode";

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "POST请求成功 -> " + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A result of "1001" counts as success and its returntext is shown; any other
					// result shows errortext. A missing key throws JSONException, which is only
					// logged, so the user sees no toast.
					if ((jsonObject.getString("result")).equals("1001")) {
						String returntext = jsonObject.getString("returntext");
						ToastTool.showToast(getApplicationContext(), returntext);
						// On success the send button is handed to a TimerCount of 60000 ms in 1000
						// ms steps, that is 60 ticks; a failed request starts no countdown.
						final TimerCount timer = new TimerCount(60000, 1000, Btn_send); // 转换60秒
						timer.start();
					} else {
						String errortext = jsonObject.getString("errortext");
						ToastTool.showToast(getApplicationContext(), errortext);
					}
				} catch (JSONException e) {
					Log.i(TAG, "JSON解析失败 -> ");
					e.printStackTrace();
				}
				// Placed after the try/catch so the dialog closes on success, on a server error
				// and on malformed JSON alike.
				thisDialog.dismiss();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "POST请求失败 -> " + error.getMessage(), error);
				thisDialog.dismiss();
				ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", phone);
				return map;
			}
		};
		// Both requests in this class carry the same tag, so a tag-based cancelAll on
		// mRequestQueue would drop both of them together.
		stringRequest.setTag("volleypost");
		mRequestQueue.add(stringRequest);
	}

	// 登录
	private void loginVolleyPost() {
		// Sends the phone and code fields as captured by VCEditChangedListener just before this
		// call.
		String url = "https://service.example/index.php/Account/login_codesubmit";

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "POST请求成功 -> " + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					if ((jsonObject.getString("result")).equals("1001")) {
						String returntext = jsonObject.getString("returntext");
						ToastTool.showToast(getApplicationContext(), returntext);
						// The returned vid is stored through SharedPreference.set before
						// MainActivity opens; WecomeActivity reads the same store through
						// SharedPreference.get to choose its start screen.
						vid = jsonObject.getString("vid");
						SharedPreference.set(vid, context);
						// 跳转到MainActivity
						Intent intent = new Intent(LoginPhoneNumberActivity.this, MainActivity.class);
						startActivity(intent);
					} else {
						String errortext = jsonObject.getString("errortext");
						ToastTool.showToast(getApplicationContext(), errortext);
					}
				} catch (JSONException e) {
					Log.i(TAG, "JSON解析失败 -> ");
					e.printStackTrace();
				}
				thisDialog.dismiss();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "POST请求失败 -> " + error.getMessage(), error);
				thisDialog.dismiss();
				ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("phone", phone);
				map.put("code", code);
				Log.e(TAG, "POST请求 -> " + phone);
				return map;
			}
		};
		stringRequest.setTag("volleypost");
		mRequestQueue.add(stringRequest);
	}

	/**
	 * 点击效果
	 */
	@Override
	public void onClick(View v) {
		// When ClickFilter.isFastClick() returns true the tap is ignored, and no branch below
		// runs.
		if (!ClickFilter.isFastClick()) { // 过滤多余点击事件
			switch (v.getId()) {
			case R.id.back:
				this.finish();
				break;
			case R.id.qq:
				// Each third-party branch first checks that the matching client app is available;
				// only then does it start the login and show the dialog, otherwise it shows a
				// toast and leaves the dialog hidden.
				clientInstalled = AvilibleTool.isQQClientAvailable(context);
				if (clientInstalled) {
					Intent intent_qq = new Intent(this, TXLoginActivity.class);
					startActivity(intent_qq);
					// No callback in this class dismisses the dialog after a third-party login;
					// onStop closes it once the login screen covers this activity.
					thisDialog.show();
				} else {
					ToastTool.showToast(context, "您还未安装QQ客户端");
				}
				break;
			case R.id.weixin:
				clientInstalled = AvilibleTool.isWeixinAvilible(context);
				if (clientInstalled) {
					thirdLoginHelper.weixin_login(context);
					thisDialog.show();
				} else {
					ToastTool.showToast(context, "您还未安装微信客户端");
				}
				break;
			case R.id.weibo:
				clientInstalled = AvilibleTool.isWeiBoAvailable(context);
				if (clientInstalled) {
					Intent intent_weibo = new Intent(this, WBLoginActivity.class);
					startActivity(intent_weibo);
					thisDialog.show();
				} else {
					ToastTool.showToast(getApplicationContext(), "您还未安装微博客户端");
				}
				break;
			}
		}
	}

	/**
	 * 关闭加载框
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Closes any dialog left open by a third-party login or a request still in flight when the
		// activity leaves the screen.
		thisDialog.dismiss();
	}

	/**
	 * OnDestroy
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 监听类
	 */

	// 监听手机号
	public class PhoneEditChangedListener implements TextWatcher {
		private final int charMaxNum = 11;

		public PhoneEditChangedListener() {
			super();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// An exact length of 11 marks the number as usable. Any other length, including an
			// empty field, resets phoneValid to 0.
			if (Et_phone.length() == 11) {
				// The send button's background switches between two drawables to mirror
				// phoneValid.
				Btn_send.setBackgroundResource(R.drawable.text_radius);
				phoneValid = 1;
			} else if (Et_phone.length() != 11) {
				Btn_send.setBackgroundResource(R.drawable.text_radius3);
				phoneValid = 0;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	// 验证码
	public class VCEditChangedListener implements TextWatcher {
		private final int charMaxNum = 6;

		public VCEditChangedListener() {
			super();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Login fires automatically once the code reaches 6 characters while phoneValid is 1. Any later
			// edit that leaves the length at 6 sends another login request.
			if (Et_code.length() == 6 && phoneValid == 1) {
				// Both values are copied from the fields before the request is queued, because
				// loginVolleyPost's getParams reads phone and code later. Example: with 11
				// characters in the phone field, typing the sixth code character shows the dialog
				// and posts the login.
				phone = Et_phone.getText().toString();
				code = Et_code.getText().toString();
				thisDialog.show();
				loginVolleyPost(); // 登入
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	// 获取验证码
	public class SendOutListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// phoneValid is only ever 0 or 1, so exactly one of these two branches runs.
			if (phoneValid == 1) {
				// Only phone is captured here; code keeps whatever value it had and
				// verificodeVolleyPost does not send it.
				phone = Et_phone.getText().toString();
				thisDialog.show();
				verificodeVolleyPost();
			}
			if (phoneValid == 0) {
				ToastTool.showToast(getApplicationContext(), "请输入正确的手机号码");
			}
		}
	}

	// 用密码登录
	public class useTextViewListener implements OnClickListener {
		public void onClick(View v) {
			// Opens the password login screen without finishing this one.
			Intent intent = new Intent(LoginPhoneNumberActivity.this, LoginPasswordActivity.class);
			startActivity(intent);
		}
	}
}
