/*
 * Shows a share panel that fetches share content for one item and passes it to QQ, Qzone or
 * WeChat. On create it reads id, type and, for type "2", iscps from the saved state or the
 * launching intent. It then binds the four share rows and starts one Volley GET chosen by type.
 * The reply fills the shared fields otherurl, title, pic and summary and queues a download of pic
 * into bitmap. The click handlers read those fields later, so a share tapped before the replies
 * arrive sends whatever they hold at that moment, which is null at first.
 */
package com.calvolia.bus93.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.dorrobex.A6984896363788.wxapi.WXLoginHelper;
import com.calvolia.bus93.Tool.ClickFilter;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * vid, context, thisDialog and mRequestQueue are not declared in this class, so they are inherited
 * from BaseActivity.
 */
public class SharePopwindow extends BaseActivity implements View.OnClickListener {

	private RelativeLayout Rlyt_qq, Rlyt_qqzone, Rlyt_weixin, Rlyt_friend;
	private String id ;
	private String type;
	private String TAG= "SharePopwindow";
	/**
	 * Stays null unless type is "2". It is only appended to the advert URL, and it is saved even
	 * when null.
	 */
	private String iscps =null;
	private final  String APP_ID = "YOUR_QQ_APP_ID";
	/**
	 * These are assigned only inside the fetch callbacks, so they stay null until a reply has been
	 * parsed.
	 */
	private String otherurl, title, pic,summary;
	private Tencent mTencent;
	private WXLoginHelper wxLoginHelper = new WXLoginHelper();
	/**
	 * Set by the image callback. It stays null while the download is pending or if it fails, and
	 * it is handed to both WeChat shares as is.
	 */
	Bitmap bitmap;
	/**
	 * setContentView must run before initView, or findViewById has no layout to search. The
	 * fetched fields are never saved, so linkDateGet requests them again on every create,
	 * including after a restore.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_popwindows);
		initDialog();
		SetWindow();
		if (savedInstanceState != null) {
			// The Tencent instance is not part of the saved state, so each branch creates it.
			mTencent = Tencent.createInstance(APP_ID, this.getApplicationContext());
			id = savedInstanceState.getString("id");
			type = savedInstanceState.getString("type");
			if(type.equals("1")){}else if(type.equals("2")){
				iscps = savedInstanceState.getString("iscps");
			}
		}else{
			initData();
		}
		initView();
		initEvent();
		linkDateGet();
	}
	/**
	 * Stretches the window to the full display width and leaves the height alone; for example, a
	 * 1080 px wide display gives p.width = 1080 * 1 = 1080.
	 */
	private void SetWindow() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth() * 1; // 宽度设置为屏幕的宽度
		getWindow().setAttributes(p); // 设置生效
	}

	private void initData() {
		mTencent = Tencent.createInstance(APP_ID, this.getApplicationContext());
		Intent intent = getIntent();
		this.id = intent.getStringExtra("id");
		this.type = intent.getStringExtra("type");
		// Only type "2" needs iscps; the empty "1" branch does nothing.
		if(type.equals("1")){}else if(type.equals("2")){
			this.iscps = intent.getStringExtra("iscps");
		}
	}
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	/**
	 * Only the three identifiers are stored, under the same keys that onCreate reads back.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("id", id);
		outState.putString("type", type);
		outState.putString("iscps", iscps);
		super.onSaveInstanceState(outState);
	}
	private void initView() {
        Rlyt_qq=(RelativeLayout)findViewById(R.id.qq);
        Rlyt_qqzone=(RelativeLayout)findViewById(R.id.qqzone);
        Rlyt_weixin=(RelativeLayout)findViewById(R.id.weixin);
        Rlyt_friend=(RelativeLayout)findViewById(R.id.friend);
	}
	private void initEvent() {
		Rlyt_qq.setOnClickListener(this);
		Rlyt_qqzone.setOnClickListener(this);
		Rlyt_weixin.setOnClickListener(this);
		Rlyt_friend.setOnClickListener(this);
	}
	/**
	 * Type "1" uses the theme endpoint, "2" the advert link with iscps, "3" the article endpoint
	 * and "4" the goods endpoint. Any other value queues nothing. The dialog is dismissed as soon
	 * as the request is queued, before any reply arrives.
	 */
	private void linkDateGet() {
		if(type.equals("1")){
			ThemeVolleyGet();
		}else if(type.equals("2")){
			AdvertVolleyGet();
		}else if(type.equals("3")){
			artVolleyGet();
		}else if(type.equals("4")){
			ExchangeVolleyGet();
		}
		thisDialog.dismiss();
	}
	private void ThemeVolleyGet() {
			// id and vid are concatenated into the query without URL encoding.
			String url = "https://api.example/index.php/Theme/getthemeshare?id="+id+"&vid="+vid;
			StringRequest request = new StringRequest(Request.Method.GET,
					url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.i(TAG, "GET请求成功-->" + response);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						// "1001" is the only result that fills the fields. Any other result shows
						// errortext and closes the panel.
						if(jsonObject.getString("result").equals("1001")){
							otherurl = jsonObject.getString("otherurl");
							title = jsonObject.getString("title");
							pic = jsonObject.getString("pic");
							summary = jsonObject.getString("summary");
							// Volley decodes the image to fit within 200 by 200 while keeping the
							// aspect ratio, so an 800x400 picture becomes 200x100. RGB_565 stores
							// 2 bytes per pixel with no alpha. Download errors are ignored, which
							// leaves bitmap unchanged.
							ImageRequest imageRequest = new ImageRequest(
									pic, new Response.Listener<Bitmap>() {
										@Override
										public void onResponse(Bitmap response) {
											bitmap = response;
										}
									}, 200, 200, Bitmap.Config.RGB_565,
									new Response.ErrorListener() {

										@Override
										public void onErrorResponse(
												VolleyError error) {
										}
									});
							// The image goes to the app-wide queue from MyApplication, while the
							// page request uses mRequestQueue.
							MyApplication.getHttpQueues().add(imageRequest);
						}else{
							String errortext =  jsonObject.getString("errortext");
							Toast.makeText(context, errortext, Toast.LENGTH_SHORT).show();
							finish();
						}
					} catch (JSONException e) {
						// A parse failure only logs, and the panel stays open. Fields assigned
						// before the failing key keep their new values; for example, if "pic" is
						// missing, otherurl and title are already set.
						Log.i(TAG, "JSON解析失败" + response);
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					// A network failure shows the error text but does not close the panel.
					Toast.makeText(SharePopwindow.this, volleyError.toString(), Toast.LENGTH_LONG).show();
					Log.i(TAG, "GET请求失败-->" + volleyError.toString());
				}
			});
			// Tagging the request lets RequestQueue.cancelAll("volleyget") cancel it as a group.
			request.setTag("volleyget");;
			mRequestQueue.add(request);
	}
	private void artVolleyGet() {
			String url = "https://api.example/index.php/Theme/getarticleeshare?id="+id+"&vid="+vid;
			StringRequest request = new StringRequest(Request.Method.GET,
					url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.i(TAG, "GET请求成功-->" + response);
					JSONObject jsonObjectdata;
					try {
						jsonObjectdata = new JSONObject(response);
						// The article reply carries the share fields in a nested "data" string,
						// which is parsed as a second object. This happens before the result
						// check, so a reply without "data" goes straight to the catch block.
						String data = jsonObjectdata.getString("data");
						JSONObject jsonObject = new JSONObject(data);
						if(jsonObjectdata.getString("result").equals("1001")){
							otherurl = jsonObject.getString("otherurl");
							title = jsonObject.getString("title");
							pic = jsonObject.getString("pic");
							summary = jsonObject.getString("summary");
							ImageRequest imageRequest = new ImageRequest(
									pic, new Response.Listener<Bitmap>() {
										@Override
										public void onResponse(Bitmap response) {
											bitmap = response;
										}
									}, 200, 200, Bitmap.Config.RGB_565,
									new Response.ErrorListener() {

										@Override
										public void onErrorResponse(
												VolleyError error) {
										}
									});
							MyApplication.getHttpQueues().add(imageRequest);
						}else{
							String errortext =  jsonObject.getString("errortext");
							Toast.makeText(context, errortext, Toast.LENGTH_SHORT).show();
							finish();
						}
					} catch (JSONException e) {
						Log.i(TAG, "JSON解析失败" + response);
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					Toast.makeText(SharePopwindow.this, volleyError.toString(), Toast.LENGTH_LONG).show();
					Log.i(TAG, "GET请求失败-->" + volleyError.toString());
				}
			});
			request.setTag("volleyget");;
			mRequestQueue.add(request);
	}
	private void ExchangeVolleyGet() {
		String url = "https://api.example/index.php/Good/share?id="+id+"&vid="+vid;
		StringRequest request = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i(TAG, "GET请求成功-->" + response);
				JSONObject jsonObject;
				try {
					// The goods reply has no result check. The fields are read from the top level,
					// and a missing key lands in the catch block.
					jsonObject = new JSONObject(response);
						otherurl = jsonObject.getString("otherurl");
						title = jsonObject.getString("title");
						pic = jsonObject.getString("pic");
						summary = jsonObject.getString("summary");
						ImageRequest imageRequest = new ImageRequest(
								pic, new Response.Listener<Bitmap>() {
									@Override
									public void onResponse(Bitmap response) {
										bitmap = response;
									}
								}, 200, 200, Bitmap.Config.RGB_565,
								new Response.ErrorListener() {

									@Override
									public void onErrorResponse(
											VolleyError error) {
									}
								});
						MyApplication.getHttpQueues().add(imageRequest);
				} catch (JSONException e) {
					Log.i(TAG, "JSON解析失败" + response);
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(SharePopwindow.this, volleyError.toString(), Toast.LENGTH_LONG).show();
				Log.i(TAG, "GET请求失败-->" + volleyError.toString());
			}
		});
		request.setTag("volleyget");;
		mRequestQueue.add(request);
	}
	private void AdvertVolleyGet() {
			// The advert endpoint takes the id as advid and iscps as type. String concatenation
			// turns a null iscps into the text "null".
			String url = "https://api.example/index.php/Advert/getsharelink?advid="+id+"&vid="+vid+"&type="+iscps;
			StringRequest request = new StringRequest(Request.Method.GET,
					url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Log.i(TAG, "GET请求成功-->" + response);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						// Same success rule as the theme reply: only "1001" fills the fields.
						if(jsonObject.getString("result").equals("1001")){
							otherurl = jsonObject.getString("otherurl");
							title = jsonObject.getString("title");
							pic = jsonObject.getString("pic");
							summary = jsonObject.getString("summary");
							ImageRequest imageRequest = new ImageRequest(
									pic, new Response.Listener<Bitmap>() {
										@Override
										public void onResponse(Bitmap response) {
											bitmap = response;
										}
									}, 200, 200, Bitmap.Config.RGB_565,
									new Response.ErrorListener() {

										@Override
										public void onErrorResponse(
												VolleyError error) {
										}
									});
							MyApplication.getHttpQueues().add(imageRequest);
						}else{
							String errortext =  jsonObject.getString("errortext");
							Toast.makeText(context, errortext, Toast.LENGTH_SHORT).show();
							finish();
						}
						
						
					} catch (JSONException e) {
						// As in the other fetches, a parse failure only logs and leaves the panel
						// open.
						Log.i(TAG, "JSON解析失败" + response);
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					// The error is shown, and the panel stays open for another try.
					Toast.makeText(SharePopwindow.this, volleyError.toString(), Toast.LENGTH_LONG).show();
					Log.i(TAG, "GET请求失败-->" + volleyError.toString());
				}
			});
			request.setTag("volleyget");
			mRequestQueue.add(request);
	}
    /**
     * The Tencent SDK receives pic as a remote image URL rather than the downloaded bitmap, and
     * BaseUiListener gets the outcome of the share.
     */
    private void shareToQQ () {

        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", otherurl);
        params.putString("imageUrl", pic);
        // The app name sent with the share is a fixed string, not taken from the reply.
        params.putString("appName", "微享圈");
        mTencent.shareToQQ(this, params, new BaseUiListener());
    }
    private static final String SHARE_TO_QZONE_TYPE_IMAGE_TEXT = null;
	/**
	 * Qzone expects image URLs as a list, so pic is wrapped in a one-element list.
	 */
	private void shareToQzone () {
        Bundle params = new Bundle();
        params.putString("req_type",SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString("title", title);
        params.putString("summary", summary);
        params.putString("targetUrl", otherurl);
        ArrayList<String> list = new ArrayList<String>();
        list.add(pic);
        params.putStringArrayList("imageUrl", list);
        mTencent.shareToQzone(this, params, new BaseUiListener());
	}
	/**
	 * An Activity receives only touches that none of its views consumed, so tapping anywhere
	 * outside the share rows closes the panel. Returning true marks the event as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	@Override
	public void onClick(View v) {
		// When ClickFilter reports a fast click, the tap is dropped entirely and nothing is
		// shared.
		if (ClickFilter.isFastClick()) { // 防止连续点击跳转界面
		} else {
		switch (v.getId()) {
			case R.id.qq:
				shareToQQ();
				break;
			case R.id.weixin:
				// The WeChat shares use the downloaded bitmap instead of the pic URL. The weixin
				// row passes 0 and the friend row passes 1, with the other arguments the same.
				wxLoginHelper.share2weixin(0, context, summary, title, otherurl, bitmap);
				break;
			case R.id.qqzone:
				shareToQzone();
				break;
			case R.id.friend:
				wxLoginHelper.share2weixin(1, context, summary, title, otherurl, bitmap);
				break;
				
			// Clicks from any view other than the four rows do nothing.
			default:
				break;
			}
		}
	}
    
    
}
