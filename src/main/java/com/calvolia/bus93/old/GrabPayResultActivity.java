/*
 * Shows the result screen after a successful luck grab: it displays the redemption code and goods
 * name passed in, or restored after recreation, and offers three buttons. onCreate reads the data
 * before initView because initView writes code and goodname straight into the text views. Back and
 * grab only close the screen, while query closes it and opens MyGrabLuckActivity.
 */
package com.calvolia.bus93.old;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.main.BaseActivity;

/**
 * 支付结果界面
 */
public class GrabPayResultActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton Ibtn_back;
	private TextView Tv_title, Tv_code, Tv_goodname;
	private Button Btn_grab, Btn_query;

	private String code;// 兑换码
	private String goodname;// 商品名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grab_payresult);
		// A non-null bundle means the activity is being recreated, so the values saved in
		// onSaveInstanceState are used instead of the launching intent.
		if (savedInstanceState != null) {
			code = savedInstanceState.getString("code");
			goodname = savedInstanceState.getString("goodname");
		} else {
			initData();
		}
		initView();
		initEvent();
	}

	/**
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 保存状态数据
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saved under the same keys the intent uses, so onCreate reads either source the same way.
		outState.putString("code", code);
		outState.putString("goodname", goodname);
		super.onSaveInstanceState(outState);
	}

	private void initData() {
		Intent intent = getIntent();
		code = intent.getStringExtra("code");
		goodname = intent.getStringExtra("goodname");

	}

	private void initView() {
		Ibtn_back = (ImageButton) findViewById(R.id.back);
		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("抢手气成功");
		Tv_code = (TextView) findViewById(R.id.code);
		Tv_code.setText(code);
		Tv_goodname = (TextView) findViewById(R.id.goodname);
		Tv_goodname.setText(goodname);

		Btn_grab = (Button) findViewById(R.id.grab);
		Btn_query = (Button) findViewById(R.id.query);
	}

	private void initEvent() {
		Ibtn_back.setOnClickListener(this);
		Btn_grab.setOnClickListener(this);
		Btn_query.setOnClickListener(this);
	}

	/**
	 * Clicks for which ClickFilter.isFastClick returns true are ignored entirely.
	 */
	public void onClick(View v) {
		if (!ClickFilter.isFastClick()) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.grab:
				finish();
				break;
			case R.id.query:
				finish();
				Intent intent_query = new Intent(GrabPayResultActivity.this, MyGrabLuckActivity.class);
				startActivity(intent_query);
				break;

			}
		}
	}
}
