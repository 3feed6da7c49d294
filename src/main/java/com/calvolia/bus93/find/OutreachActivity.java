/*
 * Shows the detail screen for one item, picked by the `id` and `iscps` values taken from the
 * launching intent or from saved state. `ContentVolleyGet` fetches the details and fills the text
 * views, the label list and the star icon. On its first success it also loads the returned `link`
 * into the WebView and reveals the page. Tapping a list row posts a comment, and the star button
 * posts a collect toggle; each of these, on success, runs `ContentVolleyGet` again to refresh the
 * screen. `listItems`, `adapter`, `collecttype` and `link` are shared between these response
 * handlers and the UI.
 */
package com.calvolia.bus93.find;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.calvolia.bus93.adapter.LabelAdapter;
import com.calvolia.bus93.main.BaseActivity;
import com.calvolia.bus93.main.SharePopwindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutreachActivity extends BaseActivity  implements OnClickListener,OnItemClickListener {

	private WebView webView;
	private String TAG = "OutreachActivity";
	/**
	 * `id` and `iscps` come from the intent or the saved bundle before any request is sent. `link`
	 * stays null until the detail response arrives, and `setwebView` reads it.
	 */
	private String id,iscps,link;
	
	private ImageButton Ibtn_back,Ibtn_share,Ibtn_collect;
	private Button Btn_more, Btn_buy;
	private ImageView Img_pic;
	private TextView Tv_stock, Tv_present_price, Tv_cps,Tv_etime,Tv_price,Tv_address,Tv_name,Tv_label,Tv_time;
	private RelativeLayout Rlyt_comment, Rlyt_more,Rlyt_buy;
	private ListView listView;
	private ScrollView mainView;
	private LinearLayout thisView;
	/**
	 * Stays null until the first successful detail response builds it, which is why the clearing
	 * step checks it for null.
	 */
	private LabelAdapter adapter = null;
	/**
	 * Reassigned to a fresh map for every comment row parsed, so after parsing it holds only the
	 * last row.
	 */
	private Map<String,Object> map = new HashMap<String,Object>();
	private List<Map<String,Object>> listItems;
	/**
	 * Holds "1" or "2", copied from the last detail response's `iscollect`. It is sent as `type`
	 * in the collect request and chooses which toast is shown.
	 */
	private String collecttype = "2";
	/**
	 * `show` makes `setwebView` run once per activity instance. `load` chooses between refreshing
	 * the existing adapter and building a new one.
	 */
	private Boolean show = false,load = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires `requestWindowFeature` to be called before `setContentView`, so these
		// two lines must stay in this order.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.outreach);
		initDialog();
		initView();
		initEvent(); 
		this.InitCircleImageLoader();
		// After the activity is recreated, the values come from the bundle written by
		// `onSaveInstanceState`; on a fresh start they come from the intent.
		if(savedInstanceState != null){
			id = savedInstanceState.getString("id");
			iscps = savedInstanceState.getString("iscps");
		}else{
			initData();
		}
		// The list must exist before the request is sent, because the response handler clears it
		// and adds rows to it.
		listItems = getListItems();
		// Runs on every create, including recreation, so the details are always fetched again
		// rather than restored.
		ContentVolleyGet();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle outSrate) {
		super.onRestoreInstanceState(outSrate);
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read back in `onCreate`.
		outState.putString("id", id);
		outState.putString("iscps", iscps);
		super.onSaveInstanceState(outState);
	}   

	
	private void initView() {

		mainView = (ScrollView) this.findViewById(R.id.mainView);
		// Kept invisible until `setwebView` runs after the first successful response.
		mainView.setVisibility(View.INVISIBLE);
		
		thisView = (LinearLayout) this.findViewById(R.id.thisView);
		// Revealed by `TouchListenerImpl` once the user drags the scroll view.
		thisView.setVisibility(View.GONE);
				
		webView = (WebView) this.findViewById(R.id.webView);

		Ibtn_back = (ImageButton) this.findViewById(R.id.back);
		Ibtn_share = (ImageButton) this.findViewById(R.id.ibtn_share);
		Ibtn_collect = (ImageButton) this.findViewById(R.id.collect);
		Btn_more = (Button) this.findViewById(R.id.more);	
		Btn_buy = (Button) this.findViewById(R.id.Btn_buy);

		Rlyt_comment = (RelativeLayout) this.findViewById(R.id.comment);
		// The comment, more and buy sections start hidden; the response handler shows them only
		// when the matching data or `iscps` value is present.
		Rlyt_comment.setVisibility(View.GONE);
		Rlyt_more = (RelativeLayout) this.findViewById(R.id.rlyt_more);
		Rlyt_more.setVisibility(View.GONE);
		Rlyt_buy = (RelativeLayout) this.findViewById(R.id.buy);
		Rlyt_buy.setVisibility(View.GONE);
		
		Img_pic = (ImageView) this.findViewById(R.id.pic);
		
		Tv_stock = (TextView) this.findViewById(R.id.stock);
		Tv_present_price = (TextView) this.findViewById(R.id.present_price);		
		Tv_address = (TextView) this.findViewById(R.id.address);
		Tv_cps = (TextView) this.findViewById(R.id.cps);
		Tv_cps.setVisibility(View.GONE);
		Tv_etime = (TextView) this.findViewById(R.id.etime);
		Tv_price = (TextView) this.findViewById(R.id.price);
		Tv_name = (TextView) this.findViewById(R.id.name);
		Tv_label = (TextView) this.findViewById(R.id.label);
		Tv_time = (TextView) this.findViewById(R.id.time);

		listView = (ListView) this.findViewById(R.id.listView);
	}
	
	private void initEvent(){
		Btn_buy.setOnClickListener(this);
		Ibtn_collect.setOnClickListener(this);
		Btn_more.setOnClickListener(this);
		Ibtn_back.setOnClickListener(this);
		Ibtn_share.setOnClickListener(this);	
		listView.setOnItemClickListener(this);	
		// This listener only observes touches; it does not consume them.
		mainView.setOnTouchListener(new TouchListenerImpl());
	}
	
	/**
	 * Returns a new empty list that the detail response fills.
	 */
	private List<Map<String,Object>> getListItems() {
		List<Map<String,Object>> listItems = new ArrayList<Map<String,Object>>();     
		return listItems; 
	}

	
	private void initData(){	
		
		Intent intent = getIntent();	
		id = intent.getStringExtra("id");
		iscps = intent.getStringExtra("iscps");
	}
	

	/**
	 * Called once, from the first successful detail response, after `link` has been set. It ends
	 * by dismissing the loading dialog and showing the scroll view.
	 */
	@SuppressLint("SetJavaScriptEnabled") private void setwebView(){
		webView.loadUrl(link);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);							
		webSettings.setGeolocationEnabled(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDomStorageEnabled(true);
		webView.requestFocus();
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 
		// Loading each clicked URL into the same view and returning true keeps navigation inside
		// this WebView instead of handing it to another app.
		webView.setWebViewClient(new WebViewClient(){
		     @Override
		     public boolean shouldOverrideUrlLoading(WebView view, String url) {
		      view.loadUrl(url);
		      return true;
		     }
			});	
		
		thisDialog.dismiss();
		mainView.setVisibility(View.VISIBLE);
	
	}
	
	// Shows thisView once the scroll view has been dragged away from its top
	private class TouchListenerImpl implements OnTouchListener{
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Only move events are checked. Returning false lets the ScrollView scroll as usual.
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int scrollY=view.getScrollY();
				int height=view.getHeight();
				int scrollViewHeight = mainView.getChildAt(0).getMeasuredHeight();
				// Any nonzero offset, for example 120 after a short drag, makes `thisView`
				// visible. In this class it is hidden only once, in `initView`, so it stays shown
				// afterwards.
				if (scrollY != 0) {
					System.out.println("滑动到了顶端 view.getScrollY()="+scrollY);
					thisView.setVisibility(View.VISIBLE);
				} 
				break;
			}
			return false;
		}
	}
	
	
	private void ContentVolleyGet(){	
		
		// The `type` query parameter carries `iscps`. `vid` is a field this class reads but does
		// not declare.
		String uri = "https://api.service.example/index.php/Advert/getadvdetails?id="+id+"&vid="+vid+"&type="+iscps;
		Log.e(TAG, "id="+id+";vid="+vid);

		StringRequest stringRequest = new StringRequest(Request.Method.GET, uri,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String object) {
						Log.i(TAG, "GET请求成功-->" + object);
						
						try {
							// On a normal fetch, old rows are dropped and the adapter is notified
							// before new rows are parsed, so a refresh after a comment or collect
							// does not duplicate rows.
							if (!load) {
								listItems.clear();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
							
							JSONObject Body = new JSONObject(object);				
							String data = Body.getString("data");
							String iscollect = Body.getString("iscollect");
							
							// Example: `iscollect` "1001" lights the star and sets `collecttype`
							// to "1"; any other value shows the white star and sets it to "2".
							if (iscollect.equals("1001")) {
								Ibtn_collect.setBackgroundResource(R.drawable.icon_starlight);
								collecttype = "1";
							} else {
								Ibtn_collect.setBackgroundResource(R.drawable.icon_star_white);
								collecttype = "2";
							}
							
							JSONObject jsondata = new JSONObject(data);
							
							// "2" shows the buy section with price, stock and commission. "3"
							// shows only the commission. "1" hides the commission. Any other value
							// leaves these views as they were.
							if (iscps.equals("2")) {
								Rlyt_buy.setVisibility(View.VISIBLE);
								String cpsdata = Body.getString("cpsdata");
								JSONObject jsoncpsdata = new JSONObject(cpsdata);
								String present_price = jsoncpsdata.getString("present_price");
								String stock = jsoncpsdata.getString("stock");
								Tv_stock.setText(stock);	
								Tv_present_price.setText(present_price + "G币");	
								Tv_cps.setVisibility(View.VISIBLE);
								String commission = jsondata.getString("commission");
								Tv_cps.setText(commission + "GB/CPS");	
							} else if (iscps.equals("3")) {
								Tv_cps.setVisibility(View.VISIBLE);
								String commission = jsondata.getString("commission");
								Tv_cps.setText(commission + "GB/CPS");	
							} else if (iscps.equals("1")) {
								Tv_cps.setVisibility(View.INVISIBLE);
							}
							
							link = jsondata.getString("link");			
							String address = jsondata.getString("address");			
							String etime = jsondata.getString("etime");					
							String price = jsondata.getString("price");	
							
							// `commentdata` is optional and skipped when absent. Every other key
							// is read with `getString`, which throws `JSONException` when the key
							// is missing, and that abandons the rest of this update.
							if(Body.has("commentdata")){
								String commentdata = Body.getString("commentdata");	
								JSONObject jsoncommentdata = new JSONObject(commentdata);			
								String username = jsoncommentdata.getString("username");					
								Tv_name.setText(username);																						
								String time = jsoncommentdata.getString("time");							
								Tv_time.setText(time);												
								String label = jsoncommentdata.getString("name");			
								Tv_label.setText(label);				
								String logo = jsoncommentdata.getString("logo");		
								imageLoader.displayImage(logo, Img_pic, options);
								
								Rlyt_comment.setVisibility(View.VISIBLE);
								Rlyt_more.setVisibility(View.VISIBLE);
							}
							
							// `comment` arrives as a string holding a JSON array. The top-level
							// `iscomment` and `isid` are copied into every row's map so the
							// adapter can read them per row.
							String comment = Body.getString("comment");			
							String iscomment = Body.getString("iscomment");
							String isid = Body.getString("isid");
						
							JSONArray jsonComment = new JSONArray(comment);	
		
							for (int i = 0; i < jsonComment.length(); i++) {
								
								JSONObject getJsonCommentList = (JSONObject) jsonComment.opt(i);						
								String type = getJsonCommentList.getString("type");						
								String name = getJsonCommentList.getString("name");						
								String id = getJsonCommentList.getString("id");						
								String count = getJsonCommentList.getString("count");						
								
								// A fresh map per row, so each list entry keeps its own values.
								map = new HashMap<String,Object>();
								map.put("id",id);
								map.put("type",type);
								map.put("label",name);
								map.put("isid",isid);
								map.put("count",count);
								map.put("iscomment",iscomment);
								
								listItems.add(map);
							}
							

								// A refresh only notifies the existing adapter. A first load also
								// fills the address, end time and price, then creates the adapter.
								if(load){
									
									adapter.notifyDataSetChanged();	
									Log.i(TAG, "更新");
								
								} else {
									
									Tv_address.setText(address);
									Tv_etime.setText(etime);
									Tv_price.setText(price + "GB/点击");
									
									// The adapter receives the same `listItems` object, so later
									// clear and add calls show up after `notifyDataSetChanged`.
									adapter = new LabelAdapter(context, listItems);
									listView.setAdapter(adapter);
									Log.i(TAG, "首次");
								}
								// The WebView is set up only on the first successful parse; later
								// refreshes leave its current page alone.
								if (!show) {
									setwebView();
									
									show = true;
								}
							} catch (JSONException e) {
								// Views updated before the failing key keep their new values.
								Log.i(TAG, "JSON解析失败" + object);

								e.printStackTrace();
							}
						}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.i(TAG, "GET请求失败-->" + volleyError.toString());
						// Dismisses the loading dialog so it does not stay on screen after a
						// network failure.
						thisDialog.dismiss();
						ToastTool.showToast(context, "请检查您的网络状况");
					}
				});
		stringRequest.setTag("volleyget");
		mRequestQueue.add(stringRequest);
		
	
	}
	/**
	 * Posts `vid`, `aid` and `cid` as form fields. A result of "1001" refetches the details and
	 * shows the returned profit; "1002" shows the server's error text; any other result does
	 * nothing.
	 */
	private void addcomentVolleyPost(final String aid,final String cid){	
		
		String uri = "https://api.service.example/index.php/Advert/addcomentdata";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, uri,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i(TAG, "POST请求成功 -> " + s);
                try {
					JSONObject Body = new JSONObject(s);		
					String result = Body.getString("result");			
					if(result.equals("1001")) {
						// Refetches so the list and comment section reflect the new comment.
						ContentVolleyGet();
						String profit = Body.getString("profit");
						ToastTool.showToast(context, "成功评论，已赚取" + profit);
					} else if(result.equals("1002")){
						String error = Body.getString("error");			
						ToastTool.showToast(context, error);
					}
                
				} catch (JSONException e) {
					Log.i(TAG, "JSON解析失败 -> ");
					e.printStackTrace();
				}

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "POST请求失败 -> " + volleyError.getMessage(), volleyError);
 
            }
            }) {
        		@Override
        		protected Map<String, String> getParams() {
        			Map<String, String> map = new HashMap<String, String>();
        			Log.e(TAG, "aid="+aid+";cid="+cid+";vid="+vid);
        			map.put("vid", vid);
        			map.put("aid", aid);
        			map.put("cid", cid);
                    return map;
                }
            };
		stringRequest.setTag("volleyget");
		mRequestQueue.add(stringRequest);
		
	}
	

	/**
	 * Sends the current `collecttype` as a toggle request. The refetch on success then updates the
	 * star and `collecttype` from the new `iscollect` value.
	 */
	private void AdavertCollectionVolleyPost(){	
		
		String uri = "https://api.service.example/index.php/Advert/collectadvdata";
		StringRequest stringRequest = new StringRequest(Request.Method.POST, uri,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i(TAG, "post请求成功 -> " + s);
                try {
					JSONObject Body = new JSONObject(s);					
					String result = Body.getString("result");	
					if(result.equals("1001")) {
						// Example: with `collecttype` "2", a "1001" result shows the collected
						// toast. The refetch then returns `iscollect` "1001", which lights the
						// star and sets `collecttype` to "1", so the next tap sends the cancel
						// request.
						if (collecttype.equals("2")) {
							ToastTool.showToast(getApplicationContext(), "收藏成功");
							ContentVolleyGet();
						} else if (collecttype.equals("1")){
							ToastTool.showToast(getApplicationContext(), "取消收藏");
							ContentVolleyGet();
						}
					} 
                } catch (JSONException e) {
                	Log.i(TAG, "JSON解析失败 -> ");
                	e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "post请求失败 -> " + volleyError.getMessage(), volleyError);
            }
            }) {
        		@Override
        		protected Map<String, String> getParams() {
        			Map<String, String> map = new HashMap<String, String>();
        			map.put("vid", vid);
        			map.put("advid", id);
        			map.put("type", collecttype);
                    return map;
                }
            };

		stringRequest.setTag("volleypost");
		mRequestQueue.add(stringRequest);
		
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// `this.id` is needed because the `long id` parameter shadows the field. `cid` is read
		// from the tag stored under `tag_first` on the tapped row view.
		String aid = this.id;
		String cid = (String) view.getTag(R.id.tag_first);
		addcomentVolleyPost(aid, cid);
			
	}

	@Override
	public void onClick(View v) {
		// Taps for which `ClickFilter.isFastClick` returns true are ignored entirely.
		if(!ClickFilter.isFastClick()){			
			switch (v.getId()) {
			case R.id.back:
				this.finish();
				break;			
			case R.id.more:	
				Intent intent_more = new Intent(context, FindCommentActivity.class);
				intent_more.putExtra("id", id);
				startActivity(intent_more);
				break;	
			case R.id.ibtn_share:
				Intent intent_share = new Intent(context, SharePopwindow.class);
				intent_share.putExtra("id", id);
				// Sends the fixed type "2" along with this item's `id` and `iscps`.
				intent_share.putExtra("type", "2");
				intent_share.putExtra("iscps", iscps);
				startActivity(intent_share);
				break;
			case R.id.collect:
				AdavertCollectionVolleyPost();
				break;
			case R.id.Btn_buy:
				Intent intent_buy = new Intent(context, FindSelectPopWindowsActivity.class);
				intent_buy.putExtra("id", id);
				startActivity(intent_buy);
				break;		
			default:
				break;
			}	
		}
	}			

    @Override
    protected void onPause() {
    	// The WebView is reloaded every time the activity pauses.
    	webView.reload();
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	// Loads a blank page into the WebView before the activity is destroyed.
    	webView.loadUrl("about:blank");
    	super.onDestroy();
    }
}
