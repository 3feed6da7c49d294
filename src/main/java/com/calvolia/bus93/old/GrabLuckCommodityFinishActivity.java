/*
 * Shows the details of one finished draw item, whose id comes from the launching intent or from
 * saved state. onCreate prepares the loading dialog, sets the id, binds the views, then starts two
 * independent requests. One request fills the name, prices, piece count and picture and reveals
 * the hidden content; the other fetches HTML, which setwebView filters, widens images in, and
 * loads into a WebView. The two responses can arrive in either order, and only the item request
 * reveals the layout and dismisses the dialog. Clicks on back, past results and help are throttled
 * through ClickFilter.
 */
package com.calvolia.bus93.old;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.main.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class GrabLuckCommodityFinishActivity extends BaseActivity implements View.OnClickListener {
	
	private String TAG = "GrabLuckCommodityFinishActivity";
	
	private ScrollView mainView;
	private RelativeLayout bottom;
	
	private ImageButton IBtn_back;
	private ImageButton IBtn_help;
	private TextView Tv_title;
	
	private ImageView Img_pic;
	private TextView Tv_goodname; // 商品名称
	private TextView Tv_price; // 大字体的价格
	private TextView Tv_prices; // 右边的价格(元)
	private TextView Tv_costprice; // 成本价1
	private TextView Tv_costprice_all; // 成本价2
	private TextView Tv_num; // 共*件
	private RelativeLayout Rlty_lotterylist; // 往期揭晓
	
	private WebView webView;
	/**
	 * Raw HTML body from the details request; setwebView rewrites it in place.
	 */
	private String webinfo;
	
	/**
	 * Item id, sent in both requests and passed on to the past-results screen.
	 */
	private String id;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grabluckcommodity_finish);
		
		// thisDialog is dismissed when the item request either succeeds or fails.
		initDialog();
		
		// After recreation the id comes from the bundle, otherwise from the intent; either way it
		// must be set before the requests below build their URLs.
		if (savedInstanceState != null) {
			id = savedInstanceState.getString("id");
		} else {
			initData();
		}
		
		initView();
		initEvent();
		
		CommodityVolleyGet();
		DetailsVolleyGet();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored before calling super so that onCreate finds it when the activity is recreated.
		outState.putString("id", id);
	    super.onSaveInstanceState(outState);
	}
	
	private void initData(){
		id = getIntent().getStringExtra("id");
	}
	
	private void initView(){
		mainView = (ScrollView) this.findViewById(R.id.mainView);
		// Kept hidden until the item data has arrived and filled the views.
		mainView.setVisibility(View.INVISIBLE);
		
		bottom = (RelativeLayout)this.findViewById(R.id.bottom);
		bottom.setVisibility(View.INVISIBLE); // 先隐藏起来，等数据完全获取之后，再显示	
		
		Tv_title = (TextView)this.findViewById(R.id.title);
		Tv_title.setText("抢手气确认");
		IBtn_back = (ImageButton) this.findViewById(R.id.back);
		
		Tv_goodname = (TextView) this.findViewById(R.id.goodname);
		Tv_price = (TextView)findViewById(R.id.price);
		Tv_prices = (TextView)findViewById(R.id.prices);
		Tv_costprice = (TextView)findViewById(R.id.costprice);
		// Strike-through marks both cost-price fields as the crossed-out price.
		Tv_costprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		Tv_costprice_all = (TextView)findViewById(R.id.costprice_all);
		Tv_costprice_all.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		Tv_num = (TextView)findViewById(R.id.num);
		Img_pic = (ImageView) findViewById(R.id.pop_pic);
		Rlty_lotterylist = (RelativeLayout)findViewById(R.id.lotterylist);
		
		IBtn_help = (ImageButton) this.findViewById(R.id.ibtn_help);
	}
	
	private void initEvent(){
		Rlty_lotterylist.setOnClickListener(this);
		IBtn_help.setOnClickListener(this);
		IBtn_back.setOnClickListener(this);
	}
	
	private void CommodityVolleyGet(){
		String url = "https://api.mall.example/index.php/Mall/getluckdata?id="+id;
		
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String json) {
				Log.i(TAG, "get请求成功"+json);
				
				try {
					JSONObject jsonObject = new JSONObject(json);
					
					// The "data" field is read as a string and then parsed again as its own
					// object.
					String data = jsonObject.getString("data");
					
					JSONObject jsonObject_data = new JSONObject(data);
					
					String goodname = jsonObject_data.getString("goodname");
					String pop_pic = jsonObject_data.getString("pop_pic"); // 图片地址
					String price = jsonObject_data.getString("price"); // 抢手气价格
					String costprice = jsonObject_data.getString("costprice"); // 成本价1
					String num = jsonObject_data.getString("num"); // 件数
					
					Tv_goodname.setText(goodname);
					Tv_price.setText(price);
					Tv_prices.setText(price);
					Tv_costprice.setText(costprice);
					Tv_costprice_all.setText(costprice);
					// For example, a num of "3" shows as "共3件".
					Tv_num.setText("共"+num+"件");
					
					mainView.setVisibility(View.VISIBLE);
					bottom.setVisibility(View.VISIBLE);
					thisDialog.dismiss();
					
				    // Loads the picture asynchronously through imageLoader, using the display
				    // options.
				    imageLoader.displayImage(pop_pic, Img_pic, options);
					
				} catch (JSONException e) {
					Log.i(TAG, "Json解析失败");
					e.printStackTrace();
				}
				
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Shows the error text, and the dialog is dismissed even though the content stays
				// hidden.
				ToastTool.showToast(getApplicationContext(), error.toString());
				Log.i(TAG, "get请求失败"+error.toString());
				thisDialog.dismiss();
			}
		});
		
        request.setTag("volleyget");
        mRequestQueue.add(request);
	}
	
	private void DetailsVolleyGet(){
		String url = "https://api.mall.example/index.php/Mall/getluckdetails?id="+id;
		
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "GET请求成功 -> "+response);
				
				// Stored as received; setwebView reads and rewrites this field.
				webinfo = response;
				
				setwebView();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The error is only logged, so the web view stays empty.
				Log.i(TAG, "GET请求失败 ->"+error.toString());
			}
		});
		
        request.setTag("volleyget");
        mRequestQueue.add(request);
	}
	
	// 设置webView属性
	private void setwebView(){
		webView = (WebView) this.findViewById(R.id.webView);
		
		// Line breaks are removed before parsing.
		webinfo = webinfo.replaceAll("\n", "");
		webinfo = webinfo.replaceAll("\r", "");
		Log.d(TAG, webinfo);
		
		// Jsoup.clean keeps only the tags and attributes of the relaxed whitelist; the result is
		// parsed again so the img elements can be edited.
		Document doc_Dis = Jsoup.parse(Jsoup.clean(webinfo, Whitelist.relaxed()));
		Elements ele_Img = doc_Dis.getElementsByTag("img");
		if (ele_Img.size() != 0) {
			for (Element element_img : ele_Img) {
				// Sets each image's width to 100% so it is scaled to the view's width.
				element_img.attr("style", "width:100%");
			}
		}
		
		webinfo = doc_Dis.toString();
		
		WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        
        // Loaded with a null base URL as UTF-8 HTML text.
        webView.loadDataWithBaseURL(null, webinfo,"text/html", "UTF-8", null);
	}
	
	@Override
	public void onClick(View v) {
		// 预防重复点击
		if (!ClickFilter.isFastClick()) {
			switch (v.getId()) {
			case R.id.back: // “返回”
				finish();
				break;
			case R.id.lotterylist: // 查看往期揭晓用户
				Intent intent_lotterylist = new Intent(this, GrabLotteryListActivity.class);
				// The same item id is forwarded so the list shows past results for this item.
				intent_lotterylist.putExtra("id", id);
				startActivity(intent_lotterylist);
				break;
			case R.id.ibtn_help: // 规则说明
				Intent intent_explain = new Intent(this, GrabExplainActivity.class);
				startActivity(intent_explain);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onStop() {
		// Adds nothing beyond the default stop handling.
		super.onStop();
	}
}
