/*
 * Shows a full-width confirmation dialog for a lucky-draw item. On creation it restores or reads
 * the item and address ids, wires the three clickable views to onClick, and immediately sends a
 * GET for the item through the inherited request queue. Confirm opens PayActivity for a result. A
 * POST is sent through AddLuckDataRequest only when that activity returns to request code 1 with
 * result code 3700449. Cancel, or any touch that no view consumes, closes the window.
 */
package com.calvolia.bus93.grab;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.FastClickGuard;
import com.calvolia.bus93.Tool.ToastUtil;
import com.calvolia.bus93.main.BaseActivity;
import com.calvolia.bus93.main.PayActivity;

public class GradluckCommodityPopWindow extends BaseActivity implements
		View.OnClickListener {

	private Button confirmButton, cancelButton;
	private LinearLayout popLayout;

	String logTag = "GradluckCommodityPopWindow";
	String goodsId, addressId;
	TextView price, balance, goodName;
	String token, payload;

	private void setDialogWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Multiplying by 1.0 keeps the full display width, and the params only take effect once
		// they are written back with setAttributes.
		lp.width = (int) (display.getWidth() * 1.0); // 设置宽度
		getWindow().setAttributes(lp);
	}

	private void readIntentExtras() {
		Intent parentIntent = getIntent();
		// Either extra is null if the caller left it out; a null goodsId then goes into the URL as
		// the text null, because Java string concatenation turns null into that text.
		goodsId = parentIntent.getStringExtra("id");
		addressId = parentIntent.getStringExtra("addressid");
	}

	private void bindViews() {
		popLayout = (LinearLayout) findViewById(R.id.pop);
		price = (TextView) findViewById(R.id.price);
		balance = (TextView) findViewById(R.id.balance);
		goodName = (TextView) findViewById(R.id.goodname);

		confirmButton = (Button) findViewById(R.id.confirm);
		cancelButton = (Button) findViewById(R.id.cancel);
	}

	private void bindListeners() {
		popLayout.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	private void startPayActivity() {
		Intent intent = new Intent(GradluckCommodityPopWindow.this,
				PayActivity.class);
		// Request code 1 is the value onActivityResult checks, so changing it on either side stops
		// the follow-up POST.
		startActivityForResult(intent, 1);
	}

	private void requestLuckPay() {
		// goodsId and the inherited vid are appended without URL encoding, so they must not
		// contain characters such as & or spaces.
		String url = "https://api.shop.example/index.php/Mall/getluckpay?id="
				+ goodsId + "&vid=" + vid;
		StringRequest stringRequest = new StringRequest(Method.GET, url,
				new LuckPayResponseListener(this), new LuckPayErrorListener(this));
		// Both requests carry the tag volleyget, so cancelling that tag on the queue drops them
		// together.
		stringRequest.setTag("volleyget");
		requestQueue.add(stringRequest);
	}

	private void requestAddLuckData() {
		// The activity itself is the first argument, followed by the method, the URL and both
		// listeners.
		StringRequest stringRequest = new AddLuckDataRequest(
				this,
				Method.POST,
				"https://api.shop.example/index.php/Mall/addluckdata",
				new AddLuckDataResponseListener(this), new AddLuckDataErrorListener(this));
		stringRequest.setTag("volleyget");
		requestQueue.add(stringRequest);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Any other result code, including a cancelled payment, leaves the window open and
			// sends nothing.
			if (resultCode == 3700449) {
				requestAddLuckData();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// When FastClickGuard reports a fast click the tap is dropped, so a double tap on confirm
		// does not open two payment screens.
		if (FastClickGuard.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.confirm:
			startPayActivity();
			break;
		case R.id.cancel:
			finish();
			break;
		// Taps on the pop layout are consumed here and never reach onTouchEvent, so they do not
		// close the window; only touches outside it do.
		case R.id.pop:
			ToastUtil.show(getApplicationContext(),
					"提示：点击窗口外部关闭窗口！");
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grabluck_popwindow);
		initCommon();
		setDialogWidth();
		// Saved ids take precedence over the intent extras, so a recreated window keeps the same
		// item and address.
		if (savedInstanceState != null) {
			goodsId = savedInstanceState.getString("id");
			addressId = savedInstanceState.getString("addressid");
		} else {
			readIntentExtras();
		}

		bindViews();
		bindListeners();
		// The GET is sent after the views are bound, and it is sent again on every recreation.
		requestLuckPay();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read back in onCreate.
		outState.putString("id", goodsId);
		outState.putString("addressid", addressId);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 点击窗口外部,窗口消失
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true marks the event as handled, and the first touch of any kind, including
		// the down event, finishes the window.
		finish();
		return true;
	}

}
