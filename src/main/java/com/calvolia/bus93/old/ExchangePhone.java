/*
 * Shows a phone top-up screen: on start it fetches the user's phone number and balance, then looks
 * up the carrier for that number, and lets the user pick one of six amount tiles. onCreate must
 * bind the views, attach listeners and build the request queue before the first fetch, because
 * both fetch methods add to mRequestQueue and their callbacks write into the bound views. The
 * first reply triggers the carrier request, so the carrier text appears only after that first call
 * succeeds. The chosen tile is recorded only in the tile backgrounds, not in any field.
 */
package com.calvolia.bus93.old;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.MyDate;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangePhone extends Activity implements OnClickListener{
	private String TAG="ExchangePhone";
	private Context context=this;
	//View
	private EditText Et_phone;
	private TextView Tv_balance;
	private TextView Tv_carrier;
	private RelativeLayout Rlyt_Thirty;
	private RelativeLayout Rlyt_Fifty;
	private RelativeLayout Rlyt_Onehundred;
	private RelativeLayout Rlyt_Twohundred;
	private RelativeLayout Rlyt_Threehundred;
	private RelativeLayout Rlyt_Fivehundred;
	private Button Btn_confirm;
	private RequestQueue mRequestQueue;
	
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.old_exchange_phone);
		
		// initEvent reads the fields that initView assigns, so swapping these two calls would make
		// setOnClickListener throw a NullPointerException.
		initView();
		initEvent();
		// Built before ExchangePhoneVolleyGet runs, because that method adds its request to this
		// queue.
		mRequestQueue=Volley.newRequestQueue(context);
		
		ExchangePhoneVolleyGet();
		
	}

	private void initEvent() {
		Rlyt_Thirty.setOnClickListener(this);
		Rlyt_Fifty.setOnClickListener(this);
		Rlyt_Onehundred.setOnClickListener(this);
		Rlyt_Twohundred.setOnClickListener(this);
		Rlyt_Threehundred.setOnClickListener(this);
		Rlyt_Fivehundred.setOnClickListener(this);
		Btn_confirm.setOnClickListener(this);
	}

	private void initView() {
		Et_phone=(EditText)findViewById(R.id.phone);
		Tv_balance=(TextView)findViewById(R.id.balance);
		Tv_carrier=(TextView)findViewById(R.id.carrier);
		Rlyt_Thirty=(RelativeLayout)findViewById(R.id.Thirty);
		Rlyt_Fifty=(RelativeLayout)findViewById(R.id.Fifty);
		Rlyt_Onehundred=(RelativeLayout)findViewById(R.id.Onehundred);
		Rlyt_Twohundred=(RelativeLayout)findViewById(R.id.Twohundred);
		Rlyt_Threehundred=(RelativeLayout)findViewById(R.id.Threehundred);
		Rlyt_Fivehundred=(RelativeLayout)findViewById(R.id.Fivehundred);
		Btn_confirm=(Button)findViewById(R.id.confirm);
	}

	/**
	 * The vid from MyDate is appended to the query string unencoded, and the reply is expected to
	 * be a JSON object with "phone" and "blance" keys.
	 */
	private void ExchangePhoneVolleyGet() {
		String vid=MyDate.getMyVid();
		String url="https://api.example/index.php/Wallet/getbillbuy?vid="+vid;
		
		StringRequest request=new StringRequest(Request.Method.GET, url, new Response.Listener<String>(){

			@Override
			public void onResponse(String json) {
				Log.i(TAG,"get请求成功"+json);
				try {
					JSONObject jsonObject=new JSONObject(json);
					String phone=jsonObject.getString("phone");
					
					// The carrier lookup is queued before "blance" is read, so a reply that has
					// "phone" but lacks "blance" still starts the carrier request, while neither
					// the phone field nor the balance text gets filled because the JSONException
					// fires first.
					ExchangeCarrierVolleyGet(phone);
					
					String blance=jsonObject.getString("blance");
					Et_phone.setText(phone);
					Tv_balance.setText(blance);
				} catch (JSONException e) {
					Log.i(TAG,"Json解析失败");
					e.printStackTrace();
				}
			}}, new Response.ErrorListener(){

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					// Failures are only logged, so the phone field and balance keep their layout
					// defaults.
					Log.i(TAG,"get请求失败"+volleyError.toString());
				}
			});
		// Both requests in this class use the tag "volleyget", so a cancelAll on that tag would
		// stop both.
		request.setTag("volleyget");
		mRequestQueue.add(request);
	}

	private void ExchangeCarrierVolleyGet(String phone) {
		String tel=phone;
		// The phone number goes into the query unencoded, and the reply must carry a "carrier"
		// key, whose text replaces Tv_carrier.
		String url="https://api.example/index.php/Wallet/getphoneguishu?tel="+tel;
		
		StringRequest request=new StringRequest(Request.Method.GET, url, new Response.Listener<String>(){

			@Override
			public void onResponse(String json) {
				Log.i(TAG,"get请求成功"+json);
				try {
					JSONObject jsonObject=new JSONObject(json);
					String carrier=jsonObject.getString("carrier");
					Tv_carrier.setText(carrier);
					
				} catch (JSONException e) {
					Log.i(TAG,"Json解析失败");
					e.printStackTrace();
				}
				
			}}, new Response.ErrorListener(){

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					Log.i(TAG,"get请求失败"+volleyError.toString());
				}
			});
		request.setTag("volleyget");
		mRequestQueue.add(request);
	}

	public void onClick(View v) {
		// Taps that ClickFilter.isFastClick reports as too quick are ignored entirely.
		if(!ClickFilter.isFastClick()){
			switch(v.getId()){
			case R.id.Thirty:
				// Resetting all six tiles first keeps exactly one highlighted: tapping Fifty after
				// Thirty turns Thirty back to button_registered and then marks Fifty with
				// red_biankuang.
				resetBackground();
				Rlyt_Thirty.setBackgroundResource(R.drawable.red_biankuang);
				break;
			case R.id.Fifty:
				resetBackground();
				Rlyt_Fifty.setBackgroundResource(R.drawable.red_biankuang);
				break;
			case R.id.Onehundred:
				resetBackground();
				Rlyt_Onehundred.setBackgroundResource(R.drawable.red_biankuang);
				break;
			case R.id.Twohundred:
				resetBackground();
				Rlyt_Twohundred.setBackgroundResource(R.drawable.red_biankuang);
				break;
			case R.id.Threehundred:
				resetBackground();
				Rlyt_Threehundred.setBackgroundResource(R.drawable.red_biankuang);
				break;
			case R.id.Fivehundred:
				resetBackground();
				Rlyt_Fivehundred.setBackgroundResource(R.drawable.red_biankuang);
				break;
			default:break;
			}
		}		
	}

	private void resetBackground() {
		Rlyt_Thirty.setBackgroundResource(R.drawable.button_registered);
		Rlyt_Fifty.setBackgroundResource(R.drawable.button_registered);
		Rlyt_Onehundred.setBackgroundResource(R.drawable.button_registered);
		Rlyt_Twohundred.setBackgroundResource(R.drawable.button_registered);
		Rlyt_Threehundred.setBackgroundResource(R.drawable.button_registered);
		Rlyt_Fivehundred.setBackgroundResource(R.drawable.button_registered);
	}
	
	
}
