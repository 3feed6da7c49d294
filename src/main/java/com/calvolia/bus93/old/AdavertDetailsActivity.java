/*
 * Shows one advert's details. onCreate binds the views and click handlers, reads the advert id
 * from the launching Intent, then sends a Volley GET whose response fills the text fields, loads
 * the picture and reveals the scroll view, which stays invisible until then. The collect icon
 * flips a local flag and sends a POST with the matching type. The POST's error listener restores
 * the flag and icon from that type. Fields business_id and link are set only by the GET response
 * and are passed on when the merchant or preview screens open.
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

public class AdavertDetailsActivity extends Activity implements View.OnClickListener {
	
	private String TAG = "AdavertDetailsActivity";
	private Context context = this;
	
	private NetworkImageView Img_pic;				//广告图片
	private ImageView Img_collection;               //收藏
	private TextView Tv_favorite_count;             //收藏数目（已收藏的数目）
	private TextView Tv_etime;			            //结束时间
	private TextView Tv_adv_title;                  //广告标题
	private TextView Tv_part_num;                   //领取分享
	private TextView Tv_price;                         //回报
	private TextView Tv_companyname;			    //单位信息
	private TextView Tv_address;				    //商户地址
	private TextView Tv_info;                       //商户信息
	private TextView Tv_pro_info;                   //广告信息
	private LinearLayout Llty_share;			 // 分享
	private LinearLayout llty_earn; 
	private LinearLayout Llty_preview;			 // 预览		    
	private RelativeLayout Rlty_company;           //单位
	private TextView Tv_title;
	private ImageButton IBtn_back,IBtn_share;			    //返回、分享


	private ScrollView mainView;			    	//主控件
	
	private RequestQueue mRequestQueue; 			//请求队列
	
    private com.android.volley.toolbox.ImageLoader imageLoader;		//NetworkImageView组件
	

	//界面数据
	private String id;

	//post数据

	private String vid;                              //用户id
	/**
	 * Held as a field because getParams and both POST listeners read it after the click that set
	 * it; initData starts it at "2".
	 */
	private String type; 							//2收藏，1取消收藏


	
	/**
	 * Set true by the GET when getresult is "2" and flipped on each collect click; its value
	 * decides which type the next click posts.
	 */
	Boolean is_collection = false;		//收藏标志位
	/**跳转数据**/
	private String business_id; //商户ID
	/**
	 * Both stay null until the GET response is parsed, so a tap that opens another screen before
	 * then passes null extras.
	 */
	private String link;        //链接
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.advert_details);
		
		// initView must run first because initEvent registers listeners on the views it finds.
		// initData must run before the GET because it sets id, vid and the request queue that the
		// GET uses.
		initView();
		initEvent();
		initData();

		//Get请求
		AdvertdetailsVolleyGet();
		
		

	}   

	
	/****
	 * 方法：
	 * 1.initData()    初始化特殊数据
	 */

	private void initData() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		vid = MyDate.getMyVid();
		type = "2";
		
		//初始化请求队列
		mRequestQueue = Volley.newRequestQueue(context);
		
	}
	
	/****
	 * 方法：
	 * 1.initView()    初始化组件
	 */

	private void initView() {
		//初始不显示
		mainView = (ScrollView) findViewById(R.id.mainView);
		// Kept invisible until the GET success path has parsed every field, so a failed or
		// malformed response never shows empty placeholders.
		mainView.setVisibility(View.INVISIBLE);
		
		IBtn_back = (ImageButton) findViewById(R.id.back);
		IBtn_share = (ImageButton) findViewById(R.id.ibtn_share);
		Llty_share = (LinearLayout) findViewById(R.id.share);
		Img_pic = (NetworkImageView) findViewById(R.id.pop_pic);
		Img_collection = (ImageView) findViewById(R.id.collection);
		Tv_favorite_count = (TextView) findViewById(R.id.favorite_count);
		Tv_etime = (TextView) findViewById(R.id.etime);
		Tv_adv_title = (TextView) findViewById(R.id.adv_title);
		Tv_part_num = (TextView) findViewById(R.id.part_num);
		Tv_price = (TextView) findViewById(R.id.oneprice);
		Tv_companyname = (TextView) findViewById(R.id.companyname);
		Tv_address = (TextView) findViewById(R.id.address);
		Tv_info = (TextView) findViewById(R.id.info);
		Tv_pro_info = (TextView) findViewById(R.id.pro_info);
		llty_earn = (LinearLayout) findViewById(R.id.earn);
		Llty_preview = (LinearLayout) findViewById(R.id.preview);
		Rlty_company = (RelativeLayout) findViewById(R.id.company);
		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("广告详情");
		
		
	}
	
	/****
	 * 方法：
	 * 1.initEvent()    初始化事件
	 */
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
	 *  Volley——Get请求
	 *  1.volleyget
	 */
	
	private void AdvertdetailsVolleyGet() {
		
		// The Intent's id and the user's vid go straight into the query string; id "7" and vid "3"
		// end the URL with ?id=7&vid=3.
		String url = "https://backend.example/index.php/Advert/advdetailscollect"+"?"+"id="+id+"&"+"vid="+vid;
		//建一个请求
    	StringRequest stringRequest = new StringRequest(
    			StringRequest.Method.GET,
    			url,
            	  //响应监听器   
            	  new Response.Listener<String>() {   
            		  @Override   
            		  public void onResponse(String response) {
            			 Log.i(TAG, "get请求成功"+response);
            			 
         				JSONObject jsonObject;	
   					     try {
   					      jsonObject = new JSONObject(response);	
   						try {
   						// A getresult of "2" marks the advert as already collected. Any other
   						// value leaves the flag false and the default icon. A missing key throws
   						// into the inner catch, and parsing goes on.
   						if(jsonObject.getString("getresult").equals("2")){
   							is_collection = true;
   							Img_collection.setBackgroundResource(R.drawable.icon_collect);
   						}
   						
   						} catch (JSONException e) {
   							Log.i(TAG, "该物品未收藏");
   						}
   						
   						//单位数据
   					    String compandata = jsonObject.getString("compandata");
   					    // compandata and data are read as strings and parsed again as objects. A
   					    // missing key or bad nested JSON jumps to the outer catch, and the view
   					    // stays invisible.
   					    JSONObject jsonObject_compandata = new JSONObject(compandata);
   					    String name = jsonObject_compandata.getString("name"); //单位名称
   					    
   					    
   						//广告数据
   						String date = jsonObject.getString("data");
   						JSONObject jsonObject_date = new JSONObject(date);
   					    
   					    String etime = jsonObject_date.getString("etime");           //结束时间
   					    String adv_title = jsonObject_date.getString("adv_title");				//广告标题
   					    String part_num = jsonObject_date.getString("part_num");		//参与分享
   					    String pop_pic = jsonObject_date.getString("pop_pic");			//广告图片
   					    String price = jsonObject_date.getString("price");			    //广告回报
   					    String favorite_count = jsonObject_date.getString("favorite_count");	//收藏数量
   					    String address = jsonObject_date.getString("address");			      //单位地址
   					    // Stored in a field rather than a local because onClick reads it later for
   					    // the merchant screen.
   					    business_id = jsonObject_date.getString("business_id");                //单位ID
   					    String pro_info = jsonObject_date.getString("pro_info");                 //广告信息
   					    link = jsonObject_date.getString("link");                           //链接
   					    
   					    //设置组件各值
 	        			Tv_companyname.setText(name);
 	        			Tv_pro_info.setText(pro_info);
 	        			Tv_info.setText(pro_info);
 	        			Tv_etime.setText(etime);
   					    // A part_num of 12 shows as 累计12人领取分享; favorite_count gets a similar
   					    // suffix below.
   					    Tv_part_num.setText("累计"+part_num+"人领取分享");
   					    Tv_adv_title.setText(adv_title);
   					    Tv_price.setText(price);
   					    Tv_address.setText(address);
   					    Tv_favorite_count.setText(favorite_count+"人收藏");
   						
   						//使用Volley请求图片

   						imageLoader = new com.android.volley.toolbox.ImageLoader(mRequestQueue, new BitmapCache());
   						// The default background shows while the picture loads and also if loading
   						// fails. The loader uses this screen's request queue and a fresh
   						// BitmapCache.
   						Img_pic.setDefaultImageResId(R.drawable.default_background);			
   						Img_pic.setErrorImageResId(R.drawable.default_background);				
   						Img_pic.setImageUrl(pop_pic, imageLoader);
   						
   						//显示出来
   						mainView.setVisibility(View.VISIBLE);            			  
     					     } catch (JSONException e) {
   						Log.i(TAG, "Json解析失败");
   						e.printStackTrace();
   					     }     			 
            		  }   
            	  },   
            	  //错误监听器   
            	  new Response.ErrorListener() {   
            		  @Override   
            		  public void onErrorResponse(VolleyError error) {   
            			  // A failed GET only logs, so the scroll view stays invisible.
            			  Log.i(TAG, "get请求失败"+error.toString());
            		  }   
            	  });
    	//设置TAG
    	stringRequest.setTag("volleyget");
    	//将请求加入全局队列中
    	mRequestQueue.add(stringRequest);
		
	}

	
	/**
	 * Volley——post请求 
	 * 1.Collection_Post
	 */
	private void AdavertCollectionVolleyPost() {
    	// Sends vid, advid and the current type as form parameters. The caller has already
    	// switched the icon and flag, so this request confirms the change or, on a network error,
    	// undoes it.
    	String url = "https://backend.example/index.php/person/collectadvdata";
        
    	//建一个请求
    	StringRequest stringRequest = new StringRequest(
    			StringRequest.Method.POST,
    			url,
            	  //响应监听器   
            	  new Response.Listener<String>() {   
            		  @Override   
            		  public void onResponse(String response) {   
            			  Log.i(TAG, "post请求成功"+" -> "+response);
      					try {
      							JSONObject jsonObject = new JSONObject(response);
      							String result = jsonObject.getString("result");
      							
      							// A toast appears only when result is "1001", and its text follows
      							// type as read when the response arrives. Any other result shows
      							// nothing and keeps the new icon.
      							if(result.equals("1001") && type.equals("2")){
      								Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_LONG).show();
      							}else if(result.equals("1001") && type.equals("1")) {
      								Toast.makeText(getApplicationContext(), "取消收藏", Toast.LENGTH_LONG).show();
      							}
      							
      							
						} catch (JSONException e) {
							Log.i(TAG, "JSON解析失败"+" -> ");
							// A body that is not JSON or lacks result gets the network toast, but
							// the toggled flag and icon stay as they are.
							Toast.makeText(getApplicationContext(), "请检查您的网络状况", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}   
            		  }   
            	  },   
            	  //错误监听器   
            	  new Response.ErrorListener() {   
            		  @Override   
            		  public void onErrorResponse(VolleyError error) {   
            			  Log.e(TAG, "post请求失败"+" -> "+error.getMessage(), error);
            			  // 收藏/取消没有成功，恢复点击前的收藏标志和图标
            			  is_collection = type.equals("1");
            			  Img_collection.setBackgroundResource(is_collection ? R.drawable.icon_collect : R.drawable.icon_dicollect);
            			  Toast.makeText(getApplicationContext(), "请检查您的网络状况", Toast.LENGTH_LONG).show();
            		  }   
            	  }) {   
            	  //这里开始设置参数
            	  @Override   
            		  protected Map<String, String> getParams() {   
            			  // Volley calls this when it builds the request body, so vid, id and type
            			  // are read at send time rather than when the request is created.
            			  Map<String, String> map = new HashMap<String, String>();   
            			  map.put("vid", vid);       //用户id
            			  map.put("advid", id); //广告id
            			  map.put("type", type); //2收藏，1取消收藏
            			  return map;   
            		  }   
            	};   
    	//设置TAG
    	stringRequest.setTag("volleyget");
    	//将请求加入全局队列中
    	mRequestQueue.add(stringRequest);
	}
	
	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped when ClickFilter reports a fast click.
		if(!ClickFilter.isFastClick()){
			switch(v.getId()){
			case R.id.back:
				finish();
				break;
			case R.id.collection:
				// The icon and flag change before the post is sent; a failed request puts them
				// back.
				if(!is_collection){
					Img_collection.setBackgroundResource(R.drawable.icon_collect);
					is_collection = true;
					type = "2";
					//Post 收藏
					AdavertCollectionVolleyPost();
				}else if(is_collection){
					Img_collection.setBackgroundResource(R.drawable.icon_dicollect);
					type = "1";
					is_collection = false;
					//Post 取消收藏
					AdavertCollectionVolleyPost();
				}
				break;
			// Both share controls open SharePopwindow and pass only the advert id.
			case R.id.share:
				Intent intent = new Intent(AdavertDetailsActivity.this,SharePopwindow.class);
				intent.putExtra("advid", id);
				startActivity(intent);
				break;
			case R.id.ibtn_share:
				Intent intent_share = new Intent(AdavertDetailsActivity.this,SharePopwindow.class);
				intent_share.putExtra("advid",id);
				startActivity(intent_share);
				break;
			// The earn and preview controls open the same preview screen with link and advid.
			case R.id.earn:
				Intent intent_earn = new Intent(AdavertDetailsActivity.this,AdvertPreviewActvity.class);
				intent_earn.putExtra("link", link);
				intent_earn.putExtra("advid", id);
				startActivity(intent_earn);
				break;
			case R.id.preview:
				Intent intent_preview = new Intent(AdavertDetailsActivity.this,AdvertPreviewActvity.class);
				intent_preview.putExtra("link", link);
				intent_preview.putExtra("advid",id);
				startActivity(intent_preview);
				break;
			// business_id comes from the advert data in the GET response.
			case R.id.company:
				Intent intent_company = new Intent(AdavertDetailsActivity.this,MerchantDetailsActivity.class);
				intent_company.putExtra("business_id", business_id);
				startActivity(intent_company);
				break;
				
			default:
				break;
			}
		}
	}
}
