/*
 * Registers a new account from a phone number, an SMS code and a password. The phone watcher
 * restyles the get-code button, and the PasswordListener class, attached to both the password and
 * code fields, restyles the register button. Clicking get-code or register checks field lengths,
 * copies the field text into phone, code and pwd, shows thisDialog and queues a Volley POST whose
 * getParams reads those fields. A successful registration stores the returned vid and opens
 * MainActivity, the same outcome as a phone login.
 */
package com.calvolia.bus93.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.SharedPreference;
import com.calvolia.bus93.Tool.TimerCount;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.main.BaseActivity;
import com.calvolia.bus93.main.MainActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName:注册
 * @Description: 注册界面
 */
public class RegisteredActivity extends BaseActivity {

	private String TAG = "RegisteredActivity";

	private EditText Et_phonenumeber;
	private EditText Et_code;// 验证码
	private EditText Et_password;// 密码框
	private Button Btn_control;// 是否显示密码
	private Button Btn_obtain;// 获取短信验证码
	private Button Btn_registered;// 注册
	/**
	 * False while the password is masked; PwdcontrolListerner flips it on each tap and swaps the
	 * transformation and the icon to match.
	 */
	public boolean passwordShown = false;
	private String phone, code, pwd;
	private ImageButton Ibtn_back;
	private TextView Tv_title;

	/**
	 * OnCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registered);
		initDialog();
		// Starts hidden; only the get-code and register clicks show it.
		thisDialog.dismiss();
		initView();
		initEvent();
	}

	public void initView() {// 初始化
		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("注册");
		Ibtn_back = (ImageButton) findViewById(R.id.back);

		Et_phonenumeber = (EditText) findViewById(R.id.phone);
		Et_code = (EditText) findViewById(R.id.verification_code);
		Et_password = (EditText) findViewById(R.id.password);
		Btn_control = (Button) findViewById(R.id.pwd_control);
		Btn_obtain = (Button) findViewById(R.id.obtain);
		Btn_registered = (Button) findViewById(R.id.registered);

	}

	public void initEvent() {
		Et_phonenumeber.addTextChangedListener(new PhoneEditChangedListener());
		Et_password.addTextChangedListener(new PasswordListener());
		// The same watcher class goes on both fields, so the register button restyles when either
		// one changes; edits to the phone field do not run this check.
		Et_code.addTextChangedListener(new PasswordListener());
		Ibtn_back.setOnClickListener(new backListerner());
		Btn_control.setOnClickListener(new PwdcontrolListerner());
		Btn_obtain.setOnClickListener(new ObtainListerner());
		Btn_registered.setOnClickListener(new registeredListerner());
	}

	/**
	 * VolleyPost获取短信验证码(Post)
	 */
	private void verificodeVolleyPost() {
		String url = "https://service.example/index.php/Account/register_verificode";

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "POST请求成功 -> " + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// "1001" is the only success value; otherwise errortext is toasted,
							// and a missing key is only logged.
							if ((jsonObject.getString("result")).equals("1001")) {
								String returntext = jsonObject.getString("returntext");
								ToastTool.showToast(getApplicationContext(), returntext);
								// The countdown runs 60000 ms in 1000 ms ticks on the get-code
								// button and starts only on success.
								final TimerCount timer = new TimerCount(60000, 1000, Btn_obtain); // 转换60秒
								timer.start();
							} else {
								String errortext = jsonObject.getString("errortext");
								ToastTool.showToast(getApplicationContext(), errortext);
							}
						} catch (JSONException e) {
							Log.i(TAG, "JSON解析失败 -> ");
							e.printStackTrace();
						}
						// Dismissed after the try/catch so parse failures also close the dialog.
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
		stringRequest.setTag("volleypost");
		mRequestQueue.add(stringRequest);
	}

	// 用户注册(Post)
	private void submitVolleyPost() {
		String url = "https://service.example/index.php/Account/register_submit";

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "POST请求成功 -> " + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							if ((jsonObject.getString("result")).equals("1001")) {
								String returntext = jsonObject.getString("returntext");
								// If returntext or vid is missing, getString throws before
								// SharedPreference.set, so nothing is stored and MainActivity does
								// not open.
								vid = jsonObject.getString("vid");
								SharedPreference.set(vid, context);
								ToastTool.showToast(getApplicationContext(), returntext);
								// 跳转到MainActivity
								Intent intent = new Intent(RegisteredActivity.this, MainActivity.class);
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
				// phone, code and pwd must all be set by registeredListerner before this call,
				// because they are read here when the body is built.
				map.put("pwd", pwd);
				return map;
			}
		};
		stringRequest.setTag("volleypost");
		mRequestQueue.add(stringRequest);
	}

	/**
	 * 监听类
	 */

	// 返回监听器
	public class backListerner implements OnClickListener {
		public void onClick(View v) {
			RegisteredActivity.this.finish();
		}
	}

	// 密码显示监听器
	public class PwdcontrolListerner implements OnClickListener {
		public void onClick(View v) {
			if (passwordShown == false) {// 显示密码
				// HideReturnsTransformationMethod shows the characters as plain text;
				// PasswordTransformationMethod masks them again.
				Et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				passwordShown = true;
				Btn_control.setBackgroundResource(R.drawable.icon_hide);
			} else {
				Et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
				passwordShown = false;
				Btn_control.setBackgroundResource(R.drawable.icon_show);
			}
		}
	}

	//注册状态监听器
	public class PasswordListener implements TextWatcher {

		public PasswordListener() {
			super();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The first style needs a password of at least 6 characters, a code of exactly 6 and a
			// phone of exactly 11; for example, a 7-character code keeps the button in the other
			// style.
			if (Et_password.length() >= 6 && Et_code.length() == 6 && Et_phonenumeber.length() == 11) {
				Btn_registered.setBackgroundResource(R.drawable.text_radius);
			} else {
				Btn_registered.setBackgroundResource(R.drawable.text_radius3);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	// 手机号监听器
	public class PhoneEditChangedListener implements TextWatcher {
		private CharSequence temp;
		private final int charMaxNum = 11;

		public PhoneEditChangedListener() {
			super();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// temp only caches s for this call. Exactly one of the two checks matches, so the
			// get-code button always ends in one of two backgrounds.
			temp = s;
			if (temp.length() == 11) {
				Btn_obtain.setBackgroundResource(R.drawable.text_radius);
			}
			if (temp.length() != 11) {
				Btn_obtain.setBackgroundResource(R.drawable.text_radius3);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	// 获取验证码监听器
	public class ObtainListerner implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The length is checked again here; the button's background does not gate the click.
			if (Et_phonenumeber.getText().length() == 11) {
				phone = Et_phonenumeber.getText().toString();
				thisDialog.show();
				verificodeVolleyPost(); // 获取验证码
			} else {
				ToastTool.showToast(getApplicationContext(), "请确认您的手机号码");
			}
		}
	}

	// 点击注册
	public class registeredListerner implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Accepts a phone of exactly 11 characters and a code and password of at least 6 each;
			// anything shorter shows one toast that does not say which field is short.
			if (Et_phonenumeber.length() == 11 && Et_code.length() >= 6 && Et_password.length() >= 6) {
				phone = Et_phonenumeber.getText().toString();
				code = Et_code.getText().toString();
				pwd = Et_password.getText().toString();
				thisDialog.show();
				submitVolleyPost(); // 注册
			} else {
				ToastTool.showToast(getApplicationContext(), "请填写完整信息");
			}
		}
	}
}
