/*
 * Verifies a six-digit payment password and offers a fallback path to reset it. The typed digits
 * go into Edit_pwd, and PasswordListener shows one image per digit. When the sixth digit arrives,
 * it stores pwd, calls initDialog and posts the password to the veriftypaypwd endpoint. Success
 * returns a result code to the caller and finishes. Failure shows a warning dialog whose confirm
 * opens a bank-card prompt; that posts to verifybankinfo and, on success, starts
 * ForgetPayWordActivity. The fields pwd and banknum carry input from listeners to the getParams
 * overrides, while vid, context, thisDialog and mRequestQueue come from BaseActivity.
 */
package com.calvolia.bus93.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.ToastTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Log tag used by every log call in this screen, including both request callbacks.
	 */
	String TAG = "PayActivity";

	private TextView Tv_title;
	private ImageButton IBtn_back;

	/**
	 * Six placeholder images, one per password digit, shown left to right as the typed length
	 * grows.
	 */
	private ImageView pwd_one_img;
	private ImageView pwd_two_img;
	private ImageView pwd_three_img;
	private ImageView pwd_four_img;
	private ImageView pwd_five_img;
	private ImageView pwd_six_img;
	private LinearLayout Llyt_password;
	/**
	 * Edit_pwd holds the real text; the images only mirror its length, and tapping Llyt_password
	 * focuses this field.
	 */
	private EditText Edit_pwd;

	/**
	 * Set only when the input reaches six characters, then read by PayPwdVolleyPost's getParams
	 * when the request body is built.
	 */
	private String pwd;
	/**
	 * Filled from the bank-card dialog right before PayBankVolleyPost is queued.
	 */
	private String banknum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_paypwd);
		// initView must run first because initEvent dereferences the views it looks up.
		initView();
		initEvent();
	}
	private void initView() {
		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("验证支付密码");
		IBtn_back = (ImageButton)findViewById(R.id.back);

		Edit_pwd = (EditText) findViewById(R.id.pwd);

		Llyt_password = (LinearLayout) findViewById(R.id.password);

		pwd_one_img = (ImageView) findViewById(R.id.pwd_one_img);
		pwd_two_img = (ImageView) findViewById(R.id.pwd_two_img);
		pwd_three_img = (ImageView) findViewById(R.id.pwd_three_img);
		pwd_four_img = (ImageView) findViewById(R.id.pwd_four_img);
		pwd_five_img = (ImageView) findViewById(R.id.pwd_five_img);
		pwd_six_img = (ImageView) findViewById(R.id.pwd_six_img);
	}
	private void initEvent() {
		IBtn_back.setOnClickListener(this);
		Edit_pwd.addTextChangedListener(new PasswordListener());
		Llyt_password.setOnClickListener(this);
	}

	/**
	 * 支付密码验证
	 */
	private void PayPwdVolleyPost() {
		String url="https://api.example/index.php/Person/veriftypaypwd";
		StringRequest mStringRequest = new StringRequest(Request.Method.POST, url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.d(TAG, "POST请求成功 -> "+ response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						// 获取子对象值(必须跟JSON数据的键值对应)
						String result = jsonObject.getString("result");
						// "1001" is the only success value; any other result counts as a wrong
						// password. A missing "result" key throws JSONException, which is logged,
						// and the dialog is still dismissed below.
						if (result.equals("1001"))
						{
							// The caller gets 3700449 on success, while the back button returns
							// 123456, so the two outcomes are distinguishable in onActivityResult.
							setResult(3700449);
							finish();
						}
						else {
							// Confirm under "忘记密码？" switches to the bank-card prompt; cancel only
							// closes this dialog.
							new SweetAlertDialog(PayActivity.this.context, SweetAlertDialog.WARNING_TYPE)
									.setTitleText("密码输入错误")
									.setContentText("忘记密码？")
									.setCancelText("取消")
									.setConfirmText("确认")
									.showCancelButton(true)
									.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sDialog) {
											initInputDialog();
											sDialog.dismiss();
										}
									})
									.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
										@Override
										public void onClick(SweetAlertDialog sDialog) {
											sDialog.cancel();
										}
									})
									.show();

							// Clearing the field fires onTextChanged with length 0, which hides
							// all six images so the user can retype.
							Edit_pwd.setText("");
						}
					} catch (JSONException e) {
						Log.i(TAG,"JSON解析失败");
						e.printStackTrace();
					}
					// Reached after both success and parse failure, so thisDialog never stays up
					// after a server reply.
					thisDialog.dismiss();
				}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage(), error);
						thisDialog.dismiss();
						// On a network error the typed password stays in the field, so the user
						// must delete a digit and retype to retry.
						ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
					}
				}) {
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> map = new HashMap<String, String>();
					map.put("vid", vid);
					map.put("password", pwd);
					return map;
				}
			};
		// The shared "volleyget" tag lets both request kinds be cancelled together through the
		// queue's cancelAll(tag).
		mStringRequest.setTag("volleyget");
		mRequestQueue.add(mStringRequest);
	}
	private void PayBankVolleyPost() {
		String url="https://api.example/index.php/Person/verifybankinfo";
		StringRequest mStringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, "POST请求成功 -> "+ response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// 获取子对象值(必须跟JSON数据的键值对应)
							String result = jsonObject.getString("result");
							// A verified card number leads to ForgetPayWordActivity; this screen
							// finishes without setting a result code.
							if (result.equals("1001"))
							{
								Intent intent=new Intent(context, ForgetPayWordActivity.class);
								startActivity(intent);
								finish();
							}
							else {
								// The server's "error" text is shown as is; if that key is absent,
								// the JSONException is logged instead.
								String error = jsonObject.getString("error");
								ToastTool.showToast(getApplicationContext(), error);
							}
						} catch (JSONException e) {
							Log.i(TAG,"JSON解析失败");
							e.printStackTrace();
						}
						thisDialog.dismiss();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failure here is only logged.
						Log.e(TAG, error.getMessage(), error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("vid", vid);
				map.put("banknum", banknum);
				return map;
			}
		};
		mStringRequest.setTag("volleyget");
		mRequestQueue.add(mStringRequest);
	}

	/**
	 * 输入银行卡号弹框实例
	 */
	private void initInputDialog() {
		// sd2 is final so the anonymous listeners can read its input field et.
		final SweetAlertDialog sd2=new SweetAlertDialog(this, 7);
		sd2.setTitleText("身份验证");
		sd2.setContentText("请输入已审核通过的银行卡号");
		sd2.setCancelable(true);
		sd2.setCanceledOnTouchOutside(true);
		sd2.setCancelable(true);
		sd2.setCancelText("取消");
		sd2.setConfirmText("确认");
		sd2.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				// The card number is read at click time, and the dialog stays open while the
				// request runs.
				banknum=sd2.et.getText().toString();
				PayBankVolleyPost();
			}
		});
		sd2.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
		{
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sd2.dismiss();
			}
		});
		sd2.show();
	}
	//	支付密码 监听
	public class PasswordListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Each branch sets all six images, so visibility always matches the length exactly.
			// For example, length 3 shows the first three and hides the last three. Lengths above
			// six match no branch and leave the images as they were.
			if (Edit_pwd.getText().length() == 0) {
				pwd_one_img.setVisibility(View.INVISIBLE);
				pwd_two_img.setVisibility(View.INVISIBLE);
				pwd_three_img.setVisibility(View.INVISIBLE);
				pwd_four_img.setVisibility(View.INVISIBLE);
				pwd_five_img.setVisibility(View.INVISIBLE);
				pwd_six_img.setVisibility(View.INVISIBLE);
			}

			if (Edit_pwd.getText().length() == 1) {
				pwd_one_img.setVisibility(View.VISIBLE);
				pwd_two_img.setVisibility(View.INVISIBLE);
				pwd_three_img.setVisibility(View.INVISIBLE);
				pwd_four_img.setVisibility(View.INVISIBLE);
				pwd_five_img.setVisibility(View.INVISIBLE);
				pwd_six_img.setVisibility(View.INVISIBLE);
				Log.d(TAG, "1");
			}
			if (Edit_pwd.getText().length() == 2) {
				pwd_one_img.setVisibility(View.VISIBLE);
				pwd_two_img.setVisibility(View.VISIBLE);
				pwd_three_img.setVisibility(View.INVISIBLE);
				pwd_four_img.setVisibility(View.INVISIBLE);
				pwd_five_img.setVisibility(View.INVISIBLE);
				pwd_six_img.setVisibility(View.INVISIBLE);
			}
			if (Edit_pwd.getText().length() == 3) {
				pwd_one_img.setVisibility(View.VISIBLE);
				pwd_two_img.setVisibility(View.VISIBLE);
				pwd_three_img.setVisibility(View.VISIBLE);
				pwd_four_img.setVisibility(View.INVISIBLE);
				pwd_five_img.setVisibility(View.INVISIBLE);
				pwd_six_img.setVisibility(View.INVISIBLE);
			}
			if (Edit_pwd.getText().length() == 4) {
				pwd_one_img.setVisibility(View.VISIBLE);
				pwd_two_img.setVisibility(View.VISIBLE);
				pwd_three_img.setVisibility(View.VISIBLE);
				pwd_four_img.setVisibility(View.VISIBLE);
				pwd_five_img.setVisibility(View.INVISIBLE);
				pwd_six_img.setVisibility(View.INVISIBLE);
			}
			if (Edit_pwd.getText().length() == 5) {
				pwd_one_img.setVisibility(View.VISIBLE);
				pwd_two_img.setVisibility(View.VISIBLE);
				pwd_three_img.setVisibility(View.VISIBLE);
				pwd_four_img.setVisibility(View.VISIBLE);
				pwd_five_img.setVisibility(View.VISIBLE);
				pwd_six_img.setVisibility(View.INVISIBLE);
			}
			if (Edit_pwd.getText().length() == 6) {
				pwd_one_img.setVisibility(View.VISIBLE);
				pwd_two_img.setVisibility(View.VISIBLE);
				pwd_three_img.setVisibility(View.VISIBLE);
				pwd_four_img.setVisibility(View.VISIBLE);
				pwd_five_img.setVisibility(View.VISIBLE);
				pwd_six_img.setVisibility(View.VISIBLE);
				// Every time the length becomes six, whether first typed or retyped after a
				// deletion, one new verification request is sent.
				pwd = Edit_pwd.getText().toString();
				initDialog();
				PayPwdVolleyPost();
			}
		}
		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that ClickFilter reports as too fast are dropped, which keeps a double tap from
		// finishing twice or toggling the keyboard twice.
		if (!ClickFilter.isFastClick()) {
			switch (v.getId()) {
				case R.id.back:
					setResult(123456);
					finish();
					break;
				case R.id.password:
					Edit_pwd.requestFocus();
					InputMethodManager imm=(InputMethodManager)Edit_pwd.getContext()
							.getSystemService(Activity.INPUT_METHOD_SERVICE);
					// This toggles the keyboard, so a second tap on the password row hides a
					// keyboard the first tap showed.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
			}
		}
	}
}
