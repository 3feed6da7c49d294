/*
 * Changes the login password from three fields: the current password, the new password and a
 * repeat of it. Each field has its own TextWatcher that marks the field valid once it holds six or
 * more characters and repaints the confirm button from all three flags. Pressing confirm runs
 * submit(), which checks the flags and then that the two new entries match. It then opens a dialog
 * with initDialog() and posts vid and the three strings. A "1001" result finishes the screen, and
 * the dialog is dismissed on both the success and the failure path.
 */
package com.calvolia.bus93.person;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.main.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageButton IBtn_back;// 后退
	private TextView Tv_title;
	private Button Btn_confirm;// 确认修改
	/**
	 * Et_new_password_again holds the repeat of the new password.
	 */
	private EditText Et_password, Et_new_password, Et_new_password_again;// 原密码、新密码

	/**
	 * Copies of the three fields, taken in submit() just before posting, because getParams reads
	 * these fields and not the views.
	 */
	private String password, newpassword, newpasswords;

	/**
	 * One flag per field, set only by the watchers from text length; all start false until the
	 * user types.
	 */
	private Boolean passwordValid = false, newPasswordValid = false,
			newPasswordAgainValid = false;
	private String TAG = "ChangePasswordActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_password);
		initView();
		initEvent();
	}

	private void initView() {
		Et_password = (EditText) findViewById(R.id.password);
		Et_new_password = (EditText) findViewById(R.id.new_password);
		Et_new_password_again = (EditText) findViewById(R.id.new_password_again);
		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("修改登入密码");
		IBtn_back = (ImageButton) findViewById(R.id.back);
		Btn_confirm = (Button) findViewById(R.id.confirm);
	}

	private void initEvent() {
		IBtn_back.setOnClickListener(this);
		Et_password.addTextChangedListener(new PwdListener());
		Et_new_password.addTextChangedListener(new NewPwdListener());
		Et_new_password_again.addTextChangedListener(new NewPwdsListener());
		Btn_confirm.setOnClickListener(this);
	}

	private void submit() {
		// The flags check length only, so "abcdef" and "abcdeg" both pass here and are then caught
		// by the equality test below with the mismatch toast.
		if (passwordValid && newPasswordValid && newPasswordAgainValid) {
			password = Et_password.getText().toString();
			newpassword = Et_new_password.getText().toString();
			newpasswords = Et_new_password_again.getText().toString();
			if (newpassword.equals(newpasswords)) {
				// The dialog is opened before the post because both response callbacks dismiss
				// thisDialog.
				initDialog();
				PwdVolleyPost();
			} else
				ToastTool.showToast(getApplicationContext(),"两次密码输入不一致");
		} else
			ToastTool.showToast(getApplicationContext(),"请输入完整信息");
	}

	/** 修改个人信息表单 Json 请求 */
	private void PwdVolleyPost() {
		String url = "https://api.example/index.php/Person/edituserpassword";
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, "post请求成功 -> " + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							String result = jsonObject.getString("result");
							// Any result other than "1001", such as a wrong current password,
							// keeps the screen open so the user can correct it.
							if (result.equals("1001")) {
								ToastTool.showToast(getApplicationContext(),"修改成功");
								finish();
							}else{
								ToastTool.showToast(getApplicationContext(),"请确认密码是否输入正确");
							}
							thisDialog.dismiss();
						} catch (JSONException e) {
							Log.i(TAG, "Json解析失败");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage(), error);
						thisDialog.dismiss();
						ToastTool.showToast(getApplicationContext(),"请检查您的网络状况");
					}
				}
		) {
			// Sends the repeat too, so the server gets both new entries as well as the current
			// password.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("vid", vid);
				map.put("password", password);
				map.put("newpassword", newpassword);
				map.put("newpasswords", newpasswords);
				return map;
			}
		};
		// Shares the "volleyget" tag with the other requests, so cancelAll on that tag drops it as
		// well.
		stringRequest.setTag("volleyget");
		mRequestQueue.add(stringRequest);
	}

	/**
	 * Keeps passwordValid in step with the current-password field.
	 */
	public class PwdListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Lengths 0 to 5 mark the field invalid and 6 or more mark it valid, so typing a sixth
			// character sets true and deleting back to five sets false.
			if (Et_password.getText().length() <= 5) {
				passwordValid = false;
			} else if (Et_password.getText().length() >= 6) {
				passwordValid = true;
			}
			// Every watcher repeats this check because a change in any one field can complete or
			// break the set of three, and the button shows text_radius only when all are valid.
			if (passwordValid && newPasswordValid && newPasswordAgainValid) {
				Btn_confirm
						.setBackgroundResource(R.drawable.text_radius);
			} else {
				Btn_confirm
						.setBackgroundResource(R.drawable.text_radius3);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	/**
	 * Same length rule as PwdListener, applied to the new-password field.
	 */
	public class NewPwdListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (Et_new_password.getText().length() <= 5) {
				newPasswordValid = false;
			} else if (Et_new_password.getText().length() >= 6) {
				newPasswordValid = true;
			}
			if (passwordValid && newPasswordValid && newPasswordAgainValid) {
				Btn_confirm
						.setBackgroundResource(R.drawable.text_radius);
			} else {
				Btn_confirm
						.setBackgroundResource(R.drawable.text_radius3);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	/**
	 * Same length rule again, for the repeated new password; whether the two new entries match is
	 * checked only in submit().
	 */
	public class NewPwdsListener implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (Et_new_password_again.getText().length() <= 5) {
				newPasswordAgainValid = false;
			} else if (Et_new_password_again.getText().length() >= 6) {
				newPasswordAgainValid = true;
			}

			if (passwordValid && newPasswordValid && newPasswordAgainValid) {
				Btn_confirm
						.setBackgroundResource(R.drawable.text_radius);

			} else {
				Btn_confirm
						.setBackgroundResource(R.drawable.text_radius3);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	@Override
	public void onClick(View v) {
		// Clicks for which ClickFilter.isFastClick() returns true are ignored, so a double tap
		// cannot post twice.
		if (!ClickFilter.isFastClick()) {
			switch (v.getId()) {
				case R.id.confirm:
					submit();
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
