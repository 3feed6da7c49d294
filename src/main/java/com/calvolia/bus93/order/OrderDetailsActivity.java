/*
 * Shows one order fetched from the server by its id and lets the user act on it according to the
 * order's status. onCreate takes the id from the launch intent or from saved state, registers a
 * receiver that closes the screen, binds the views and starts a GET request. The response fills
 * the views, picks the two action buttons for the status, and only then reveals the page. Button
 * clicks dispatch on the orderid and status stored from that response to OrderHelper, and the
 * receiver is unregistered in onDestroy.
 */
package com.calvolia.bus93.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.main.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 * 
 */
public class OrderDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	private String TAG = "OrderDetailsActivity";
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Action the receiver listens for; any broadcast carrying it finishes this activity.
	 */
	public static final String BROADCAST_ACTION = "order";
	
	private ScrollView mainView;

	private LinearLayout Llty_logistics,Llty_receipt;
	private TextView Tv_time, Tv_processInfo;
	private TextView Tv_title, Tv_paystatus, Tv_name, Tv_tel,Tv_property, Tv_address,
			Tv_goodname, Tv_price, Tv_money, Tv_num, Tv_freight, Tv_costprice,
			Tv_trackingnumber, Tv_ctime;
	private Button Btn_left, Btn_right;
	/**
	 * id is the key sent to the server and saved across recreation; orderid and status stay null
	 * until a response is parsed, which is why the click handlers compare with "1".equals(status)
	 * and never call status.equals.
	 */
	private String id, orderid,status;
	private ImageView Img_pic;
	private ImageButton IBtn_back;
	private OrderHelper orderHelper = new OrderHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_details);
		initDialog();
		// On recreation the id comes from the bundle written in onSaveInstanceState; on a fresh
		// start it comes from the intent extra.
		if (savedInstanceState != null) {
		    id = savedInstanceState.getString("id");
		} else {
		    initData();
		}
		mBroadcastReceiver = new OrderBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(OrderDetailsActivity.BROADCAST_ACTION);	
		context.registerReceiver(mBroadcastReceiver, intentFilter);

		initView();
		initEvent();
		// Must follow initView, because the response callback writes into the views it binds.
		CommodityVolleyGet();
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		    // Always call the superclass so it can restore the view hierarchy
		    super.onRestoreInstanceState(savedInstanceState);
		}
    @Override
    protected void onSaveInstanceState(Bundle outState) {
		    // Only id is kept; orderid and status are fetched again by the request in onCreate.
		    outState.putString("id", id);
		    super.onSaveInstanceState(outState);
		}

	private void initData() {		
		Intent intent = getIntent();		
		id = intent.getStringExtra("id");			
	}

	private void initView() {
		mainView = (ScrollView) findViewById(R.id.mainView);	
		// Stays hidden until a response parses fully, so the user never sees the empty layout.
		mainView.setVisibility(View.INVISIBLE);
		
		Llty_logistics = (LinearLayout) findViewById(R.id.logistics);
		Llty_receipt = (LinearLayout) findViewById(R.id.receipt);
		Tv_time = (TextView) findViewById(R.id.time);
		Tv_processInfo = (TextView) findViewById(R.id.processInfo);
		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("订单详情");
		IBtn_back = (ImageButton) findViewById(R.id.back);
		Btn_left = (Button) findViewById(R.id.button_left);
		// Both action buttons start hidden and are shown only by the status handling in the
		// response.
		Btn_left.setVisibility(View.INVISIBLE);
		Btn_right = (Button) findViewById(R.id.button_right);
		Btn_right.setVisibility(View.INVISIBLE);
		Tv_paystatus = (TextView) findViewById(R.id.paystatus);
		Tv_name = (TextView) findViewById(R.id.name);
		Tv_tel = (TextView) findViewById(R.id.tel);
		Tv_property = (TextView) findViewById(R.id.property);
		Tv_address = (TextView) findViewById(R.id.address);
		Tv_goodname = (TextView) findViewById(R.id.goodname);
		Tv_price = (TextView) findViewById(R.id.price);
		Tv_money = (TextView) findViewById(R.id.money);
		Tv_num = (TextView) findViewById(R.id.num);
		Tv_freight = (TextView) findViewById(R.id.freight);
		Tv_costprice = (TextView) findViewById(R.id.costprice);
		// setFlags replaces every existing paint flag with just the strike-through flag.
		Tv_costprice.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG); /* 设置中划线 */
		Tv_trackingnumber = (TextView) findViewById(R.id.trackingnumber);
		Tv_ctime = (TextView) findViewById(R.id.ctime);
		Img_pic = (ImageView) findViewById(R.id.pic);
	}

	private void initEvent() {
		Llty_logistics.setOnClickListener(this);
		Btn_left.setOnClickListener(this);
		Btn_right.setOnClickListener(this);
		IBtn_back.setOnClickListener(this);
	}

	/**
	 * Sends id and vid unencoded as query parameters; the listener fills the views and the error
	 * listener only reports failure.
	 */
	private void CommodityVolleyGet() {

		String url = "https://api.example/index.php/Order/getorderdetails?id="
				+ id + "&vid=" + vid;
		Log.d(TAG, url + vid + " '" + id);
		StringRequest mStringRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String responseinfo) {
						Log.i(TAG, "get请求成功" + responseinfo);
						try {
							// getString throws JSONException for any missing key, which jumps to
							// the catch and skips the rest, so the dialog stays up and the page
							// stays hidden.
							JSONObject jsonobject = new JSONObject(responseinfo);

							String paystatus = jsonobject.getString("paystatus");

							String type = jsonobject.getString("type");
							// Only type "1" shows the receipt block with contact, phone and
							// address; any other type hides it.
							if (type.equals("1")) {
								Llty_receipt.setVisibility(View.VISIBLE);
								String contact = jsonobject.getString("contact");
								String phone = jsonobject.getString("phone");
								String address = jsonobject.getString("address");	
								Tv_address.setText(address);
								Tv_tel.setText(phone);
								Tv_name.setText(contact);
								
							}
							else {
								Llty_receipt.setVisibility(View.GONE);
							}
							String property = jsonobject.getString("property");
							Tv_property.setText(property);
							String pic = jsonobject.getString("pic");
							String goodname = jsonobject.getString("goodname");
							String price = jsonobject.getString("price");
							String iscps = jsonobject.getString("iscps");
							String costprice = jsonobject
									.getString("costprice");
							String num = jsonobject.getString("num");
							String business_id = jsonobject
									.getString("business_id");
							String money = jsonobject.getString("money");
							String freight = jsonobject.getString("freight");
							orderid = jsonobject.getString("orderid");
							String ctime = jsonobject.getString("ctime");
							status = jsonobject.getString("status");
							// With org.json, getString on a nested object returns its text form,
							// so the new JSONObject parses "kuaidi" whether the server sends an
							// object or an encoded string.
							if(status.equals("3")||status.equals("4")){							
								String kuaidi = jsonobject.getString("kuaidi");
								JSONObject jsonobject_kuaidi = new JSONObject(kuaidi);
								String time = jsonobject_kuaidi
										.getString("time");
								String processInfo = jsonobject_kuaidi
										.getString("processInfo");							
								Tv_time.setText(time);
								Tv_processInfo.setText(processInfo);
								Llty_logistics.setVisibility(View.VISIBLE);
							}else {
								Llty_logistics.setVisibility(View.GONE);
							}
							// Button table by status: "1" shows cancel and pay; "2", "8", "9" and
							// "10" hide both; "5", "6" and "7" show only the right button; other
							// values leave the buttons as they were. For example, status "3" with
							// type "1" and iscps "1" shows both the logistics and the
							// confirm-receipt button, while iscps "0" hides both.
							if (status.equals("1")) {
								Btn_left.setText(" 取消订单 ");
								Btn_right.setText("付款");
								Btn_right.setVisibility(View.VISIBLE);
								Btn_left.setVisibility(View.VISIBLE);
							} else if (status.equals("2")) {
								Btn_right.setVisibility(View.INVISIBLE);
								Btn_left.setVisibility(View.INVISIBLE);
							} else if (status.equals("3")) {	//物流									
								// The left logistics button needs both type "1" and iscps "1"; the
								// right button below needs only iscps "1".
								if(type.equals("1")){
									if ("1".equals(iscps)) {	
										Btn_left.setVisibility(View.VISIBLE);
										Btn_left.setText(" 查看物流 ");
									}else{
										Btn_left.setVisibility(View.INVISIBLE);
									}									
								}else{
									Btn_left.setVisibility(View.INVISIBLE);
								}
								if ("1".equals(iscps)) {	
									Btn_right.setText(" 确认收货 ");
									Btn_right.setVisibility(View.VISIBLE);
								}else{
									Btn_right.setVisibility(View.INVISIBLE);
								}									
								
							} else if (status.equals("4")) {
								if(type.equals("1")){
									if ("1".equals(iscps)) {	
										Btn_left.setVisibility(View.VISIBLE);
										Btn_left.setText(" 查看物流 ");
									}else{
										Btn_left.setVisibility(View.INVISIBLE);
									}									
								}else{
									Btn_left.setVisibility(View.INVISIBLE);
								}
								if ("1".equals(iscps)) {	
									Btn_right.setText(" 退款/退货申请 ");
									Btn_right.setVisibility(View.VISIBLE);
								}else{
									Btn_right.setVisibility(View.INVISIBLE);
								}									
						
								
							} else if (status.equals("5")) {
								Btn_left.setVisibility(View.INVISIBLE);
								Btn_right.setText(" 退款/退货申请取消 ");
								Btn_right.setVisibility(View.VISIBLE);
							} else if (status.equals("6")) {
								Btn_left.setVisibility(View.INVISIBLE);
								Btn_right.setText(" 填写运单号 ");
								Btn_right.setVisibility(View.VISIBLE);
							} else if (status.equals("7")) {
								Btn_left.setVisibility(View.INVISIBLE);
								Btn_right.setText(" 退款/退货申请驳回 ");
								Btn_right.setVisibility(View.VISIBLE);
							} else if (status.equals("8")) {
								Btn_left.setVisibility(View.INVISIBLE);
								Btn_right.setVisibility(View.INVISIBLE);
							} else if (status.equals("9")) {
								Btn_left.setVisibility(View.INVISIBLE);
								Btn_right.setVisibility(View.INVISIBLE);
							} else if (status.equals("10")) {
								Btn_left.setVisibility(View.INVISIBLE);
								Btn_right.setVisibility(View.INVISIBLE);
							}						

							Tv_paystatus.setText(paystatus);
							Tv_goodname.setText(goodname);
							Tv_price.setText(price);
							Tv_money.setText(money);
							Tv_num.setText(num);
							Tv_costprice.setText(costprice);							
							Tv_freight.setText(freight);								
							Tv_trackingnumber.setText("订单号:" + orderid);
							Tv_ctime.setText(ctime);
							imageLoader.displayImage(
									pic, Img_pic, options);
							// Dismissed and the page revealed only after every field is set, so a
							// failed parse above leaves both unchanged.
							thisDialog.dismiss();
							mainView.setVisibility(View.VISIBLE);
						} catch (JSONException e) {
							Log.i(TAG, "Json解析失败");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.i(TAG, "get请求失败" + volleyError.toString());
						// On a network error the page stays hidden and no retry is made; the user
						// sees only the toast.
						thisDialog.dismiss();
						ToastTool.showToast(context, "请检查您的网络状况");
					}
				});
		// The tag lets requests from this screen be cancelled together from the queue.
		mStringRequest.setTag("volleyget");
		// 添加到队列中
		mRequestQueue.add(mStringRequest);
	}
	/**
	 * Branches mirror the right button's label for each status: "3" confirms receipt, "4" applies
	 * for a refund, "5" cancels that application, "6" opens waybill entry and "7" calls
	 * SeeVolleyPost. A status with no branch does nothing, which matches the cases where the
	 * button is hidden.
	 */
	private void Button_Right(){
		if ("1".equals(status)) {
			orderHelper.onPay(context, orderid);
		} else if ("3".equals(status)) {	
			orderHelper.onReceipt(context,  vid, orderid,  mRequestQueue);
		} else if ("4".equals(status)) {
			orderHelper.onApply(context,  vid, orderid,  mRequestQueue);
		} else if ("5".equals(status)) {
			orderHelper.onCancelApply(context,  vid, orderid,  mRequestQueue);
		} else if ("6".equals(status)) {
			orderHelper.onWrite(context, orderid);
		} else if ("7".equals(status)) {
			orderHelper.SeeVolleyPost( context, vid, orderid,  mRequestQueue);
		} 
	}
	/**
	 * Only "1" (cancel order) and "3" or "4" (open logistics with orderid) have a left action,
	 * matching where the left button can be visible.
	 */
	private void Button_Left(){
		if ("1".equals(status)) {
			orderHelper.CancelOrder(context,  vid, orderid,  mRequestQueue);
		} else if ("3".equals(status)) {
			orderHelper.Logistics(context, orderid);					
		} else if ("4".equals(status)) {
			orderHelper.Logistics(context, orderid);					
		} 

	}
	@Override
	public void onClick(View v) {

		// Taps that ClickFilter reports as too fast are dropped, so a quick double tap does not
		// run an order action twice.
		if (!ClickFilter.isFastClick()) {
		Log.i(TAG, String.valueOf(status));

			switch (v.getId()) {
			case R.id.button_left:
				Button_Left();
				break;
			case R.id.button_right:
				Button_Right();
				break;
			case R.id.back:
				finish();
				break;
			// The logistics panel is visible only for status "3" or "4"; the order number goes to
			// the next screen under the key "id".
			case R.id.logistics:
				Intent intent_logistics = new Intent(OrderDetailsActivity.this,
						OrderLogisticsDetailsActivity.class);
				intent_logistics.putExtra("id", orderid);
				startActivity(intent_logistics);
				break;
			}
		}
	}
	
	@Override
	public void onDestroy (){
		super.onDestroy();
		// Pairs with the registration in onCreate on the same context; without it the receiver
		// would stay registered after the activity is gone.
		context.unregisterReceiver(mBroadcastReceiver);
	}
	@Override
	protected void onStop() {	
		super.onStop();
	}
	/**
	 * Ignores the intent's contents; receiving the action is enough to close the screen.
	 */
	public class OrderBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
		
	}

}
