/*
 * Lets the user withdraw wallet balance to a bank card. On creation it fetches the default card
 * and the usable balance, then recomputes a fee and an over-balance warning whenever the amount
 * text or the arrival-time choice changes. The arrival-time label in Tv_time is the only record of
 * that choice, and calculation() reads it back to pick both the fee rate and the withdrawalstype
 * that is sent. Changing card goes through WithdrawCashBankPopwindow and a second fetch.
 * Confirming opens PayActivity, and the withdrawal is posted only when it returns result code
 * 3700449.
 */
package com.calvolia.bus93.profit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.main.BaseActivity;
import com.calvolia.bus93.main.PayActivity;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawCashActivity extends BaseActivity implements
		View.OnClickListener {
	private String TAG = "WithdrawCashActivity";
	private ImageButton IBtn_back;
	private TextView Tv_title;
	private RelativeLayout Rlyt_bankselect;
	private RelativeLayout Rlyt_selecttime;
	private ImageView Img_bankimg;
	private TextView Tv_counterfee;
	private TextView Tv_time;
	private TextView Tv_bankname;
	private TextView Tv_banknum;
	private TextView Tv_balance;
	private EditText Et_money;
	private Button Btn_confirm;
	private TextView Tv_exceed;
	/**
	 * Card id of the selected card; set by either fetch, passed to the card picker as its current
	 * selection and posted with the withdrawal.
	 */
	private String bankid;
	/**
	 * Card type code from the server; setImg() uses it to pick the card image, and the value "2"
	 * makes the fee zero.
	 */
	private String bankclass;
	/**
	 * Raw amount text as typed, sent unparsed as the withdraw parameter.
	 */
	private String withdraw;
	/**
	 * Card id returned by the picker, used only to fetch that card's details.
	 */
	private String id;
	/**
	 * Fee-rate selector and request type; calculation() overwrites both from the arrival-time
	 * label, so these starting values only last until its first run.
	 */
	private String select = "1";
	private String withdrawalstype = "2";
	/**
	 * Fee after calculation(); zero when the amount is empty or the card class waives fees.
	 */
	private double money;
	/**
	 * Amount plus fee, compared against usebalance.
	 */
	private double with;
	/**
	 * Usable balance parsed from the first fetch; it stays 0 until the fetch returns, so before
	 * then any positive amount shows the warning.
	 */
	private double usebalance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.withdrawcash);
		// Views must be found before listeners attach, and the fetch comes last because its
		// callback writes into those views and dismisses thisDialog.
		initDialog();
		initView();
		initEvent();
		WithdrawCashVolleyGet();
	}

	private void initView() {
		IBtn_back = (ImageButton) findViewById(R.id.back);
		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("余额提现");
		Rlyt_bankselect = (RelativeLayout) findViewById(R.id.bankselect);
		Rlyt_selecttime = (RelativeLayout) findViewById(R.id.selecttime);
		Img_bankimg = (ImageView) findViewById(R.id.bankimg);
		Tv_counterfee = (TextView) findViewById(R.id.counterfee);
		Tv_time = (TextView) findViewById(R.id.time);
		Tv_bankname = (TextView) findViewById(R.id.bankname);
		Tv_banknum = (TextView) findViewById(R.id.banknum);
		Tv_balance = (TextView) findViewById(R.id.balance);
		Btn_confirm = (Button) findViewById(R.id.confirm);
		Et_money = (EditText) findViewById(R.id.money);
		Tv_exceed = (TextView) findViewById(R.id.exceed);
		// Stays hidden until calculation() finds amount plus fee above the balance; INVISIBLE
		// keeps its layout space, so the form does not shift.
		Tv_exceed.setVisibility(View.INVISIBLE);
	}

	private void initEvent() {
		Rlyt_selecttime.setOnClickListener(this);
		Rlyt_bankselect.setOnClickListener(this);
		IBtn_back.setOnClickListener(this);
		Btn_confirm.setOnClickListener(this);
		// Every edit reruns calculation(), so the fee and the warning follow the text as it is
		// typed.
		Et_money.addTextChangedListener(new moneyChangedListener());

	}

	/**
	 * Each button writes its label into Tv_time before calling calculation(), because
	 * calculation() picks the rate by comparing that exact string.
	 */
	private void selectTime() {
		final SweetAlertDialog sd2 = new SweetAlertDialog(this, 6);
		SweetAlertDialog.isneed = 1;
		sd2.setTitleText("到账时间");
		sd2.setCancelable(true);
		sd2.setCanceledOnTouchOutside(true);
		sd2.setFirstBtnText("两小时内到账");
		sd2.setSecondBtnText("二十四小时内到账");
		sd2.setThirdBtnText("三日内到账");

		sd2.setAliPayClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				Tv_time.setText("两小时内到账");
				calculation();
				sd2.dismiss();
			}
		});
		sd2.setWxPayClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				Tv_time.setText("二十四小时内到账");
				calculation();
				sd2.dismiss();
			}
		});
		sd2.setBtn3ClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				Tv_time.setText("三日内到账");
				calculation();
				sd2.dismiss();
			}
		});
		sd2.show();
	}

	/**
     * 计算提现费用   并区分不同的提现手续费
     */
	private void calculation() {
		// These strings must match the labels set in selectTime() exactly; any other text, the
		// two-hour label included, falls to the else branch and gets rate 3.
		if (Tv_time.getText().toString().equals("二十四小时内到账")) {
			select = "1";
			withdrawalstype = "1";
		} else if (Tv_time.getText().toString().equals("三日内到账")) {
			select = "2";
			withdrawalstype = "2";
		} else {
			select = "3";
			withdrawalstype = "3";
		}
		// An empty field or a lone "." would make parseDouble throw, so both count as no amount.
		if (Et_money.getText().length() != 0 && !Et_money.getText().toString().equals(".")) {
			withdraw = Et_money.getText().toString();
			money = Double.parseDouble(withdraw);
			with = Double.parseDouble(withdraw);
			// The fee is a percentage with a floor: 24 hours takes 5% with at least 2.00, three
			// days takes 1% with at least 1.00, and anything else takes 10% with at least 2.00.
			// For 100 this gives 5.00, 1.00 (exactly at the floor) and 10.00. For 30 at 24 hours,
			// 1.50 is raised to 2.00.
			if (select.equals("1")) {
				money = money * 0.05;
				if (money <= 2.00) {
					Tv_counterfee.setText("2.00");
					money = 2;
				} else {
					// Only the displayed text is rounded to two decimals; money keeps the
					// unrounded fee for the balance check.
					java.text.DecimalFormat df = new java.text.DecimalFormat(
							"0.00");
					String moneyString = df.format(money);
					Tv_counterfee.setText(moneyString);
				}
			} else if (select.equals("2")) {
				money = money * 0.01;
				if (money <= 1.00) {
					Tv_counterfee.setText("1.00");
					money = 1;
				} else {
					java.text.DecimalFormat df = new java.text.DecimalFormat(
							"0.00");
					String moneyString = df.format(money);
					Tv_counterfee.setText(moneyString);
				}
			} else if (select.equals("3")) {
				money = money * 0.1;
				if (money <= 2.00) {
					Tv_counterfee.setText("2.00");
					money = 2;
				} else {
					java.text.DecimalFormat df = new java.text.DecimalFormat(
							"0.00");
					String moneyString = df.format(money);
					Tv_counterfee.setText(moneyString);
				}
			}
		} else {
			// With no amount, the fee and the total are reset to zero before the balance check
			// below.
			Tv_counterfee.setText("0.00");
			Tv_exceed.setVisibility(View.INVISIBLE);
			Log.e("this", withdraw + "i");
			money = 0.00;
			with = 0;
		}
		// Checked after the rate branches, so it overrides whatever fee they set, including the
		// floor.
		if ("2".equals(bankclass)) {// 手续费为0
			money = 0;
			Tv_counterfee.setText("0.00");
		}
		// At the 24-hour rate, 95 plus a fee of 4.75 gives 99.75, which fits a balance of 100; 96
		// plus 4.80 gives 100.80, which shows the warning.
		with = with + money;
		if (with > usebalance) {
			Log.e("this", "v");
			Tv_exceed.setVisibility(View.VISIBLE);
		} else {
			Tv_exceed.setVisibility(View.INVISIBLE);
			Log.e("this", "i");
		}
	}

	/**
	 * Loads the default card and usable balance for vid. Result "1002" means the server refused,
	 * so its error text is toasted and the screen closes; otherwise the card fields, the image and
	 * usebalance are filled.
	 */
	private void WithdrawCashVolleyGet() {
		String url = "https://api.example/index.php/Wallet/getwithdrawalsdata?vid=" + vid;
		StringRequest sRequest = new StringRequest(Request.Method.GET, url,
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Log.i(TAG, "get请求成功" + s);
						try {
							JSONObject jsonObject = new JSONObject(s);
							if (jsonObject.getString("result").equals("1002")) {
								String error = jsonObject.getString("error");
								Toast.makeText(getApplicationContext(),
										error,
										Toast.LENGTH_LONG).show();
								finish();
							} else {
								bankclass = jsonObject.getString("bankclass");
								// setImg() reads bankclass, so bankclass must be assigned first.
								setImg();
								String balance = jsonObject
										.getString("balance");
								bankid = jsonObject.getString("bankid");
								usebalance = Double.parseDouble(balance);
								String bankname = jsonObject
										.getString("bankname");
								String banknum = jsonObject
										.getString("banknum");
								Tv_bankname.setText(bankname);
								Tv_banknum.setText(banknum);
								Tv_balance.setText(balance);
							}
							// The dialog is dismissed after both the refused and the normal
							// branch, and also in the JSON-failure and network-error paths.
							thisDialog.dismiss();
						} catch (JSONException e) {
							Log.i(TAG, "Json解析失败");
							e.printStackTrace();
							thisDialog.dismiss();
							ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.i(TAG, "get请求失败" + volleyError.toString());
						thisDialog.dismiss();
						ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
					}
				});
		// All requests on this screen share this tag, so cancelling by tag would cancel them
		// together.
		sRequest.setTag("volleyget");
		mRequestQueue.add(sRequest);
	}

	/**
	 * Maps card class codes "1" to "11" to drawables; any other value leaves the current image in
	 * place.
	 */
	private void setImg() {
		if (bankclass.equals("1")) {
			Img_bankimg.setBackgroundResource(R.drawable.a_top);
		} else if (bankclass.equals("2")) {
			Img_bankimg.setBackgroundResource(R.drawable.b_top);
		} else if (bankclass.equals("3")) {
			Img_bankimg.setBackgroundResource(R.drawable.c_top);
		} else if (bankclass.equals("4")) {
			Img_bankimg.setBackgroundResource(R.drawable.d_top);
		} else if (bankclass.equals("5")) {
			Img_bankimg.setBackgroundResource(R.drawable.e_top);
		} else if (bankclass.equals("6")) {
			Img_bankimg.setBackgroundResource(R.drawable.f_top);
		} else if (bankclass.equals("7")) {
			Img_bankimg.setBackgroundResource(R.drawable.g_top);
		} else if (bankclass.equals("8")) {
			Img_bankimg.setBackgroundResource(R.drawable.h_top);
		} else if (bankclass.equals("9")) {
			Img_bankimg.setBackgroundResource(R.drawable.i_top);
		} else if (bankclass.equals("10")) {
			Img_bankimg.setBackgroundResource(R.drawable.j_top);
		} else if (bankclass.equals("11")) {
			Img_bankimg.setBackgroundResource(R.drawable.k_top);
		}
	}

	/**
	 * Posts the withdrawal as form parameters. Result "1001" shows a success dialog and any other
	 * result shows the server's error text; the screen stays open in both cases.
	 */
	private void WithVolleyPost() {
		String url = "https://api.example/index.php/Wallet/withdrewrecordadd";
		StringRequest sRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(TAG, "response -> " + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.getString("result").equals("1001")) {
								SweetAlertDialog sd = new SweetAlertDialog(
										context);
								sd.setTitleText("提示");
								sd.setContentText("提现申请提交成功");
								sd.setCancelable(true);
								sd.setCanceledOnTouchOutside(true);
								sd.show();
							} else {
								String error = jsonObject.getString("error");
								SweetAlertDialog sd = new SweetAlertDialog(
										context);
								sd.setTitleText("提示");
								sd.setContentText(error);
								sd.setConfirmText("确定");
								sd.setCancelable(true);
								sd.setCanceledOnTouchOutside(true);
								sd.show();
							}
						} catch (JSONException e) {
							// 返回不是json的数据就会到这里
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
				Map<String, String> params = new HashMap<String, String>();
				params.put("bankid", bankid);
				params.put("vid", vid);
				params.put("withdrawalstype", withdrawalstype);
				params.put("withdraw", withdraw);
				return params;
			}
		};
		sRequest.setTag("volleyget");
		mRequestQueue.add(sRequest);
	}

	/**
	 * Fetches details of the card chosen in the picker. bankclass is set and calculation() rerun
	 * before the other fields, so moving to or from a class "2" card updates the fee at once.
	 */
	private void bankchangeVolleyPost() {
		String url = "https://api.example/index.php/Wallet/getbankdetails?vid=" + vid + "&id=" + id;
		StringRequest sRequest = new StringRequest(Request.Method.GET, url,
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						Log.i(TAG, "get请求成功" + s);
						try {
							JSONObject jsonObject = new JSONObject(s);
							bankclass = jsonObject.getString("bankclass");
							calculation();
							setImg();
							bankid = jsonObject.getString("bankid");
							String bankname = jsonObject.getString("bankname");
							String banknum = jsonObject.getString("banknum");
							Tv_bankname.setText(bankname);
							Tv_banknum.setText(banknum);
						} catch (JSONException e) {
							Log.i(TAG, "Json解析失败");
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.i(TAG, "get请求失败" + volleyError.toString());
					}
				});
		sRequest.setTag("volleyget");
		mRequestQueue.add(sRequest);
	}

	@Override
	public void onClick(View v) {
		if (!ClickFilter.isFastClick()) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.selecttime:
				selectTime();
				break;
			case R.id.bankselect:
				Intent intent_bankselect = new Intent(this,
						WithdrawCashBankPopwindow.class);
				// Passes the current card id so the picker can send it with its list request.
				intent_bankselect.putExtra("id", bankid);
				startActivityForResult(intent_bankselect, 0);
				break;
			// Confirm does not post directly; PayActivity runs first, and the post happens in
			// onActivityResult.
			case R.id.confirm:
				Intent intent_confirm = new Intent(this,
						PayActivity.class);
				startActivityForResult(intent_confirm, 1);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Request 0 is the card picker and request 1 is PayActivity; only result code 3700449 is acted
	 * on, and any other result does nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			case 3700449:
				id = data.getStringExtra("id");
				bankchangeVolleyPost();
			}
			break;
		case 1:
			switch (resultCode) {
			case 3700449:
				// Re-reads the field so the posted amount is the text present at confirm time.
				withdraw = Et_money.getText().toString();
				WithVolleyPost();
				break;
			}
			break;
		}
	}

	/**
	 * Only afterTextChanged does any work; TextWatcher requires the other two callbacks.
	 */
	public class moneyChangedListener implements TextWatcher {
		public moneyChangedListener() {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void afterTextChanged(Editable s) {
			calculation();
		}
	}
}
