/*
 * Shows the detail screen for one points-exchange item. The item id comes from the launching
 * Intent or from saved state; a GET request fills the header texts, the images and the exchange
 * button, and a POST toggles the collect flag. Three fragments sit in a pager under tab labels,
 * and selecting a page slides a bottom line between precomputed x offsets and resizes the pager
 * and its container. A broadcast sent when the web content has loaded starts a timed chain through
 * mHandler that visits page 1, returns to page 0, then removes the white cover and closes the
 * loading dialog. InitWidth must run before any page is selected, and the receiver registered in
 * initView is released in onDestroy.
 */
package com.calvolia.bus93.exchange;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.CustomScrollView;
import com.calvolia.bus93.Tool.MyViewPager;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.adapter.ViewPagerAdapter;
import com.calvolia.bus93.main.BaseFragmentActivity;
import com.calvolia.bus93.main.SharePopwindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//积分兑换详情界面
public class ExchangeDetailsActivity extends BaseFragmentActivity implements View.OnClickListener{
	private String TAG = "ExchangeDetailsActivity";
	private ImageView IBtn_back,Img_collection,Img_share,Img_pic,Img_logo,IBtn_time,whiteiv; 
	private TextView Tv_shopname,Tv_zhekou,Tv_costprice,Tv_price,Tv_time,Tv_num,Tv_tab_all,Tv_tab_now,Tv_tab_finish;
	private Button Btn_confirm;
	/**
	 * Read once in onCreate and never changed afterwards; sent in both requests and passed on to
	 * the share and exchange screens.
	 */
	private String id;//传过来的兑换id
	/**
	 * Set from the GET response, then flipped on each collect click before the POST answers, so it
	 * follows the icon rather than the confirmed server state.
	 */
	private Boolean is_collection= false;//是否收藏标志
	/**
	 * Holds the action of the latest click, so the POST parameters, the success toast and the
	 * error rollback all read the same value.
	 */
	private String type= "2";//收藏参数2为收藏，1为取消收藏
	//定义tab的曲线移动
	private ImageView ivBottomLine;//tab底部的线
	private TranslateAnimation animation;
     private MyViewPager viewPager;
     private ArrayList<Fragment> fragmentList;
     private int bottomLineWidth;//tab下面线得宽度
     /**
      * Left margin that centres the line inside one third of the screen; zero until InitWidth
      * computes it.
      */
     private int offset = 0;//偏移量
     private RelativeLayout mLayout;
     private RelativeLayout.LayoutParams layoutParams,svlayoutParams;
     //与viewpager滑动相关变量
     private int position_one;
     private int position_two;
     private int position_zero;
     private CustomScrollView sv;
     private int position_now;
     private int position_old;
     /**
      * Action string the receiver filters on; any broadcast with this action counts as the web
      * content having loaded.
      */
     public static final String BROADCAST_ACTION =
 			"webloadfinish";
     public static final int num = 3;
 	private BroadcastReceiver mBroadcastReceiver;//webview加载完成广播接收器
 	/**
 	 * Cleared after the first broadcast, so later loads never replay the page-cycling sequence.
 	 */
 	private boolean firstWebLoad = true;//判断是否是第一次webview加载
 	//页面加载完成后依次切换viewpager页面，最后隐藏遮罩并关闭加载框
 		@SuppressLint("HandlerLeak")
		public Handler mHandler = new Handler() {
 			@Override
 			public void handleMessage(Message msg) {
 				switch (msg.what) {
 				case 1:
 					viewPager.setCurrentItem(1);
 					mThread1();
 					break;
 				case 2:
 					viewPager.setCurrentItem(0);
 					mThread2();
 					break;
 				case 3:
 					whiteiv.setVisibility(View.GONE);
 					thisDialog.dismiss();
 					break;
 				default:
 					break;
 				}
 				super.handleMessage(msg);
 			}
 		};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exchange_details);
		if(savedInstanceState != null){
			
			id = savedInstanceState.getString("id");
		}else{
			//获取兑换id值
			initData();
		}
		initDialog();
		//控件初始化
		initView();
		//事件集合
		initEvent();
		//控件宽度获取
		InitWidth();
		//初始化viewpager
		InitViewPager();
		//获取兑换详情内容
		ExchangeDetailsVolleyGet();
		InitImageLoader();
		
	}
	
	//初始化导入图片方法
				@SuppressWarnings("deprecation")
				@Override
				
				protected void InitImageLoader() {
					imageLoader = ImageLoader.getInstance();// 初始化ImageLoader对象
					options = new DisplayImageOptions.Builder()
							.showImageOnLoading(R.drawable.background)
							// 设置图片下载期间显示的图片
							.showImageForEmptyUri(R.drawable.background)
							// 设置图片Uri为空或是错误的时候显示的图片
							.showImageOnFail(R.drawable.background)
							// 设置图片加载或解码过程中发生错误显示的图片
							.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
							// 设置图片以如何的编码方式显示
							.bitmapConfig(Bitmap.Config.RGB_565)
							// 设置图片的解码类型
							.cacheInMemory(false)
							// 设置下载的图片是否缓存在内存中
							.cacheOnDisk(true)
							// 设置下载的图片是否缓存在SD卡中
							.displayer(new RoundedBitmapDisplayer(360))
							.build();
							

				}
	
	
	 @Override
	    protected void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
		}
	  // 当Activity有可能被系统杀死的时候被调用
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			// 保存兑换id到bundle类中
			outState.putString("id", id);
			// Only the id survives recreation; onCreate reads it back and fetches everything else
			// again.
			super.onSaveInstanceState(outState);
			
		}
	    
			
	
	//获取兑换id值
	private void initData() {
		// Stays null when the launching Intent carries no "id" extra.
		id = getIntent().getStringExtra("id");
	}
	
	public String getID(){
		return id;
	}
	
	//控件初始化
	private void initView() {
		IBtn_back = (ImageView)findViewById(R.id.back);
		Img_collection = (ImageView) findViewById(R.id.collection);
		Img_share = (ImageView) findViewById(R.id.share);
		// The share icon is hidden, but its click case is still handled in onClick.
		Img_share.setVisibility(View.INVISIBLE);
		Tv_shopname = (TextView)findViewById(R.id.shopname);
		Tv_zhekou = (TextView) findViewById(R.id.number);
		Tv_num = (TextView) findViewById(R.id.num);
		Tv_time = (TextView) findViewById(R.id.time);
		Img_pic = (ImageView) findViewById(R.id.pic);
		Img_logo = (ImageView) findViewById(R.id.logo);
		IBtn_time = (ImageView) findViewById(R.id.time_bg);
		sv = (CustomScrollView) findViewById(R.id.sv_cus);
		Tv_costprice = (TextView) findViewById(R.id.costprice);
		// Sets the strike-through flag on this view's paint, so the original price shows crossed
		// out beside the exchange price.
		Tv_costprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		Tv_price = (TextView) findViewById(R.id.price);
		Btn_confirm = (Button) findViewById(R.id.confirm);
		Tv_tab_all = (TextView) findViewById(R.id.tv_tab_all);
		Tv_tab_now = (TextView) findViewById(R.id.tv_tab_now);
		Tv_tab_finish = (TextView) findViewById(R.id.tv_tab_finish);
		ivBottomLine = (ImageView) findViewById(R.id.iv_bottom_line);
		viewPager = (MyViewPager)findViewById(R.id.content);
		mLayout = (RelativeLayout) findViewById(R.id.dtest);
		whiteiv = (ImageView) findViewById(R.id.whiteiv);
		// The limit is at least the page count, so all three fragments stay alive and switching
		// tabs never rebuilds a page.
		viewPager.setOffscreenPageLimit(3);
		sv.smoothScrollTo(0, 0);
		//创建接收webview加载完成广播的接收者
		mBroadcastReceiver = new webloadreceiver();
		// Registration goes through the context field, and onDestroy unregisters the same receiver
		// through it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BROADCAST_ACTION);
		//注册广播
		context.registerReceiver(mBroadcastReceiver, intentFilter);
	}

	//控件事件集合
	private void initEvent() {
		Img_share.setOnClickListener(this);
		IBtn_back.setOnClickListener(this);
		Btn_confirm.setOnClickListener(this);
		Img_collection.setOnClickListener(this);
		Tv_tab_all.setOnClickListener(this);
		Tv_tab_now.setOnClickListener(this);
		Tv_tab_finish.setOnClickListener(this);
		// Fires for swipes and also for the setCurrentItem calls from tab clicks and from
		// mHandler, so all of them share the line slide and resizing.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * InitWidth sets position_zero and offset to the same value, so the first animation only
	 * places the line under the first tab, with no visible travel. The list order fixes the page
	 * indices that the tab click cases and onPageSelected rely on: 0
	 * ExchangeTabDetailsHtmlFragment, 1 ExchangeTabParameterFragment, 2
	 * ExchangeTabAdvisoryFragment.
	 */
	private void InitViewPager() {
		viewPager.setCurrentItem(3);
		//设置滑块初始位移
		animation = new TranslateAnimation(position_zero,offset, 0, 0);
		animation.setFillAfter(true);//动画终止时停留在最后一帧，不然会回到没有执行前的状态
		animation.setDuration(300);//设置动画持续时间300/1000秒
		ivBottomLine.startAnimation(animation);//是用imageview来显示动画
		fragmentList = new ArrayList<Fragment>();	
		Fragment LuckFragment_all = new ExchangeTabDetailsHtmlFragment();
		Fragment LuckFragment_now = new ExchangeTabParameterFragment();
		Fragment LuckFragment_findish = new ExchangeTabAdvisoryFragment();
		fragmentList.add(LuckFragment_all);
		fragmentList.add(LuckFragment_now);
		fragmentList.add(LuckFragment_findish);
		viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(),fragmentList));
	}
	
	
	 /**
	  * Waits 500 ms off the main thread, then hands message 2 to mHandler. If the sleep is
	  * interrupted, no message is sent and the chain stops before the cover is removed.
	  */
	 public void mThread1(){
	        Thread thread1  = new Thread(new Runnable() {
	            @Override
	            public void run() {
	                try {
	                    Thread.sleep(500);
					Message message = new Message();
					message.what = 2;
					mHandler.sendMessage(message);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
	            }
	        });
	        thread1.start();
	    }
	
	 /**
	  * Same 500 ms delay as mThread1; message 3 is the last step of the chain.
	  */
	 public void mThread2(){
	        Thread thread2  = new Thread(new Runnable() {
	            @Override
	            public void run() {
	                try {
	                    Thread.sleep(500);
					Message message = new Message();
					message.what = 3;
					mHandler.sendMessage(message);
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
	            }
	        });
	        thread2.start();
	    }
	
	
	//初始化控件长度
		private void InitWidth() {
			// Uses the width from the layout params, so this relies on the layout giving the line
			// a fixed pixel width.
			bottomLineWidth = ivBottomLine.getLayoutParams().width; 
			DisplayMetrics dm = new DisplayMetrics();  
			  getWindowManager().getDefaultDisplay().getMetrics(dm);  
			  int screenW = dm.widthPixels;// 获取分辨率宽度
			  
			 // Example: on a 1080 px wide screen with a 120 px line, each tab spans 360 px, so
			 // offset = (360 - 120) / 2 = 120, position_one = 480 and position_two = 840.
			 offset = ((screenW / 3 - bottomLineWidth) / 2);
			 int pick = screenW/3;
			 position_zero = offset;
			 position_one = pick + offset;
			 position_two = pick * 2 + offset;
			 // The line starts under the first tab, so the first slide starts from position_zero.
			 position_old = offset;

		}
		
	
	private void ExchangeDetailsVolleyGet() {
		// The id and vid are URL-encoded so characters such as & or spaces cannot break the query
		// string.
		String url="https://apitwo.shop-service.example/index.php/Good/getgooddata?id="+Uri.encode(id)+"&vid="+Uri.encode(vid);//GET请求调用接口
		/*
		 * Request请求 第一个参数为请求方法，第二个为url地址，第三个为请求成功回调，第四个为请求失败回调
		 */
		StringRequest request = new StringRequest(Method.GET, url,
				new Listener<String>() {
					// 请求成功回调函数
					@Override
					public void onResponse(String response) {
						Log.i(TAG, "GET请求成功 -> " + response);
						try {
							//给json赋值为可解析格式
							JSONObject jsonObject = new JSONObject(response);
							//给data赋值值能解析的json格式
							String data=jsonObject.getString("data");
							// The data field is read as a string and parsed again, so it works
							// whether it arrives as a nested object or as JSON text.
							JSONObject jsonObject_data = new JSONObject(data);
							//解析是否已收藏
							String result = jsonObject.getString("getresult");
							if(result.equals("2")){
								is_collection = true;
								Img_collection.setBackgroundResource(R.drawable.iconfont_shoucang_yes);
							}else{
								is_collection = false;
								Img_collection.setBackgroundResource(R.drawable.iconfont_shoucang_no);
							}
							String lx = jsonObject_data.getString("lx");
							// Only lx equal to "1" enables the button and shows the time row;
							// every other value disables the button and hides the time row.
							if(lx.equals("1")){
								Btn_confirm.setText("立即兑换");
								Btn_confirm.setBackgroundResource(R.drawable.text_radius);
								Btn_confirm.setClickable(true);
								String time = jsonObject_data.getString("time");
								Tv_time.setText(time);
								Tv_time.setVisibility(View.VISIBLE);
								IBtn_time.setVisibility(View.VISIBLE);
							}else{
								Btn_confirm.setText("即将开始");
								Btn_confirm.setBackgroundResource(R.drawable.text_radius3);
								Btn_confirm.setClickable(false);
								Tv_time.setVisibility(View.INVISIBLE);
								IBtn_time.setVisibility(View.INVISIBLE);
							}
							//设置TextView内容
							String shopname = jsonObject_data.getString("shopname");
							String price = jsonObject_data.getString("price");
							String costprice = jsonObject_data.getString("costprice");
							String show_pic = jsonObject_data.getString("show_pic");
							String pic = jsonObject_data.getString("pic");
							String zhekou = jsonObject_data.getString("zhekou");
							String num = jsonObject_data.getString("num");
							Tv_shopname.setText(shopname);
							Tv_zhekou.setText(zhekou);
							Tv_num.setText("已售"+num+"件");
							Tv_price.setText(price);
							Tv_costprice.setText(costprice);
							// Both images use the options from InitImageLoader, which is set
							// before any response can arrive.
							imageLoader.displayImage(show_pic,
									Img_pic,
									options);
							imageLoader.displayImage(pic,
									Img_logo,
									options);
							
						} catch (JSONException e) {
							// A missing key aborts parsing at that key, so views set before it
							// keep their new values and the rest keep their layout defaults.
							Log.i(TAG, "JSON解析失败 ->" + response);
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					// 请求失败回调函数
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// A failed fetch is only logged; the screen keeps whatever the layout
						// shows by default.
						Log.i(TAG, "GET请求失败 -> " + volleyError.toString());
					}
				});
		// 设置标签
		request.setTag("volleyget");
		// 将请求添加到请求队列
		mRequestQueue.add(request);
	}
	
	
	/**
	 * onClick has already switched the icon and is_collection, so this request either confirms
	 * that change or, on failure, undoes it.
	 */
	private void ExchangeCollectionVolleyPost() {
		 /*
		 * Request请求
		 * 第一个参数为方法，第二个为Url,第三个为成功回调函数
		 * 第四个参数为失败回调函数
		 * */
		 String url = "https://api.shop-service.example/index.php/Mall/collectgooddata";
		 
		 //匿名内部类实现请求POST
		 StringRequest request = new StringRequest(Method.POST, url, new Listener<String>(){
			 //请求成功回调函数
		        @Override
		        public void onResponse(String response) {
		            Log.i(TAG, "POST请求成功 -> " + response);
		       
		            try {
		            	JSONObject jsonObject = new JSONObject(response);
		            //设置获取数据
	            	String result = jsonObject.getString("result");
	            	// A toast appears only when result matches the checked code. Any other result
	            	// is silent and leaves the new icon state in place.
	            	if(result.equals("1001")&&type.equals("2")){
	            		ToastTool.showToast(getApplicationContext(),"收藏成功");
	            	}else if(result.equals("1001")&&type.equals("1")){
	            		ToastTool.showToast(getApplicationContext(),"取消收藏");
	            	}

					} catch (JSONException e) {
						Log.i(TAG, "JSON解析失败 -> ");
						e.printStackTrace();
					}
		           
		        }
		    }, new Response.ErrorListener() {
		        //请求失败回调函数

				@Override
		        public void onErrorResponse(VolleyError error) {
					
		            Log.e(TAG, "POST请求失败 -> " + error.getMessage(), error);
		            // 收藏/取消没有成功，恢复点击前的收藏标志和图标
		            is_collection = type.equals("1");
		            Img_collection.setBackgroundResource(is_collection ? R.drawable.iconfont_shoucang_yes : R.drawable.iconfont_shoucang_no);
		            ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
		        }
		    }) {
		        @Override
		        protected Map<String, String> getParams() {
		                //在这里设置需要post的参数
		                Map<String, String> params = new HashMap<String, String>();

		                // Volley calls getParams when it builds the body, so the vid, id and type
		                // values are read when the request is sent, not when it is created.
		                params.put("vid",vid);
		                params.put("id",id);
		                params.put("type",type);
		             
		                return params;
		        }
		    };
		 
		    //为request设置tag
		    request.setTag("volleyget");
		    //将请求添加到请求队列
		    mRequestQueue.add(request);
	}
	
	 /**
     * 控件点击监听
     *
     */
	@Override
	public void onClick(View v) {
		
		// Every case runs only when ClickFilter.isFastClick() returns false, so this single check
		// gates all buttons and tabs.
		if (!ClickFilter.isFastClick()) {
		
		switch (v.getId()) {
		case R.id.share:
			// 分享
			Intent intent_share = new Intent(context,SharePopwindow.class);
			intent_share.putExtra("id", id);
			intent_share.putExtra("type", "4");
			startActivity(intent_share);
			break;
		case R.id.back:
			// 返回
			this.finish();
			break;
		case R.id.confirm:
			// 立即兑换
			Intent intent_confirm = new Intent(this,ExchangeSelectPopWindowsActivity.class);
			intent_confirm.putExtra("id", id);
			startActivity(intent_confirm);
			break;
		case R.id.collection:
			// 收藏
			if(!is_collection){
				Img_collection.setBackgroundResource(R.drawable.iconfont_shoucang_yes);
				is_collection=true;
				type= "2";
				ExchangeCollectionVolleyPost();
			}else if(is_collection){
				Img_collection.setBackgroundResource(R.drawable.iconfont_shoucang_no);
				type = "1";
				is_collection = false;
				ExchangeCollectionVolleyPost();
			}
			break;
		case R.id.tv_tab_all:
			// Tab clicks only move the pager; the line slide and resizing follow from
			// onPageSelected.
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_tab_now:
			viewPager.setCurrentItem(1);
			break;
		case R.id.tv_tab_finish:
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
		}
	}
	
	
	//注销广播接收器
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Unregisters through the same context field used in initView; unregistering a
			// receiver that was never registered throws.
			context.unregisterReceiver(mBroadcastReceiver);
		}
		
		//viewPager改变监听器
		public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

			/**
			 * 滑动状态改变时调用
			 */
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int arg0) {
				Animation animation = null;
				layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
				svlayoutParams = (RelativeLayout.LayoutParams) mLayout.getLayoutParams();
				switch (arg0) {
				case 0:
		
					position_now = position_zero;
					animation = new TranslateAnimation(position_old, position_now, 0, 0);
					// Saved so the next selection animates from this tab rather than from the
					// first one.
					position_old = position_now;
					ViewPagerNum.setViewpagernum(0);
					layoutParams.height = ViewPagerNum.getView1height();
					svlayoutParams.height = sv.getMeasuredHeight() + ViewPagerNum.getView1height() -600;
					viewPager.setLayoutParams(layoutParams);
					mLayout.setLayoutParams(svlayoutParams);
					break;
				case 1:
					position_now = position_one;
					animation = new TranslateAnimation(position_old, position_now, 0, 0);
					position_old = position_now;
					ViewPagerNum.setViewpagernum(1);
					svlayoutParams.height = sv.getMeasuredHeight() + ViewPagerNum.getView2height()-600;
					layoutParams.height = ViewPagerNum.getView2height();
					sv.smoothScrollTo(0, 0);
					viewPager.setLayoutParams(layoutParams);
					mLayout.setLayoutParams(svlayoutParams);
					break;
				case 2:
					position_now = position_two;
					animation = new TranslateAnimation(position_old, position_now, 0, 0);
					position_old = position_now;
					ViewPagerNum.setViewpagernum(2);
					layoutParams.height = ViewPagerNum.getView3height();
					svlayoutParams.height = sv.getMeasuredHeight() + ViewPagerNum.getView3height()-600;
					sv.smoothScrollTo(0, 0);
					viewPager.setLayoutParams(layoutParams);
					mLayout.setLayoutParams(svlayoutParams);
					break;
				default:
					break;
				}

				animation.setFillAfter(true);
				animation.setDuration(300);
				ivBottomLine.startAnimation(animation);
			}
			
			
		}
		//webview加载完成广播接收器
		private class webloadreceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the first broadcast starts the chain. The flag is cleared right after the
				// thread starts, and the thread sends message 1 after 500 ms, so the cover stays
				// up at least that long.
				if (firstWebLoad) {
					// 当接收到WebLoad完成的情况下，开启新线程控制，使页面加载保证在500毫秒以上
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
								Message message = new Message();
								message.what = 1;
								mHandler.sendMessage(message);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					});
					thread.start();// 开启线程
					firstWebLoad = false;
				}

			}
		}

}
