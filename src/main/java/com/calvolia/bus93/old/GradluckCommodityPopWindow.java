/*
 * Runs a popup-style screen for buying a lucky item: it loads the item's name and price plus the
 * user's balance by GET, sends the user to PayActivity on confirm, and after a successful payment
 * posts the purchase and opens GrabPayResultActivity. The item id and address id come from the
 * intent or the saved bundle and must be set before GrabVolleyGet and VolleyPost, which both put
 * them in their requests. Both requests go through the inherited mRequestQueue, and the result
 * code from PayActivity is handed on to this activity's own caller through setResult.
 */
package com.calvolia.bus93.old;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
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

/**
 * 幸运商品界面抢手气的PopUp
 */
public class GradluckCommodityPopWindow extends BaseActivity implements View.OnClickListener {
	private String TAG = "GradluckCommodityPopWindow";

	private LinearLayout Llyt_pop;//弹窗主窗口
	private TextView Tv_price, Tv_balance, Tv_goodname;
	private Button Btn_confirm, Btn_cancel;
	private String price, balance;

	private String id;
	private String addressid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grabluck_popwindow);
		initDialog();
		// Stretches the window to the full screen width (factor 1.0) so the popup spans edge to
		// edge; the height is left as the layout gives it.
		SetWindow();

		if (savedInstanceState != null) {
			id = savedInstanceState.getString("id");
			addressid = savedInstanceState.getString("addressid");
		} else {
			initData();
		}

		initView();//声明控件
		initEvent();//声明事件

	// Issued last, after id is known and the text views exist, since the response handler writes
	// straight into Tv_goodname, Tv_price and Tv_balance.
	GrabVolleyGet();//请求get
	}

	//设置对话框布局
	private void SetWindow() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); //为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); //获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 1.0); //宽度设置为屏幕的1.0
		getWindow().setAttributes(p); //设置生效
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
		outState.putString("id", id);
		outState.putString("addressid", addressid);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 获取Intent的数据
	 * */
	private void initData() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		addressid = intent.getStringExtra("addressid");
	}

	/**
	 * 声明控件
	 * */
	private void initView() {
		Llyt_pop = (LinearLayout) findViewById(R.id.pop);
		Tv_price = (TextView) findViewById(R.id.price);
		Tv_balance = (TextView) findViewById(R.id.balance);
		Tv_goodname = (TextView) findViewById(R.id.goodname);
		Btn_confirm = (Button) findViewById(R.id.confirm);
		Btn_cancel = (Button) findViewById(R.id.cancel);
	}

	/**
	 * 事件
	 * */
	private void initEvent() {
		Llyt_pop.setOnClickListener(this);
		Btn_confirm.setOnClickListener(this);
		Btn_cancel.setOnClickListener(this);
	}

	private void Pay() {
		Intent intent = new Intent(GradluckCommodityPopWindow.this, PayActivity.class);
		startActivityForResult(intent, 1);
	}



	/**
	 *get请求
	 * */

	private void GrabVolleyGet() {
		// The query carries the item id and the inherited vid.
		String url = "https://api.shop.example/index.php/Mall/getluckpay?id=" + id + "&vid=" + vid;
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.i(TAG, "GET请求成功-->" + response);
				try {
					JSONObject jsonObject;
					jsonObject = new JSONObject(response);
					// getString returns the value of "good" as text even when it is a nested
					// object, and that text is parsed again into its own JSONObject to read
					// goodname and price.
					String good = jsonObject.getString("good");
					JSONObject jsonObject_good = new JSONObject(good);
					String goodname = jsonObject_good.getString("goodname");
					price = jsonObject_good.getString("price");
					Tv_goodname.setText(goodname);
					Tv_price.setText(price);
					balance = jsonObject.getString("balance");
					Tv_balance.setText(balance);
				} catch (JSONException e) {
					Log.i(TAG, "JSON解析失败" + response);
					e.printStackTrace();
				}
				// Dismissed after the try so the dialog closes whether or not parsing succeeded;
				// the error path below dismisses it too.
				thisDialog.dismiss();//取消对话框
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				ToastTool.showToast(GradluckCommodityPopWindow.this.getApplicationContext(), volleyError.toString());
				Log.i(TAG, "GET请求失败-->" + volleyError.toString());
				thisDialog.dismiss();
			}
		});
		// Both requests in this class use the tag "volleyget", so cancelling that tag on the queue
		// stops either one.
		request.setTag("volleyget");
		mRequestQueue.add(request);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// 支付成功的返回码
			if (resultCode == 3700449) {
				VolleyPost();
			}
			break;
		default:
			break;
		}
	}

	private void VolleyPost() {
		String url = "https://api.shop.example/index.php/Mall/addluckdata";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.i(TAG, "POST请求成功-->" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					String result = jsonObject.getString("result");
					// Only result "1001" is acted on; any other value is ignored, so the popup
					// stays open with no message.
					if (result.equals("1001")) {

						Intent intent_broad = new Intent();
						intent_broad.setAction("grab");
						context.sendBroadcast(intent_broad);

						Intent intent1 = new Intent(GradluckCommodityPopWindow.this, GrabPayResultActivity.class);
						String code = jsonObject.getString("code");
						String goodname = jsonObject.getString("goodname");
						intent1.putExtra("goodname", goodname);
						intent1.putExtra("code", code);
						GradluckCommodityPopWindow.this.startActivity(intent1);
						// Passes the same code PayActivity returned back to whoever started this
						// popup, then closes it so only the result screen remains.
						setResult(3700449);
						finish();
					}
				} catch (JSONException e) {
					Log.i(TAG, "JSON解析失败" + response);
					e.printStackTrace();
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, error.getMessage(), error);
				// Only a toast is shown and nothing is retried; the user stays on the popup.
				ToastTool.showToast(context, "请检查您的网络状况");
			}

		}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley sends these as a form-encoded POST body: the same id and vid the GET
				// used, plus the address id.
				Map<String, String> map = new HashMap<String, String>();
				map.put("vid", vid);
				map.put("id", id);
				map.put("addressid", addressid);
				return map;
			}

		};
		stringRequest.setTag("volleyget");
		mRequestQueue.add(stringRequest);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no view consumes closes the popup; taps on the pop layout itself are
		// consumed by its click listener and show a hint instead.
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		if (!ClickFilter.isFastClick()) {
			switch (v.getId()) {
			case R.id.confirm:
				Pay();
				break;
			case R.id.cancel:
				finish();
				break;
			case R.id.pop:
				ToastTool.showToast(this.getApplicationContext(), "提示：点击窗口外部关闭窗口！");
				break;

			}
		}
	}
}
