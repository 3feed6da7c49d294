/*
 * Shows a full-width payment popup for one order: it loads the order's payment figures from the
 * server, lets the user toggle whether the account balance is applied and choose the third-party
 * channel, then confirms through PayActivity. The request code sent to PayActivity records the
 * payment mode, and onActivityResult stores it in state before paying by balance alone or starting
 * a BeeCloud Alipay or WeChat payment whose callback calls success(). success() then posts the
 * outcome to the server endpoint that matches state. GrabVolleyGet must have filled userbalance,
 * paymoney_no_balance and the other order fields before pay() or select() do anything, and orderid
 * must be set before any request is built.
 */
package com.calvolia.bus93.main;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.beecloud.BCPay;
import cn.beecloud.BeeCloud;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.AvilibleTool;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.ToastTool;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPopWindowsActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = "ExchangePayPopWindowsActivity";
	private LinearLayout Llyt_pop;
	private RelativeLayout Rlyt_selectpay;
	private TextView Tv_freight, Tv_payselect, Tv_price, Tv_balancepay,
			Tv_orderprice,Tv_balance;
	private Button Btn_confirm, Btn_cancel;
	private ImageButton IBtn_select;

	/**
	 * Server values kept as the returned text. paymoney switches between paymoney_balance (the
	 * "cha" field, used while the balance is applied) and paymoney_no_balance (the "order_money"
	 * field), and onActivityResult converts it to cents.
	 */
	private String orderid, paymoney_balance, paymoney_no_balance,
			userbalance, price, balancepay, paymoney, goodname,
			express_money,balance;
	/**
	 * Amount in cents given to BeeCloud; it is set in onActivityResult and reused unchanged by the
	 * retry in ChangeOrderId.
	 */
	private int paythirdmoney;
	/**
	 * True while the balance is applied. select() flips it and pay() reads it to choose the
	 * request code, so it starts true to match paymoney starting as "cha".
	 */
	private Boolean is = true;
	/**
	 * "2" leads onActivityResult to the Alipay request and "1" to the WeChat request. The value is
	 * also posted to the third-party submit endpoints.
	 */
	private String paytype = "2";
	/**
	 * Set from the request code in onActivityResult and read by success(). It stays 0 until a
	 * result arrives, and success() submits nothing in that case.
	 */
	private int state; // 1 余额支付 2 余额+第三方支付 3 第三方支付

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_popwindows);
		// Keys are registered before any BCPay call, because onActivityResult and ChangeOrderId
		// use BCPay.getInstance later.
		BeeCloud.setAppIdAndSecret("YOUR_BEECLOUD_APP_ID",
				"YOUR_BEECLOUD_APP_SECRET");
		BCPay.initWechatPay(this, "YOUR_WECHAT_APP_ID");
		SetWindow();
		// Only orderid survives recreation, and it may be one ChangeOrderId replaced. Every other
		// field is refetched by GrabVolleyGet below, which needs orderid to be set first.
		if (savedInstanceState != null) {
			orderid = savedInstanceState.getString("orderid");
		} 
		else{
			initData();
		}
		initView();
		initEvent();
		GrabVolleyGet();
	}

	/**
	 * 设定弹出框模式和大小
	 */
	private void SetWindow() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// Only the width is changed, to the full display width; the height stays as the layout
		// gives it.
		p.width = (int) (d.getWidth() * 1.0); // 宽度设置为屏幕的宽
		getWindow().setAttributes(p); // 设置生效
	}

	private void initData() {
		orderid = getIntent().getStringExtra("orderid");
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves orderid so that onCreate can read it back from the bundle rather than the intent,
		// keeping any id ChangeOrderId swapped in.
		outState.putString("orderid", orderid);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 实例化view
	 */
	private void initView() {
		Llyt_pop = (LinearLayout) findViewById(R.id.pop);
		Rlyt_selectpay = (RelativeLayout) findViewById(R.id.pay);
		Tv_freight = (TextView) findViewById(R.id.freight);
		Tv_payselect = (TextView) findViewById(R.id.payselect);
		Tv_price = (TextView) findViewById(R.id.price);
		Tv_balance = (TextView) findViewById(R.id.balance);
		Tv_balancepay = (TextView) findViewById(R.id.balancepay);
		Tv_orderprice = (TextView) findViewById(R.id.orderprice);
		Btn_confirm = (Button) findViewById(R.id.confirm);
		Btn_cancel = (Button) findViewById(R.id.cancel);
		IBtn_select = (ImageButton) findViewById(R.id.select);
	}

	/**
	 * 设置监听事件
	 */
	private void initEvent() {
		Llyt_pop.setOnClickListener(this);
		Btn_confirm.setOnClickListener(this);
		Btn_cancel.setOnClickListener(this);
		IBtn_select.setOnClickListener(this);
		Rlyt_selectpay.setOnClickListener(this);
	}

	/**
	 * 加载数据
	 */
	private void GrabVolleyGet() {
		// orderid and vid are appended as raw query values with no encoding, so a null orderid is
		// sent as the text "null".
		String url = "https://api.shop.example/index.php/Order/getpaydata" + "?orderid=" + orderid + "&vid=" + vid;
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "GET请求成功-->" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							String result = jsonObject.getString("result");
							// Only a result of "1001" fills the fields. Any other result shows
							// errortext and closes the popup. A missing key throws JSONException,
							// which is only logged; the fields then stay null, and pay() and
							// select() return early.
							if (result.equals("1001")) {
								balancepay = jsonObject.getString("balancepay");
								price = jsonObject.getString("price");
								goodname = jsonObject.getString("goodname");
								String express_moneys = jsonObject.getString("express_moneys");
								paymoney_balance = jsonObject
										.getString("cha");
								paymoney_no_balance = jsonObject
										.getString("order_money");
								express_money = jsonObject
										.getString("express_money");
								// paymoney starts with the balance-deducted amount because is
								// starts true.
								paymoney = paymoney_balance;
								userbalance = jsonObject
										.getString("userbalance");
								jsonObject.getString("yuan");
								balance=jsonObject.getString("balance");
								String orderprice = jsonObject
										.getString("orderprice");
								Tv_balancepay.setText(balancepay);
								Tv_freight.setText(express_moneys);
								Tv_orderprice.setText(orderprice);
								Tv_price.setText(price);
								Tv_balance.setText(balance);
							} else {
								String errortext = jsonObject
										.getString("errortext");
								ToastTool.showToast(getApplicationContext(), errortext);
								finish();
							}

						} catch (JSONException e) {
							Log.i(TAG, "JSON解析失败" + response);
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ToastTool.showToast(getApplicationContext(), volleyError.toString());
						Log.i(TAG, "GET请求失败-->" + volleyError.toString());
					}
				});
		stringRequest.setTag("volleyget");
		mRequestQueue.add(stringRequest);
	}

	/**
	 * 选择支付方式（支付宝或微信）
	 */
	private void selectpay() {
		final SweetAlertDialog sd2 = new SweetAlertDialog(this, 6);
		sd2.setTitleText("请选择支付方式");
		sd2.setCancelable(true);
		sd2.setCanceledOnTouchOutside(true);
		sd2.setAliPayClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				paytype = "2";
				Tv_payselect.setText("支付宝付款");
				sd2.dismiss();
			}
		});
		sd2.setWxPayClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				// WeChat is chosen only when its client is installed. Otherwise the dialog stays
				// open and paytype keeps its previous value.
				boolean is=AvilibleTool.isWeixinAvilible(context);
				if(is){
					paytype = "1";
					Tv_payselect.setText("微信付款");
					sd2.dismiss();
				}
				else{
					ToastTool.showToast(context, "您还未安装微信客户端");
				}
				
			}
		});
		sd2.show();
	}
	
	private void pay() {
		// userbalance is null until GrabVolleyGet succeeds, so confirm does nothing before the
		// data loads.
		if (userbalance == null) {
			return;
		}
		// All three branches open the same PayActivity and differ only in the request code: 3 when
		// the balance is not applied, 1 when the balance covers order_money, and 2 otherwise.
		// Example: userbalance "50.00" with order_money "30.00" gives 1, and userbalance "10.00"
		// gives 2.
		if (!is) {
			Intent intent_explain = new Intent();
			intent_explain.setClass(this, PayActivity.class);
			this.startActivityForResult(intent_explain, 3);
		} else if (Double.parseDouble(userbalance) >= Double
				.parseDouble(paymoney_no_balance)) {
			Intent intent_explain = new Intent();
			intent_explain.setClass(this, PayActivity.class);
			this.startActivityForResult(intent_explain, 1);
		}  else {
			Intent intent_explain = new Intent();
			intent_explain.setClass(this, PayActivity.class);
			this.startActivityForResult(intent_explain, 2);
		}
	}
	
	private void select() {
		if (paymoney_no_balance == null) {
			return;
		}
		// Computes the no-balance total from the order and freight amounts. Example: order_money
		// "30" and express_money "5" give 35.0, shown as "35.00GB".
		double dpaymoney_no_balance = Double.parseDouble(paymoney_no_balance);
		double dexpress_money=Double.parseDouble(express_money);
		double dzong=dexpress_money+dpaymoney_no_balance;
		String zongString = new DecimalFormat("0.00").format(dzong);
		// Turning the balance off shows the computed total and a zero deduction and pays
		// order_money. Turning it back on restores the server's own price and balancepay texts and
		// pays "cha".
		if (is) {
			IBtn_select.setBackgroundResource(R.drawable.icon_default);
			Tv_price.setText(zongString+"GB");
			Tv_balancepay.setText("-￥0.00");
			is = false;
			paymoney = paymoney_no_balance;
		} else {
			IBtn_select.setBackgroundResource(R.drawable.icon_checked);
			Tv_price.setText(price);
			Tv_balancepay.setText(balancepay);
			is = true;
			paymoney = paymoney_balance;
		}
	}
	
	/**
	 * 支付成功 提交到服务器
	 */
	private void success() {
		// The three states exclude each other, so at most one submit request is sent for each
		// success.
		if (state == 1)
			balancesubmit();
		if (state == 2)
			balanalipaysubmit();
		if (state == 3)
			alipaysubmit();
	}
	
	/**
	 * 返回上一页
	 */
	private void intent() {
		// Result code 0 goes back to the caller. finish() then leads to onDestroy, which sends the
		// refresh broadcast.
		setResult(0);
		finish();
	}
	

	/**
	 * 提交第三方支付结果
	 */
	private void alipaysubmit() {
		// Posts vid, orderid and paytype. Only result "1001" closes the popup; any other result or
		// a network error is only logged, and the popup stays open.
		String url = "https://api.shop.example/index.php/Order/alipaysubmit";
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, "post请求成功 -> " + response);
						try {
							JSONObject responseJsonObject = new JSONObject(
									response);
							String result = responseJsonObject
									.getString("result");
							if (result.equals("1001")) {
								Log.d(TAG, " 微信或支付宝支付成功");
								intent();
							}

						} catch (JSONException e) {
							Log.i(TAG, "Json解析失败");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage(), error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("vid", vid);
				map.put("orderid", orderid);
				map.put("paytype", paytype);

				return map;
			}
		};

		stringRequest.setTag("volleyget");
		mRequestQueue.add(stringRequest);
	}

	/**
	 * 提交余额+第三方支付结果
	 */
	private void balanalipaysubmit() {
		// Same request and handling as alipaysubmit, but sent to the endpoint for balance plus
		// third-party payment.
		String url = "https://api.shop.example/index.php/Order/balanalipaysubmit";
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, "post请求成功 -> " + response);
						try {
							JSONObject responseJsonObject = new JSONObject(
									response);
							String result = responseJsonObject
									.getString("result");
							if (result.equals("1001")) {
								Log.d(TAG, " 微信或支付宝+余额支付成功");
								intent();
							}

						} catch (JSONException e) {
							Log.i(TAG, "Json解析失败");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage(), error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("vid", vid);
				map.put("orderid", orderid);
				map.put("paytype", paytype);

				return map;
			}
		};

		stringRequest.setTag("volleyget");
		mRequestQueue.add(stringRequest);
	}
	
	/**
	 * 提交余额支付
	 */
	private void balancesubmit() {
		// No paytype is posted here because no third-party channel is involved. Unlike the other
		// submits, every outcome shows a toast, including network errors.
		String url = "https://api.shop.example/index.php/Order/balancesubmit";
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, "post请求成功 -> " + response);
						try {
							JSONObject responseJsonObject = new JSONObject(
									response);
							String result = responseJsonObject
									.getString("result");
							if (result.equals("1001")) {
								ToastTool.showToast(getApplicationContext(), "余额支付成功");
								intent();
							}
						    else{
						    	ToastTool.showToast(getApplicationContext(), "余额支付失败");
						    }

						} catch (JSONException e) {
							Log.i(TAG, "Json解析失败");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage(), error);
						ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("vid", vid);
				map.put("orderid", orderid);

				return map;
			}
		};

		stringRequest.setTag("volleyget");
		mRequestQueue.add(stringRequest);
	}
	
	/**
	 * 获取新的订单号并重新发起微信支付
	 */
	private void ChangeOrderId() {
		// Posts the current orderid, overwrites the orderid field with the one returned and at
		// once repeats a WeChat request with the same paythirdmoney and bcCallback. A later
		// success() therefore submits the new id.
		String url = "https://api.shop.example/index.php/Order/loadorderid";
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, "post请求成功 -> " + response);
						try {
							JSONObject responseJsonObject = new JSONObject(
									response);
							// A response without "orderid" throws before orderid is overwritten,
							// so no retry is made.
							orderid = responseJsonObject.getString("orderid");
							BCPay.getInstance(PayPopWindowsActivity.this)
							.reqWXPaymentAsync(goodname, paythirdmoney,
									orderid, null, bcCallback);
						} catch (JSONException e) {
							Log.i(TAG, "Json解析失败");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, error.getMessage(), error);
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("vid", vid);
				map.put("orderid", orderid);
		
				return map;
			}
		};

		stringRequest.setTag("volleyget");
		mRequestQueue.add(stringRequest);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 3700449 from PayActivity goes on to payment; any other result just
		// records state. Case 1 submits the balance payment straight away.
		Log.i(TAG, "ok" + resultCode);
		switch (requestCode) {
		case 1:
			state = 1;
			if (resultCode == 3700449) {
				success();
			}
			break;
		case 2:
			state = 2;
			if (resultCode == 3700449) {

				// 金额以分为单位
				final double money=Double.parseDouble(paymoney);
				// Math.round guards against binary rounding error. Example: "12.34" times 100 may
				// come out as 1233.9999…, which rounds to 1234 cents, where a plain cast would
				// give 1233.
				paythirdmoney=(int)Math.round(money*100);
				// The BeeCloud callback dismisses thisDialog, so it must be shown before the
				// asynchronous request starts.
				initDialog();
				if(paytype.equals("2")){
					BCPay.getInstance(this).reqAliPaymentAsync(
							goodname, paythirdmoney, orderid, null,
							bcCallback);
				}
				else{
					BCPay.getInstance(this).reqWXPaymentAsync(
							goodname, paythirdmoney, orderid, null,
							bcCallback);
				}
			}
			break;
		case 3:
			// Same as case 2 except for state, which makes success() call alipaysubmit instead of
			// balanalipaysubmit.
			state = 3;
			if (resultCode == 3700449) {

				// 金额以分为单位
				final double money=Double.parseDouble(paymoney);
				paythirdmoney=(int)Math.round(money*100);
				initDialog();
				if(paytype.equals("2")){
					BCPay.getInstance(this).reqAliPaymentAsync(
							goodname, paythirdmoney, orderid, null,
							bcCallback);
				}
				else{
					BCPay.getInstance(this).reqWXPaymentAsync(
							goodname, paythirdmoney, orderid, null,
							bcCallback);
				}
			}
			break;
		}
	}



	@Override
	public void onClick(View v) {

		// When ClickFilter.isFastClick() returns true the click is dropped, so quick repeated taps
		// cannot start two payments.
		if(!ClickFilter.isFastClick()){
			switch (v.getId()) {
			// R.id.pop has a listener only so that it consumes touches inside the panel; it
			// reaches the default branch and does nothing.
			case R.id.confirm:
				pay();
				break;
			case R.id.cancel:
				finish();
				break;
			case R.id.select:
				select();
				break;
			case R.id.pay:
				selectpay();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no view consumes reach this method and close the popup. That is why the
		// panel registers a click listener.
		finish();
		return true;
	}
	
	/**
	 * 发送广播，刷新订单页面
	 */
	private void sendBroadcast(){
		// Sent from onDestroy, so every exit, whether after payment, on cancel or on an outside
		// tap, asks listeners for the "order" action to refresh.
		Intent intent=new Intent();
		intent.setAction("order");
		context.sendBroadcast(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sendBroadcast();
	}

	/**
	 * Handles the outcome of every BeeCloud Alipay or WeChat request. The dialog is dismissed
	 * first, and result handling then runs on the UI thread through runOnUiThread.
	 */
	BCCallback bcCallback = new BCCallback() {
		@Override
		public void done(final BCResult bcResult) {
			final BCPayResult bcPayResult = (BCPayResult) bcResult; 
			thisDialog.dismiss();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String result = bcPayResult.getResult(); 
					if (result.equals("SUCCESS"))
					{
						// Posts to the endpoint chosen by state, and leaves this popup once that
						// endpoint answers "1001".
						success();
						ToastTool.showToast(getApplicationContext(), "用户支付成功");
					} else if (result.equals("CANCEL"))
					{
						ToastTool.showToast(getApplicationContext(), "用户取消支付");
					} else if (result.equals("FAIL"))
					{
						String toastMsg = "支付失败, 原因: "
								+ bcPayResult.getErrCode() + " # "
								+ bcPayResult.getErrMsg() + " # "
								+ bcPayResult.getDetailInfo();
						// 错误码7时重新获取订单号后再次支付
						if(bcPayResult.getErrCode()==7)
						{
							// The retry replaces the failure toast, but toastMsg is still logged
							// below.
							ChangeOrderId();
						}
						else{
							ToastTool.showToast(getApplicationContext(), toastMsg);
						}

						Log.e(TAG, toastMsg);
					}else if(result.equals("UNKNOWN"))
					{
						ToastTool.showToast(getApplicationContext(), "订单状态未知");
					}else
					{
						ToastTool.showToast(getApplicationContext(), "invalid return");
					}
							
					// The bill id is only logged and is not used in any request.
					if (bcPayResult.getId() != null) {
						Log.w(TAG, "bill id retrieved : " + bcPayResult.getId());
					}

				}
			});
		}
	};

}
