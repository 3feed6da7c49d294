/*
 * Purchase-confirmation popup shown as a full-width window. It fetches the user's balance, lets
 * the user pick a quantity of at least 1 and sends them to PayActivity. onCreate takes id and
 * addressid from saved state or from the launching intent, wires the buttons and starts the
 * balance request. That request dismisses thisDialog once it answers and closes the window if it
 * fails. When PayActivity returns with request code 1 and the expected result code, VolleyPost
 * sends vid and the chosen quantity, and a result of "1001" closes the window with a success
 * toast.
 */
package com.calvolia.bus93.grab;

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
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.main.BaseActivity;
import com.calvolia.bus93.main.PayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**购买确认弹出菜单*/
public class GradluckBuyPopWindow extends BaseActivity implements View.OnClickListener{

	private String TAG="GradluckBuyPopWindow";
	private LinearLayout Llyt_pop;
	private TextView Tv_price,Tv_balance,Tv_buynum;
	private Button Btn_confirm,Btn_cancel;
	private ImageButton IBtn_add,IBtn_reduce;
	/**
	 * number holds the quantity as text, starting at "1". The click handler keeps it equal to the
	 * on-screen count, and VolleyPost sends it as num.
	 */
	private String id,addressid,number="1",balance;
	private int mNumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grabluck_popwindow_buy);
		initDialog();
		SetWindow();
		// Saved state takes priority over the intent, so a recreated window keeps the id and
		// addressid it started with.
		if (savedInstanceState!=null) {// 保存状态
			id=savedInstanceState.getString("id");
			addressid=savedInstanceState.getString("addressid");
		}else{
			initData();
		}
		initView();
		initEvent();
		GrabVolleyGet();
	}
	private void SetWindow(){
		//获取当前屏幕的尺寸
		WindowManager m = getWindowManager();   
		Display d = m.getDefaultDisplay();     
		//获取对话框当前的布局属性
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  
		//宽度设置为屏幕的1
		p.width = (int) (d.getWidth() * 1.0);    
		//将设置好的属性set回去 
		getWindow().setAttributes(p); 
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {//恢复数据
		super.onRestoreInstanceState(savedInstanceState);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {//保存数据
		// These are the two keys onCreate reads back when savedInstanceState is non-null.
		outState.putString("id", id);
		outState.putString("addressid", addressid);		
		super.onSaveInstanceState(outState);
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		// 接收Intent传进来的数据
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		addressid=intent.getStringExtra("addressid");
	}
	/**
	 * 初始化界面
	 */
	private void initView(){
		Llyt_pop=(LinearLayout) findViewById(R.id.pop);
		Tv_price=(TextView) findViewById(R.id.price);
		Tv_balance=(TextView) findViewById(R.id.balance);
		Btn_confirm=(Button) findViewById(R.id.confirm);
		Btn_cancel=(Button) findViewById(R.id.cancel);		
		Tv_buynum=(TextView) findViewById(R.id.buynum);
		IBtn_add=(ImageButton) findViewById(R.id.icon_jia);
		IBtn_reduce=(ImageButton) findViewById(R.id.icon_jian);
	}
	/**
	 * 添加事件
	 */
	private void initEvent(){
		// Giving the panel a listener makes it consume taps, so touches inside it never reach
		// onTouchEvent and close the window; its id has no case in onClick.
		Llyt_pop.setOnClickListener(this);
		Btn_confirm.setOnClickListener(this);
		Btn_cancel.setOnClickListener(this);
		IBtn_add.setOnClickListener(this);
		IBtn_reduce.setOnClickListener(this);		
	}
	/**
	 * 跳转支付
	 */
	private void Pay(){
		Intent intent=new Intent(this,PayActivity.class);
		// Request code 1 is what onActivityResult matches to recognise the return from payment.
		startActivityForResult(intent, 1);
	}
	/**
	 * Volley请求网络获取数据
	 */
	private void GrabVolleyGet(){
		String url="https://api.luckshop.example/index.php/Mall/getluckpay?vid="+vid;
		StringRequest request_get=new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.i(TAG, "GET请求成功-->" + response);				
					try {
						JSONObject jsonObject = new JSONObject(response);
						// The balance is shown exactly as the server sends it. If the balance key
						// is missing, the text update is skipped but the dialog is still dismissed
						// below.
						balance=jsonObject.getString("balance");
						Tv_balance.setText(balance);
					} catch (JSONException e) {	
						Log.i(TAG,"JSON解析失败"+ response);
						e.printStackTrace();
					}
					thisDialog.dismiss();
				}
		}, 	new Response.ErrorListener(){			
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A failed balance request closes the popup instead of leaving it open without a
				// balance.
				finish();
				Log.i(TAG, "GET请求失败-->" + volleyError.toString());	
			}
		});
		request_get.setTag("volleyget");
		mRequestQueue.add(request_get);
	}
	
	  @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
	        switch ( requestCode ) {
	        case 1:
	            // Only this exact result code triggers the purchase POST. Any other result, such
	            // as a cancel, leaves the window open and sends nothing.
	            if ( resultCode == 3700449 ) {  	            	
	                //支付成功
	            	VolleyPost();
	            }	 
	            break;
	        }
	  }
	/**
	 * Volley发送给网络数据
	 */
	 private void VolleyPost(){
	        String url = "https://api.luckshop.example/index.php/Mall/addluckpaydata";
	        StringRequest request = new StringRequest(Request.Method.POST, url,
	                new Response.Listener<String>() {
	                    @Override
	                    public void onResponse(String response) {
	                        Log.i(TAG, "POST请求成功-->" + response);
	                        try {
								JSONObject jsonObject=new JSONObject(response);
								String result=jsonObject.getString("result");
								// Only "1001" counts as success and closes the window; any other
								// value leaves it open so the user can try again.
								if(result.equals("1001")){
									ToastTool.showToast(getApplicationContext(), "购买成功");
									finish();//结束
								}else{
									ToastTool.showToast(getApplicationContext(), "购买失败");
								}
							} catch (JSONException e) {
								Log.i(TAG, "JSON解析失败" + response);
								e.printStackTrace();
							}
	                    }
	                },
	                new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                        Log.e(TAG, error.getMessage(), error);
	                        ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
	                    }
	                }
	        ) {
	    	 @Override
		    protected Map<String, String> getParams() {//POST数据
		        Map<String, String> map = new HashMap<String, String>();
		        map.put("vid",vid);
		        map.put("num",number);
		        return map;
		    }	        
	        };
	        request.setTag("volleyget");
			mRequestQueue.add(request);
	    }
	
	 @Override
	public boolean onTouchEvent(MotionEvent event) {
		 finish();//结束
		return true;
	}	
	@Override
	public void onClick(View v) {
		switch (ClickFilter.isFastClick()?0:v.getId()) {
		case R.id.confirm://确定按钮
			// The quantity is read from the label at confirm time, so the amount paid for is the
			// one the user sees.
			number=Tv_buynum.getText().toString();
			Pay();//支付
			break;
		case R.id.cancel://取消按钮
			finish();
			break;
		case R.id.icon_jia://加数量
			number=Tv_buynum.getText().toString();
			// Example: the label "3" becomes 4, and the label then shows "4" with the price
			// "4.00G币", one unit per step.
			mNumber=Integer.parseInt(number);
			mNumber++;
			number=Integer.toString(mNumber);
			Tv_buynum.setText(number);
			Tv_price.setText(number+".00G币");
			break;
		case R.id.icon_jian://减数量
			number=Tv_buynum.getText().toString();
			// Decrementing stops at 1: from "2" the label becomes "1", and at "1" only a toast is
			// shown.
			if(number.equals("1")){
				ToastTool.showToast(getApplicationContext(), "购买数量不得小于1");
			}else{
				mNumber=Integer.parseInt(number);
				mNumber--;
				number=Integer.toString(mNumber);
				Tv_buynum.setText(number);
				Tv_price.setText(number+".00G币");
			}
			break;
		default:
			break;
		}
	}
}
