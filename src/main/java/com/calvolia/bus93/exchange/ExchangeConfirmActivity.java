/*
 * Shows an order confirmation screen for exchanging goods priced in G币, then submits the order.
 * onCreate restores or reads the goods id, quantity and property text. A GET then loads the
 * address and goods details, and its success triggers a POST for up to three express options.
 * Quantity taps, express choices and address changes all feed the shared fields mNumber, danjia
 * and mailmoney through calculation, which rewrites both total labels. Confirm posts the order
 * with the current goods, quantity, address and express id, and a success opens the payment
 * screen.
 */
package com.calvolia.bus93.exchange;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.address.AddressActivity;
import com.calvolia.bus93.address.AddressSelectActivity;
import com.calvolia.bus93.main.BaseActivity;
import com.calvolia.bus93.main.MerchantDetailsActivity;
import com.calvolia.bus93.main.PayPopWindowsActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeConfirmActivity extends BaseActivity implements
		View.OnClickListener
{

	private String TAG = "ExchangeConfirmActivity";

	private Button Btn_confirm;
	private ImageButton IBtn_back, IBtn_add, IBtn_reduce;
	private ImageView Img_pic;
	private RelativeLayout Rlyt_shop;
	private LinearLayout Llty_now_address;
	private TextView Tv_title, Tv_name, Tv_tel, Tv_address, Tv_goodname,
			Tv_stock, Tv_price, Tv_prices, Tv_num, Tv_buynum, Tv_mail,
			Tv_price_confirm, Tv_property;
	/**
	 * hj holds the last formatted total and number is scratch text for the quantity buttons; num
	 * starts as the requested quantity and is replaced by the server's value.
	 */
	private String id, num, desc, hj, number;
	/**
	 * addressid is set by the GET response or the address picker and is sent with every express
	 * and order POST; mail1 to mail3 are the express names shown in the picker dialog.
	 */
	private String business_id, addressid, mail1, mail2, mail3;
	/**
	 * money1 to money3 are the fees matching mail1 to mail3 and stay null until the express list
	 * arrives; stock is kept as text and the plus button compares it as text.
	 */
	private String money1, money2, money3, stock;
	private ScrollView mainView;
	/**
	 * Current quantity used by calculation; the server's num replaces it once the GET succeeds.
	 */
	private int mNumber = 1;
	/**
	 * Shipping fee as text, which calculation parses; it must be numeric whenever calculation
	 * runs.
	 */
	private String mailmoney = "0";
	private double dmailmoney = 0;
	/**
	 * danjia is the unit price from the GET response, and hejia is unit price times quantity
	 * before shipping.
	 */
	private double danjia, hejia;
	/**
	 * Selected express id sent to the server; the GET response, the picker dialog and the
	 * address-based express lookup all overwrite it.
	 */
	private String expressid = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exchange_confirm);

		// After recreation only id, num and desc are restored; everything else is rebuilt by
		// running the GET again below.
		if (savedInstanceState != null)
		{
			id = savedInstanceState.getString("id");
			num = savedInstanceState.getString("num");
			desc = savedInstanceState.getString("desc");

		} else
		{
			initData();
		}

		// initDialog runs before the GET because both of its callbacks dismiss thisDialog, and
		// initView must run before initEvent, which attaches listeners to the views it finds.
		initDialog();
		initView();
		initEvent();
		ExchangeConfirmVolleyGet();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Only the three request inputs are saved; address, prices and express choice come back
		// from the server when onCreate issues the GET again.
		outState.putString("id", id);
		outState.putString("num", num);
		outState.putString("desc", desc);
		super.onSaveInstanceState(outState);
	}

	private void initData()
	{
		Intent intent = getIntent();
		num = intent.getStringExtra("num");
		id = intent.getStringExtra("id");
		desc = intent.getStringExtra("desc");
	}

	/**
	 * Shows a three-button express picker labelled mail1 to mail3; each button copies its fee into
	 * mailmoney, sets expressid to its position ("1" to "3") and recomputes the total.
	 */
	private void SelectMail()
	{
		final SweetAlertDialog sd2 = new SweetAlertDialog(
				ExchangeConfirmActivity.this, 6);
		SweetAlertDialog.isneed = 1;

		sd2.setTitleText("快递选择");

		sd2.setCancelable(true);
		sd2.setCanceledOnTouchOutside(true);

		sd2.setFirstBtnText(mail1);
		sd2.setSecondBtnText(mail2);
		sd2.setThirdBtnText(mail3);

		sd2.setAliPayClickListener(new SweetAlertDialog.OnSweetClickListener()
		{

			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog)
			{
				// A null fee means the express list has not arrived or has no entry at this
				// position, so the tap is ignored and the dialog stays open.
				if (money1 == null)
				{
					return;
				}
				Tv_mail.setText(mail1);
				mailmoney = money1;
				expressid = "1";
				calculation();
				sd2.dismiss();
			}
		});
		sd2.setWxPayClickListener(new SweetAlertDialog.OnSweetClickListener()
		{
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog)
			{
				if (money2 == null)
				{
					return;
				}
				Tv_mail.setText(mail2);
				mailmoney = money2;
				expressid = "2";
				calculation();
				sd2.dismiss();
			}
		});

		sd2.setBtn3ClickListener(new SweetAlertDialog.OnSweetClickListener()
		{
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog)
			{
				if (money3 == null)
				{
					return;
				}
				Tv_mail.setText(mail3);
				mailmoney = money3;
				expressid = "3";
				calculation();
				sd2.dismiss();
			}
		});

		sd2.show();
	}

	private void initView()
	{
		mainView = (ScrollView) findViewById(R.id.mainView);
		// Hidden until the GET response fills the views, so the user never sees empty labels.
		mainView.setVisibility(View.INVISIBLE);
		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("确认订单");
		IBtn_back = (ImageButton) findViewById(R.id.back);
		IBtn_add = (ImageButton) findViewById(R.id.icon_jia);
		IBtn_reduce = (ImageButton) findViewById(R.id.icon_jian);
		Tv_name = (TextView) findViewById(R.id.name);
		Tv_tel = (TextView) findViewById(R.id.tel);
		Tv_address = (TextView) findViewById(R.id.address);
		Tv_goodname = (TextView) findViewById(R.id.goodname);
		Tv_stock = (TextView) findViewById(R.id.stock);
		Tv_price = (TextView) findViewById(R.id.price);
		Tv_prices = (TextView) findViewById(R.id.prices);
		Tv_num = (TextView) findViewById(R.id.num);
		Tv_buynum = (TextView) findViewById(R.id.buynum);
		Tv_mail = (TextView) findViewById(R.id.mail);
		Tv_price_confirm = (TextView) findViewById(R.id.price_confirm);
		Tv_property = (TextView) findViewById(R.id.property);
		Rlyt_shop = (RelativeLayout) findViewById(R.id.shop);
		Llty_now_address = (LinearLayout) findViewById(R.id.now_address);
		Btn_confirm = (Button) findViewById(R.id.confirm);
		Img_pic = (ImageView) findViewById(R.id.pop_pic);

	}

	private void initEvent()
	{
		Tv_mail.setOnClickListener(this);
		IBtn_add.setOnClickListener(this);
		IBtn_reduce.setOnClickListener(this);
		Rlyt_shop.setOnClickListener(this);
		Btn_confirm.setOnClickListener(this);
		IBtn_back.setOnClickListener(this);
		Llty_now_address.setOnClickListener(this);
	}

	/**
	 * Recomputes the total as unit price times quantity plus shipping, formatted to two decimals.
	 * For example danjia 12.5, mNumber 3 and mailmoney "8" give hejia 37.5 and hj "45.50", shown
	 * as "45.50G币" in both total labels.
	 */
	private void calculation()
	{
		dmailmoney = Double.parseDouble(mailmoney);

		hejia = danjia * mNumber;

		DecimalFormat df = new DecimalFormat("0.00");
		hj = df.format(hejia + dmailmoney);
		Tv_price_confirm.setText(hj + "G币");
		Tv_prices.setText(hj + "G币");
	}

	/**
	 * Loads the address and goods for id, vid, num and desc; desc is URL-encoded as UTF-8 because
	 * it goes into the query string, while the other values are appended as they are.
	 */
	private void ExchangeConfirmVolleyGet()
	{
		Log.e(TAG, "id=" + id + "&vid=" + vid + "&num=" + num + "&desc="
				+ desc);
		String desc_utf = null;
		try
		{
			desc_utf = URLEncoder.encode(desc, "UTF-8");
			Log.e(TAG, desc_utf);
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		String url = "https://api.shop.example/index.php/Mall/getsureorder?id=" + id + "&vid="
				+ vid + "&num=" + num + "&desc=" + desc_utf;

		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						Log.i(TAG, "GET请求成功 -> " + response);
						try
						{
							JSONObject jsonObject = new JSONObject(response);

							// Without an address object the user is sent to AddressActivity and
							// this screen finishes; parsing below still runs on the same response.
							if (jsonObject.has("address"))
							{
								String address = jsonObject
										.getString("address");
								JSONObject jsonObject_address = new JSONObject(
										address);
								addressid = jsonObject_address.getString("id");
								String name = jsonObject_address
										.getString("name");
								String tel = jsonObject_address
										.getString("tel");
								String myaddress = jsonObject_address
										.getString("address");
								Tv_name.setText(name);
								Tv_tel.setText(tel);
								Tv_address.setText(myaddress);
							} else
							{

								ToastTool.showToast(getApplicationContext(),
										"请先填写收货地址");
								Intent intent = new Intent(
										ExchangeConfirmActivity.this,
										AddressActivity.class);
								startActivity(intent);
								ExchangeConfirmActivity.this.finish();

							}

							String good = jsonObject.getString("good");
							JSONObject jsonObject_good = new JSONObject(good);

							String shopname = jsonObject_good
									.getString("shopname");
							String pop_pic = jsonObject_good.getString("pic");
							// The server's quantity replaces the requested num and seeds mNumber,
							// so later plus and minus taps start from it.
							num = jsonObject_good.getString("num");
							mNumber = Integer.parseInt(num);
							String price = jsonObject_good.getString("price");
							danjia = Double.parseDouble(jsonObject_good
									.getString("danjia"));
							business_id = jsonObject_good
									.getString("business_id");
							String yunfei = jsonObject_good
									.getString("yunfei");
							// The default express id and fee come with the goods, so calculation
							// works before the express list has loaded.
							expressid = jsonObject_good
									.getString("expressid");
							mailmoney = jsonObject_good
									.getString("expressmoney");
							Tv_mail.setText(yunfei);
							String prices = jsonObject_good.getString("prices");
							stock = jsonObject_good.getString("stock");
							Tv_goodname.setText(shopname);
							Tv_price.setText(price);
							// The first totals shown are the server's prices string, not
							// calculation's output; calculation takes over only after the first
							// quantity or express change.
							Tv_prices.setText(prices);
							Tv_price_confirm.setText(prices);
							Tv_num.setText(num);
							Tv_buynum.setText(num);
							Tv_property.setText(desc);
							Tv_stock.setText("（库存" + stock + "件）");
							imageLoader.displayImage(pop_pic, Img_pic,
									options);

							thisDialog.dismiss();
							mainView.setVisibility(View.VISIBLE);
							// The express list is requested only after this response has set
							// addressid, since that POST sends it.
							OrderMailVolleyPost();

						} catch (JSONException e)
						{
							Log.i(TAG, "JSON解析失败 ->" + response);
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError volleyError)
					{
						Log.i(TAG, "GET请求失败 -> " + volleyError.toString());
						// The loading dialog is dismissed on failure too, but mainView stays
						// hidden.
						thisDialog.dismiss();
						ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
					}
				});

		request.setTag("volleyget");
		mRequestQueue.add(request);
	}

	/**
	 * Fetches the express options for the current address. Only the first three array entries are
	 * kept, in mail1/money1 to mail3/money3, and any extra entries are ignored.
	 */
	private void OrderMailVolleyPost()
	{
		String url = "https://api.shop.example/index.php/Mall/getexpresslist";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						Log.i(TAG, "POST请求成功 -> " + response);
						try
						{
							JSONObject jsonObject = new JSONObject(response);
							String data = jsonObject.getString("data");

							JSONArray jsonArray = new JSONArray(data);
							for (int i = 0; i < jsonArray.length(); i++)
							{
								if (i == 0)
								{
									JSONObject jsonObject_data = (JSONObject) jsonArray
											.opt(i);
									mail1 = jsonObject_data.getString("name");
									money1 = jsonObject_data.getString("money");
								} else if (i == 1)
								{
									JSONObject jsonObject_data = (JSONObject) jsonArray
											.opt(i);
									mail2 = jsonObject_data.getString("name");
									money2 = jsonObject_data.getString("money");
								} else if (i == 2)
								{
									JSONObject jsonObject_data = (JSONObject) jsonArray
											.opt(i);
									mail3 = jsonObject_data.getString("name");
									money3 = jsonObject_data.getString("money");
								}

							}
						} catch (JSONException e)
						{
							Log.i(TAG, "JSON解析失败");
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.e(TAG, error.getMessage(), error);
					}
				})
		{
			@Override
			protected Map<String, String> getParams()
			{
				Map<String, String> map = new HashMap<String, String>();
				Log.e(TAG, "vid=" + vid + "&expressid=" + expressid
						+ "&addressid=" + addressid);
				map.put("vid", vid);
				map.put("id", expressid);
				map.put("addressid", addressid);
				return map;
			}
		};
		request.setTag("volleyget");
		mRequestQueue.add(request);
	}

	/**
	 * Asks for the express that applies to the newly chosen address and applies it at once: its id
	 * becomes expressid, its fee becomes mailmoney and the total is recomputed.
	 */
	private void NewOrderMailVolleyPost()
	{
		String url = "https://api.shop.example/index.php/Mall/getaddressexpress";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						Log.i(TAG, "POST请求成功 -> " + response);
						try
						{
							JSONObject jsonObject = new JSONObject(response);
							String data = jsonObject.getString("data");

							JSONObject jsonObject_data = new JSONObject(data);
							expressid = jsonObject_data.getString("id");
							String name = jsonObject_data.getString("name");
							mailmoney = jsonObject_data.getString("money");

							calculation();
							Tv_mail.setText(name);

						} catch (JSONException e)
						{
							Log.i(TAG, "JSON解析失败");
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.e(TAG, error.getMessage(), error);
					}
				})
		{
			@Override
			protected Map<String, String> getParams()
			{
				Map<String, String> map = new HashMap<String, String>();
				Log.e(TAG, "vid=" + vid + "&expressid=" + expressid
						+ "&addressid=" + addressid);
				map.put("vid", vid);
				map.put("expressid", expressid);
				map.put("addressid", addressid);
				return map;
			}
		};
		request.setTag("volleyget");
		mRequestQueue.add(request);
	}

	/**
	 * Submits the order with the quantity taken from the Tv_num label and desc sent both as
	 * olddesc and as property.
	 */
	private void OrderAddVolleyPost()
	{
		String url = "https://api.shop.example/index.php/Mall/sureoderdata";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(String response)
					{
						Log.d(TAG, "POST请求成功 -> " + response);
						try
						{
							JSONObject jsonObject = new JSONObject(response);
							// Result "1001" opens the payment screen with the returned orderid
							// under request code 1; any other result shows the server's errortext.
							if (jsonObject.getString("result").equals("1001"))
							{
								Intent intent = new Intent(
										ExchangeConfirmActivity.this,
										PayPopWindowsActivity.class);
								String orderid = jsonObject
										.getString("orderid");
								intent.putExtra("orderid", orderid);
								startActivityForResult(intent, 1);
							} else
							{
								String errortext = jsonObject
										.getString("errortext");
								ToastTool.showToast(getApplicationContext(),
										errortext);
							}

						} catch (JSONException e)
						{
							Log.i(TAG, "JSON解析失败");
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						Log.e(TAG, error.getMessage(), error);
					}
				})
		{
			@Override
			protected Map<String, String> getParams()
			{
				Map<String, String> map = new HashMap<String, String>();
				map.put("vid", vid);
				map.put("goodsid", id);
				map.put("number", Tv_num.getText().toString());
				map.put("addressid", addressid);
				map.put("olddesc", desc);
				map.put("property", desc);
				map.put("expressid", expressid);
				return map;
			}
		};
		request.setTag("volleyget");
		mRequestQueue.add(request);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i(TAG, "ok" + resultCode);
		// Request code 0 comes from the address picker started in onClick, and request code 1 from
		// the payment screen started after a successful order.
		switch (requestCode)
		{
			case 0:
				// Only result code 3700449 carries a chosen address. The new address is applied,
				// then both the express for that address and the full express list are requested
				// again.
				if (resultCode == 3700449)
				{
					addressid = data.getStringExtra("id");
					Tv_name.setText(data.getStringExtra("name"));
					Tv_tel.setText(data.getStringExtra("tel"));
					Tv_address.setText(data.getStringExtra("address"));
					NewOrderMailVolleyPost();
					OrderMailVolleyPost();
				}
				break;
			case 1:
				// A 0 result code (the value of Activity.RESULT_CANCELED) from the payment screen
				// closes this screen too.
				if (resultCode == 0)
				{
					finish();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onClick(View v)
	{
		// Every click passes through ClickFilter.isFastClick, and taps it reports as fast are
		// ignored.
		if (!ClickFilter.isFastClick())
		{
			switch (v.getId())
			{
				case R.id.confirm:
					OrderAddVolleyPost();
					break;
				case R.id.back:
					finish();
					break;
				case R.id.now_address:
					Intent intent_address = new Intent(this,
							AddressSelectActivity.class);
					// The current address id is passed along, and the picker answers through
					// onActivityResult with request code 0.
					intent_address.putExtra("address_id", addressid);
					startActivityForResult(intent_address, 0);
					break;
				case R.id.shop:
					Intent intent_company = new Intent(this,
							MerchantDetailsActivity.class);
					intent_company.putExtra("business_id", business_id);
					startActivity(intent_company);
					break;
				case R.id.icon_jia:
					// The label is the source of truth for quantity, and the plus is refused when
					// its text equals stock. With stock "5", a tap at "4" shows 5 and recomputes,
					// and the next tap shows the limit toast.
					number = Tv_num.getText().toString();
					mNumber = Integer.parseInt(number);
					if (number.equals(stock))
					{
						ToastTool.showToast(getApplicationContext(),
								"购买数量不得大于库存量");
					} else
					{
						mNumber++;
						number = Integer.toString(mNumber);
						Tv_num.setText(number);
						Tv_buynum.setText(number);
						calculation();
					}
					break;
				case R.id.icon_jian:
					number = Tv_num.getText().toString();
					// Quantity never drops below 1: at "1" only a toast is shown, otherwise "3"
					// becomes "2" and the total is recomputed.
					if (number.equals("1"))
					{
						ToastTool.showToast(getApplicationContext(),
								"购买数量不得小于1");
					} else
					{
						mNumber = Integer.parseInt(number);
						mNumber--;
						number = Integer.toString(mNumber);
						Tv_num.setText(number);
						Tv_buynum.setText(number);
						calculation();
					}
					break;
				case R.id.mail:
					SelectMail();
					break;
				default:
					break;
			}
		}
	}
}
