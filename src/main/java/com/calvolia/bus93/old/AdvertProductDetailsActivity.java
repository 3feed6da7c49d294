/*
 * Shows one advert's details and lets the user collect or uncollect it. onCreate wires the views,
 * reads the advert id and vid, then sends one GET whose JSON fills the text views and picture and
 * only then reveals the scroll view. Tapping the collection icon flips is_collection and its icon
 * at once, sets type, and POSTs that choice; a failed POST puts the flag and icon back. The share,
 * preview, earn and company taps open other screens with id or link, where link stays null until
 * the GET has been parsed.
 */
package com.calvolia.bus93.old;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.BitmapCache;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.MyDate;
import com.calvolia.bus93.main.MerchantDetailsActivity;
import com.calvolia.bus93.main.SharePopwindow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情页面
 * 
 */
public class AdvertProductDetailsActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Used only as the log tag for both requests' success and failure messages.
	 */
	private String TAG = "AdvertProductDetailsActivity";
	private Context context = this;
	
	//声明广告ID
	private String id;
	/**
	 * Read from MyDate in initData and sent both in the GET query and as the POST's vid parameter.
	 */
	private String vid;
	//收藏类型
	private String type;
	
	/**
	 * Created once in initData and shared by the GET, the POST and the ImageLoader built for the
	 * picture.
	 */
	private RequestQueue mRequestQueue;
	
	private ImageLoader imageLoader;
	
	 // 初始化控件
	private  LinearLayout llty_earn;

	private LinearLayout Llty_preview;
	private LinearLayout Llty_share;
	private RelativeLayout Rlty_company;

	/**
	 * ScrollView
	 */
	private ScrollView mainView;
	
	private ImageButton IBtn_back;
	private ImageButton IBtn_share;
	private NetworkImageView Img_pic;
	private ImageView Img_collection;
	/**
	 * True when the advert counts as collected; set from the GET's getresult, flipped on each icon
	 * tap, and restored on a failed POST.
	 */
	Boolean is_collection = false;

	private TextView Tv_title;
	private TextView Tv_favorite_count;
	private TextView Tv_etime;
	private TextView Tv_info;
	private TextView Tv_pro_info;
	private TextView Tv_adv_title;
	private TextView Tv_part_num;
	private TextView Tv_price;
	private TextView Tv_companyname;
	private TextView Tv_address;
	/**
	 * Filled from data.link by the GET; preview and earn pass it on, so before a successful parse
	 * they send null.
	 */
	private String link;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 关闭Activity头部
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.advert_product_details);

		// Views must be bound before initEvent attaches listeners to them, and initData must run
		// before the request because the URL uses id and vid and the request needs the queue.
		initView();
		initEvent();
		initData();
		AdvertProductDetailsVolleyGet();
	}

	private void initData() {
		// 接收首页发来的广告id
		id = getIntent().getStringExtra("id");
		// MyDate获取Volley请求的vid的参数
		vid = MyDate.getMyVid();
		// "2" is the value the POST sends to collect and "1" to cancel; onClick overwrites it
		// before every POST, so this start value is never sent.
		type = "2" ;
		
		// 创建请求队列
		mRequestQueue = Volley.newRequestQueue(context);

	}

	private void initView() {
		// 隐藏mainView
		mainView = (ScrollView) findViewById(R.id.mainView);
		// Stays invisible until the GET has parsed every required key, so a failed request or a
		// missing key leaves the page blank.
		mainView.setVisibility(View.INVISIBLE);

		// 控件的id
		IBtn_back = (ImageButton) findViewById(R.id.back);
		IBtn_share = (ImageButton) findViewById(R.id.ibtn_share);
		Img_pic = (NetworkImageView) findViewById(R.id.pop_pic);
		Img_collection = (ImageView) findViewById(R.id.collection);
		Tv_favorite_count = (TextView) findViewById(R.id.favorite_count);
		Tv_etime = (TextView) findViewById(R.id.etime);
		Tv_info = (TextView) findViewById(R.id.info);

		Tv_pro_info = (TextView) findViewById(R.id.pro_info);
		Tv_adv_title = (TextView) findViewById(R.id.adv_title);
		Tv_part_num = (TextView) findViewById(R.id.part_num);
		Tv_price = (TextView) findViewById(R.id.oneprice);
		Tv_companyname = (TextView) findViewById(R.id.companyname);
		Tv_address = (TextView) findViewById(R.id.address);

		llty_earn = (LinearLayout) findViewById(R.id.earn);
		Llty_preview = (LinearLayout) findViewById(R.id.preview);
		Llty_share = (LinearLayout) findViewById(R.id.share);

		Rlty_company = (RelativeLayout) findViewById(R.id.company);
		
		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("广告详情");
	}

	//设置OnClickListener
	private void initEvent() {
		Rlty_company.setOnClickListener(this);
		llty_earn.setOnClickListener(this);
		Llty_preview.setOnClickListener(this);
		Llty_share.setOnClickListener(this);
		IBtn_back.setOnClickListener(this);
		IBtn_share.setOnClickListener(this);
		Img_collection.setOnClickListener(this);
	}
	
	/**
	 * 执行Volley请求
	 */
	private void AdvertProductDetailsVolleyGet() {
		// id and vid go into the query as they are, with no URL encoding.
		String url = "https://api.example/index.php/Advert/advdetailscollect?id=" 
		+ id + "&vid=" + vid;

		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String json) {
						Log.i(TAG, "get请求成功" + json);

						try {

							JSONObject jsonObject = new JSONObject(json);
							
							// Kept in its own try so a missing getresult only leaves the icon on
							// its default and does not stop the rest of the page from loading.
							try {
								String is_collect = jsonObject.getString("getresult");
								// Only "2" marks the advert as collected; any other value keeps
								// is_collection false.
								if (is_collect.equals("2")) {
									is_collection = true;
									Img_collection.setBackgroundResource(R.drawable.icon_collect);
								}
							} catch (JSONException e) {
								Log.i(TAG, "该物品未收藏");
							}
							
							// compandata and data are JSON objects held as strings, so each is
							// parsed a second time; a missing key at any step jumps to the outer
							// catch before anything below is shown.
							String compandata = jsonObject
									.getString("compandata");
							JSONObject jsonObject_compandata = new JSONObject(
									compandata);
							String name = jsonObject_compandata
									.getString("name");

							String date = jsonObject.getString("data");
							JSONObject jsonObject_date = new JSONObject(date);
							String etime = jsonObject_date.getString("etime");
							String adv_title = jsonObject_date
									.getString("adv_title");
							String part_num = jsonObject_date
									.getString("part_num");
							String pop_pic = jsonObject_date
									.getString("pop_pic");
							String price = jsonObject_date.getString("price");
							String favorite_count = jsonObject_date
									.getString("favorite_count");
							String address = jsonObject_date
									.getString("address");
							String pro_info = jsonObject_date
									.getString("pro_info");
							link = jsonObject_date.getString("link");

							Tv_companyname.setText(name);
							Tv_etime.setText(etime);
							Tv_pro_info.setText(pro_info);
							// pro_info fills both Tv_pro_info and Tv_info.
							Tv_info.setText(pro_info);
							Tv_part_num.setText("累计" + part_num + "人领取分享");
							Tv_adv_title.setText(adv_title);
							Tv_price.setText(price);
							Tv_address.setText(address);
							Tv_favorite_count.setText(favorite_count + "人收藏");					

							// The loader is built only after a successful parse and uses the same
							// queue; the default background shows while loading and if the picture
							// fails.
							imageLoader = new ImageLoader(mRequestQueue,
									new BitmapCache());

							Img_pic.setDefaultImageResId(R.drawable.default_background);
							Img_pic.setErrorImageResId(R.drawable.default_background);
							Img_pic.setImageUrl(pop_pic, imageLoader);

							mainView.setVisibility(View.VISIBLE);
							// 解析到底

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
		// 设置Tag标签
		request.setTag("volleyget");
		// 将request加入请求队列
		mRequestQueue.add(request);

	}
	
	
	/**
	 * 执行收藏取消收藏Volley请求
	 */
	private void AdavertCollectionVolleyPost() {

		String url = "https://api.example/index.php/person/collectadvdata";

		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i(TAG, "post请求成功 -> " + response);
						try {
							JSONObject jsonObject = new JSONObject(response);

							String result = jsonObject.getString("result");

							// A 1001 result shows a toast that depends on type, the action that
							// was just sent; any other result shows nothing, and the icon keeps
							// the state set by the tap.
							if ((result.equals("1001")) && type.equals("2")) {
								Toast.makeText(getApplicationContext(),
										"收藏成功", Toast.LENGTH_LONG).show();
							}else if((result.equals("1001")) && type.equals("1")){
								Toast.makeText(getApplicationContext(),
										"取消收藏", Toast.LENGTH_LONG).show();
								
							}

						} catch (JSONException e) {
							Log.i(TAG, "JSON解析失败 -> ");
							
							Toast.makeText(getApplicationContext(), "请检查您的网络状况",
									Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "post请求失败 -> " + error.getMessage(), error);
						// 收藏/取消没有成功，恢复点击前的收藏标志和图标
						is_collection = type.equals("1");
						Img_collection.setBackgroundResource(is_collection ? R.drawable.icon_collect : R.drawable.icon_dicollect);
						Toast.makeText(getApplicationContext(), "请检查您的网络状况", Toast.LENGTH_LONG).show();

					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("vid", vid);
				map.put("advid", id);
				map.put("type", type);
				return map;
			}
		};
		// 设置Tag标签
		request.setTag("volleyget");
		// 将request加入请求队列
		mRequestQueue.add(request);

	}
	
	@Override
	public void onClick(View v) {

		// Taps are dropped whenever ClickFilter reports a fast click, which keeps a double tap
		// from sending two opposite POSTs.
		if(!ClickFilter.isFastClick()){
			
		
		switch (v.getId()) {
		// 收藏
		case R.id.collection:
			// The icon and flag change before the POST returns, so the UI shows the new state at
			// once and the error listener has to undo it.
			if (!is_collection) {
				Img_collection.setBackgroundResource(R.drawable.icon_collect);
				is_collection = true;
				type = "2";
				AdavertCollectionVolleyPost();
				
			} else if (is_collection) {
				Img_collection.setBackgroundResource(R.drawable.icon_dicollect);
				type = "1";
				is_collection = false;
				AdavertCollectionVolleyPost();
			}
			break;

		case R.id.ibtn_share: 	// 分享分页
		// The header share button and the share row both open the same share screen with the
		// advert id.
		case R.id.share: { // 分享分页
			Intent intent = new Intent(context, SharePopwindow.class);
			intent.putExtra("advid", id);
			startActivity(intent);
		}
			break;

		case R.id.preview: {
			Intent intent_preview = new Intent(
					AdvertProductDetailsActivity.this, AdvertPreviewActvity.class);
			intent_preview.putExtra("link", link);
			startActivity(intent_preview);
		}
			break;

		// Earn opens the same preview screen with the same link as preview.
		case R.id.earn: {
			Intent intent_earn = new Intent(
					AdvertProductDetailsActivity.this, AdvertPreviewActvity.class);
			intent_earn.putExtra("link", link);
			startActivity(intent_earn);
		}
			break;

		case R.id.back:// Back页面
			finish();
			break;

		case R.id.company: {// 商家详情
			Intent intent_company = new Intent(
					AdvertProductDetailsActivity.this,
					MerchantDetailsActivity.class);
			// Passes the advert id under key "id", not a separate company id.
			intent_company.putExtra("id", id);
			startActivity(intent_company);
		}
		}
		}
	}


}
