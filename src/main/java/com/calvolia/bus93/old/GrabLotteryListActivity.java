/*
 * Shows the result of one draw. The record id comes from the launching intent or from saved state
 * and is sent to the server; the reply fills in the user name, code, goods details and two images.
 * onCreate must set id before LotteryVolleyGet, which puts it in the URL, and must call
 * InitImageLoader first because the response callback uses imageLoader and options. The content
 * area stays invisible until a reply parses in full, so a failed or malformed reply leaves only
 * the title and back button visible.
 */
package com.calvolia.bus93.old;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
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
import com.calvolia.bus93.main.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GrabLotteryListActivity extends BaseActivity implements OnClickListener {

	private ImageButton IBtn_back;
	
	private LinearLayout mainView;
	private TextView Tv_title;
	private ImageView Img_pic;
	private ImageView Img_logo;
	private TextView Tv_goodname;
	private TextView Tv_costprice;
	private TextView Tv_price;
	private TextView Tv_username;
	private TextView Tv_randomcode;
	private TextView Tv_count;
	
	private String id=null;
	private String TAG="GrabLotteryListActivity";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grablotterylist);
		
		//Dialog
		initDialog();
				
		//获取Data
		if (savedInstanceState != null) {
			// When the activity is recreated, id comes from the bundle written by
			// onSaveInstanceState, so the same record is fetched again; on a fresh start initData
			// reads it from the intent extra.
			id = savedInstanceState.getString("id");
		} else {
			initData();
		}
		
		initView();
		initEvent();
		InitImageLoader();
		LotteryVolleyGet();
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onSaveInstanceState(Bundle outState) {
		// Stored so the branch in onCreate can restore the same id after recreation.
		outState.putString("id", id);
		super.onSaveInstanceState(outState);
	}
	
	private void initData() {
		Intent intent=getIntent();
		// This is null when the extra is absent, and the URL then ends in "id=null", because Java
		// string concatenation writes null that way.
		id=intent.getStringExtra("id");
	}
	
	/**
	 * Sets the imageLoader and options fields that the response callback uses. The same background
	 * drawable is shown while loading, for an empty URL and on failure, and images are drawn with
	 * corners rounded by 20 and cached in memory and on disk.
	 */
	protected void InitImageLoader() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.background)
				.showImageForEmptyUri(R.drawable.background).showImageOnFail(R.drawable.background).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(20)).build();
	}
	
	private void initView() {
		Tv_title=(TextView)findViewById(R.id.title);
		Tv_title.setText("试手结果");
		mainView=(LinearLayout)findViewById(R.id.mainView);
		// Hidden until the response has been parsed, so half-filled views are never shown.
		mainView.setVisibility(View.INVISIBLE);
		IBtn_back=(ImageButton)findViewById(R.id.back);
		Img_pic=(ImageView)findViewById(R.id.pic);
		Img_logo=(ImageView)findViewById(R.id.logo);
		Tv_costprice=(TextView)findViewById(R.id.costprice);
		Tv_price=(TextView)findViewById(R.id.price);
		Tv_username=(TextView)findViewById(R.id.username);
		Tv_goodname=(TextView)findViewById(R.id.goodname);
		Tv_randomcode=(TextView)findViewById(R.id.randomcode);
		Tv_count=(TextView)findViewById(R.id.count);
		// Draws the cost price crossed out beside Tv_price.
		Tv_costprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
	}

	private void initEvent() {
		IBtn_back.setOnClickListener(this);
	}

	private void LotteryVolleyGet() {
		String url = "https://api.example/index.php/Mall/getluckwinning?id="+id;

		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i(TAG,"GET请求成功 -> "+response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					
					String randomcode=jsonObject.getString("randomcode");
					String username=jsonObject.getString("username");
					String logo=jsonObject.getString("logo");
					
					// goodsdata is read as a string and parsed again; getString also returns the
					// text of a nested object, so this works whether the server sends an object or
					// a JSON-encoded string.
					String goodsdata=jsonObject.getString("goodsdata");
					JSONObject jsonObject_goodsdata = new JSONObject(goodsdata);
					
					String goodname=jsonObject_goodsdata.getString("goodname");
					String pic=jsonObject_goodsdata.getString("pic");
					String price=jsonObject_goodsdata.getString("price");
					String costprice=jsonObject_goodsdata.getString("costprice");
					String count=jsonObject_goodsdata.getString("count");
					
					
					Tv_goodname.setText(goodname);
					Tv_randomcode.setText(randomcode);
					Tv_price.setText(price);
					Tv_costprice.setText(costprice);
					Tv_username.setText(username);
					// count is wrapped in a sentence, so with count 12 the label reads
					// "(本期共产生福利号12个)".
					Tv_count.setText("(本期共产生福利号"+count+"个)");
					
					imageLoader.displayImage(logo, Img_logo, options);
					imageLoader.displayImage(pic, Img_pic, options);
					
					// Reached only if every key above was present; a missing key jumps to the
					// catch and leaves mainView invisible.
					mainView.setVisibility(View.VISIBLE);
					thisDialog.dismiss();
					
					
				} catch (JSONException e) {
					Log.i(TAG,"JSON解析失败 ->");
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Network failures are only logged, and mainView stays invisible.
				Log.i(TAG,"GET请求失败 -> "+volleyError.toString());

			}
		});
		request.setTag("volleyget");
		mRequestQueue.add(request);
		thisDialog.dismiss();
	}
	
	

	public void onClick(View v) {
		if (!ClickFilter.isFastClick()) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;	
			}
		}
	}

}
