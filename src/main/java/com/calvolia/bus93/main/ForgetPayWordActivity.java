/*
 * Lets the user set a six-digit payment password by typing it twice into one field. The text
 * watcher draws one dot per typed character. When the sixth character arrives the first time, the
 * entry is stored in newpassword and the field is cleared for confirmation; the second time, the
 * entry is stored in newpasswords and posted to the server together with vid. Success closes the
 * screen, and any other result starts over from the first entry. newpassword holds the literal
 * string "null" as the marker that the first entry has not been taken yet.
 */
package com.calvolia.bus93.main;

import android.content.Context;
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

public class ForgetPayWordActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView Tv_title;
	private ImageButton IBtn_back;
	private EditText Edit_pwd;
	private LinearLayout Llyt_password;
	private ImageView pwd_one_img;
	private ImageView pwd_two_img;
	private ImageView pwd_three_img;
	private ImageView pwd_four_img;
	private ImageView pwd_five_img;
	private ImageView pwd_six_img;

	private TextView Tv_describe;

	private String TAG = "ForgetPayWordActivity";
	/**
	 * The text "null" is a marker, not a Java null. equals("null") in the watcher uses it to
	 * decide whether a six-character entry is the first one or the confirmation, and a failed
	 * submission puts the marker back.
	 */
	private String newpassword = "null";
	/**
	 * Stays empty until a confirmation is complete. It is not cleared after a failed submission,
	 * but the next confirmation overwrites it before the next post.
	 */
	private String newpasswords = "";
	private String pwd;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, otherwise Android throws once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_paypwd_input);

		// initView must run first, because initEvent attaches listeners to the views it looks up.
		initView();
		initEvent();

	}

	private void initView() {
		Tv_title = (TextView) findViewById(R.id.title);			//标题
		Tv_title.setText("设置支付密码");
		
		IBtn_back = (ImageButton) findViewById(R.id.back);			//返回
		
		Edit_pwd = (EditText) findViewById(R.id.pwd);	//密码文本框
		
		Llyt_password = (LinearLayout) findViewById(R.id.password);	//密码框布局
		pwd_one_img = (ImageView) findViewById(R.id.pwd_one_img);   //下面是6个点
		pwd_two_img = (ImageView) findViewById(R.id.pwd_two_img);
		pwd_three_img = (ImageView) findViewById(R.id.pwd_three_img);
		pwd_four_img = (ImageView) findViewById(R.id.pwd_four_img);
		pwd_five_img = (ImageView) findViewById(R.id.pwd_five_img);
		pwd_six_img = (ImageView) findViewById(R.id.pwd_six_img);

		Tv_describe = (TextView) findViewById(R.id.describe);	//提示文字
		
	}

	private void initEvent() {
		IBtn_back.setOnClickListener(this);
		Edit_pwd.addTextChangedListener(new PasswordListener());  //给密码文本框添加监听事件
		
		Llyt_password.setOnClickListener(this);
	}

	/*
	 * volley的post请求
	 */
	private void PayPwdVolleyPost() {
		String url = "https://api.example/index.php/Person/setuserpaypwd";
		// Volley calls getParams when it builds the request body, so the parameters are read at
		// send time. Both passwords are already set, because this method runs only after the
		// confirmation entry.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, "post请求成功 -> " + response);
				try {

					JSONObject jsonObject = new JSONObject(
							response);
					String result = jsonObject.getString("result");

					// Only result "1001" counts as success. Every other value is reported to the
					// user as a mismatch and restarts from the first entry.
					if (result.equals("1001")) {
						ToastTool.showToast(getApplicationContext(), "支付密码修改成功");
						finish();
					} else {
						// Restoring the marker makes the next six characters count as a new first
						// entry. Clearing the field re-enters the watcher with length 0, which
						// hides all dots.
						newpassword="null";
						Tv_describe.setText("请设置支付密码。用于用户支付验证");
						ToastTool.showToast(getApplicationContext(), "两次密码输入不一致，请重新输入");
						Edit_pwd.setText("");
					}
				} catch (JSONException e) {
					Log.i(TAG, "Json解析失败");
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network and HTTP errors are only logged. The user sees no message and the stored
				// password state is kept.
				Log.e(TAG, error.getMessage(), error);
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<>();
				// 在这里设置需要post的参数
				map.put("vid", vid);
				map.put("newpassword", newpassword);
				map.put("newpasswords", newpasswords);
				return map;
			}
		};
		// The tag lets the queue cancel this request through cancelAll with the same tag.
		stringRequest.setTag("volleyget");
		mRequestQueue.add(stringRequest);
	}

	@Override
	public void onClick(View v) {
		// Clicks that ClickFilter.isFastClick reports as too quick are ignored entirely.
		if (!ClickFilter.isFastClick()) {
			switch (v.getId()) {
			case R.id.back:				//返回
				finish();
				break;
			case R.id.password:				//密码布局
				// Tapping the dot row focuses Edit_pwd and toggles the soft keyboard, because the
				// typed characters go into that field rather than the dots.
				Edit_pwd.requestFocus();//获取焦点
				//使用InputMethodManager键盘
				InputMethodManager imm = 
						(InputMethodManager)Edit_pwd.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS );
				
				break;
			default:
				break;
			}
		}
	}
	
	/*
	 * 监听文本框是否有更改
	 */

	public class PasswordListener implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every branch sets all six dots, so the row always shows exactly as many visible dots
			// as the text has characters. A length above 6 matches no branch and leaves the dots
			// unchanged.
			if (Edit_pwd.getText().length() == 0) {			//文本框内容为0
				pwd_one_img.setVisibility(View.INVISIBLE);	//把六个点都设置隐藏
				pwd_two_img.setVisibility(View.INVISIBLE);
				pwd_three_img.setVisibility(View.INVISIBLE);
				pwd_four_img.setVisibility(View.INVISIBLE);
				pwd_five_img.setVisibility(View.INVISIBLE);
				pwd_six_img.setVisibility(View.INVISIBLE);
				Log.d(TAG, "1");

			}
			if (Edit_pwd.getText().length() == 1) {			//文本框内容为1
				pwd_one_img.setVisibility(View.VISIBLE);	//第一个点显示
				pwd_two_img.setVisibility(View.INVISIBLE);
				pwd_three_img.setVisibility(View.INVISIBLE);
				pwd_four_img.setVisibility(View.INVISIBLE);
				pwd_five_img.setVisibility(View.INVISIBLE);
				pwd_six_img.setVisibility(View.INVISIBLE);
				Log.d(TAG, "1");
				
			}
			if (Edit_pwd.getText().length() == 2) {			//2
				pwd_one_img.setVisibility(View.VISIBLE);
				pwd_two_img.setVisibility(View.VISIBLE);	//前两个点显示
				pwd_three_img.setVisibility(View.INVISIBLE);
				pwd_four_img.setVisibility(View.INVISIBLE);
				pwd_five_img.setVisibility(View.INVISIBLE);
				pwd_six_img.setVisibility(View.INVISIBLE);
				Log.d(TAG, "2");
				
			}
			if (Edit_pwd.getText().length() == 3) {			//3
				pwd_one_img.setVisibility(View.VISIBLE);
				pwd_two_img.setVisibility(View.VISIBLE);
				pwd_three_img.setVisibility(View.VISIBLE);	 //前三个点显示
				pwd_four_img.setVisibility(View.INVISIBLE);
				pwd_five_img.setVisibility(View.INVISIBLE);
				pwd_six_img.setVisibility(View.INVISIBLE);	
				Log.d(TAG, "3");
				
			}
			if (Edit_pwd.getText().length() == 4) {			//4
				pwd_one_img.setVisibility(View.VISIBLE);
				pwd_two_img.setVisibility(View.VISIBLE);
				pwd_three_img.setVisibility(View.VISIBLE);
				pwd_four_img.setVisibility(View.VISIBLE);	 //前四个点显示
				pwd_five_img.setVisibility(View.INVISIBLE);
				pwd_six_img.setVisibility(View.INVISIBLE);
				Log.d(TAG, "4");
				
			}
			if (Edit_pwd.getText().length() == 5) {			//5
				pwd_one_img.setVisibility(View.VISIBLE);
				pwd_two_img.setVisibility(View.VISIBLE);
				pwd_three_img.setVisibility(View.VISIBLE);
				pwd_four_img.setVisibility(View.VISIBLE);
				pwd_five_img.setVisibility(View.VISIBLE);	 //前五个点显示
				pwd_six_img.setVisibility(View.INVISIBLE);
				Log.d(TAG, "5");
				
			}
			if (Edit_pwd.getText().length() == 6) {			//6
				pwd_one_img.setVisibility(View.VISIBLE);
				pwd_two_img.setVisibility(View.VISIBLE);	
				pwd_three_img.setVisibility(View.VISIBLE);
				pwd_four_img.setVisibility(View.VISIBLE);	
				pwd_five_img.setVisibility(View.VISIBLE);	
				pwd_six_img.setVisibility(View.VISIBLE);	//6个点都显示
				
				// First complete entry. Clearing the field re-enters this listener with length 0,
				// which hides all six dots before the prompt switches to the confirmation text.
				if(newpassword.equals("null")){	//第一次
					newpassword = Edit_pwd.getText().toString();
					Edit_pwd.setText("");
					Tv_describe.setText("请再次填写以确认");
				}else{						//第二次
					// Second complete entry. The two values are not compared locally; the server
					// judges them. The field is not cleared, so all six dots stay visible until
					// the response arrives.
					newpasswords = Edit_pwd.getText().toString();
					//调用提交密码
					PayPwdVolleyPost();
				}
				
				Log.d(TAG, "6");
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

}
