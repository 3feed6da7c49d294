/*
 * Shows one exchange item chosen by the id extra: a first GET fills the name, prices, picture and
 * collected state, and a second GET fetches an HTML description that is normalized with Jsoup and
 * loaded into a WebView. The scroll view stays hidden under the inherited dialog until the first
 * request succeeds, and every outcome of that request dismisses the dialog. The collect icon
 * toggles at once and posts the new state, with the shared type field telling the request and its
 * callbacks whether it was an add or a remove. The id is saved in the instance state so a
 * recreated activity asks for the same item.
 */
package com.calvolia.bus93.old;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.exchange.ExchangeSelectPopWindowsActivity;
import com.calvolia.bus93.main.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

// 兑换详情
public class OldExchangeDetailsActivity extends BaseActivity  implements View.OnClickListener{
	private String TAG = "ExchangeDetailsActivity";

	private TextView Tv_title, Tv_shopname, Tv_price, Tv_costprice;
	private ImageButton IBtn_back;
	private Button Btn_confirm;
	private ImageView Img_collection, Img_pic;
	/**
	 * Collected state as shown by the icon; set from the server on load and flipped by each tap.
	 */
	private Boolean is_collection = false;
	/**
	 * Sent in every request.
	 */
	private String id;
	private ScrollView mainView;
	private String webinfo;

	/**
	 * Action for the collect POST: "2" when adding, "1" when removing; both callbacks also read it
	 * to pick the toast or the rollback.
	 */
	private String type = "2";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		setContentView(R.layout.old_exchange_details);
		// On recreation the id comes from the bundle written by onSaveInstanceState instead of the
		// intent.
		if (savedInstanceState != null) {

			// 如果手机内存不足，系统回收资源时用来恢复资源

			id = savedInstanceState.getString("id");

		} else {
			initData();
			// 初始化
		}
		// The dialog and views must exist before the requests start, because the callbacks dismiss
		// the dialog and write into the views; the two requests run independently and may finish
		// in either order.
		initDialog();
		initView();
		initEvent();
		ExchangeDetailsVolleyGet();
		DetailsVolleyGet();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the id is saved; every other field is reloaded from the server.
		outState.putString("id", id);
		super.onSaveInstanceState(outState);
	}

	private void initData() {
		id = getIntent().getStringExtra("id");// 接收父窗体传递过来的商品ID

	}

	private void initView() {
		mainView = (ScrollView) findViewById(R.id.mainView);
		// Kept hidden until the item data arrives, so half-filled views are not shown.
		mainView.setVisibility(View.INVISIBLE);

		Tv_title = (TextView) findViewById(R.id.title);
		Tv_title.setText("兑换商品");

		IBtn_back = (ImageButton) findViewById(R.id.back);

		Img_collection = (ImageView) findViewById(R.id.collection);

		Tv_shopname = (TextView) findViewById(R.id.shopname);

		Img_pic = (ImageView) findViewById(R.id.pop_pic);

		Tv_costprice = (TextView) findViewById(R.id.costprice);
		// 添加删除线
		Tv_costprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线

		Tv_price = (TextView) findViewById(R.id.price);
		
		Btn_confirm = (Button) findViewById(R.id.confirm);

	}

	private void initEvent() {


		// 返回键
		IBtn_back.setOnClickListener(this);

		// 兑换
		Btn_confirm.setOnClickListener(this);

		// 收藏
		Img_collection.setOnClickListener(this);

	}

	private void ExchangeDetailsVolleyGet() {
		String url = "https://api.example/index.php/Mall/getgooddata?id=" + id
				+ "&vid=" + vid;
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 请求成功
						Log.i(TAG, "GET请求成功 -> " + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// getString also returns a nested object as its JSON text, so data is
							// parsed again before its fields are read.
							String data = jsonObject.getString("data");
							JSONObject jsonObject_data = new JSONObject(data);

							// getresult is optional: a missing key only leaves the icon in its
							// not-collected state, and only "2" marks the item collected.
							try {
								if (jsonObject.getString("getresult").equals(
										"2")) {
									// 已收藏该物品
									is_collection = true;
									Img_collection
											.setBackgroundResource(R.drawable.icon_collect);

								}
							} catch (JSONException e) {
								Log.i(TAG, "该物品未收藏");
							}
							String shopname = jsonObject_data
									.getString("shopname");
							String price = jsonObject_data.getString("price");
							String costprice = jsonObject_data
									.getString("costprice");
							String show_pic = jsonObject_data
									.getString("show_pic");

							Tv_shopname.setText(shopname);
							Tv_price.setText(price);
							Tv_costprice.setText(costprice);

							imageLoader.displayImage(show_pic, Img_pic,
									options);
							// The dialog is dismissed on success, on a parse failure and on a
							// network failure alike.
							thisDialog.dismiss();
							mainView.setVisibility(View.VISIBLE);

						} catch (JSONException e) {
							Log.i(TAG, "JSON解析失败 ->" + response);
							e.printStackTrace();
							thisDialog.dismiss();
							ToastTool.showToast(context, "请检查您的网络状况");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// 请求失败
						Log.i(TAG, "GET请求失败 -> " + volleyError.toString());
						thisDialog.dismiss();
						ToastTool.showToast(context, "请检查您的网络状况");

					}
				});
		request.setTag("volleyget");
		mRequestQueue.add(request);
	}

	private void DetailsVolleyGet() {
		String url = "https://api.example/index.php/"
				+ "Mall/getgooddetails?id=" + id;

		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i(TAG, "GET请求成功 -> " + response);

						// The raw body is used as the description HTML; a failed request is only
						// logged and the WebView is not loaded.
						webinfo = response;
						setwebView();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.i(TAG, "GET请求失败 ->" + volleyError.toString());
					}
				});
		request.setTag("volleyget");
		mRequestQueue.add(request);
	}

	private void setwebView() {

		webView = (WebView) findViewById(R.id.webView);
		// 清除字符串中的所有\n和\r
		webinfo = webinfo.replaceAll("\n", "");
		webinfo = webinfo.replaceAll("\r", "");
		Log.d(TAG, webinfo);

		// Keeps only the tags and attributes in the relaxed list, here extended with style and
		// class on every tag, and drops the rest.
		webinfo = Jsoup.clean(webinfo,
				Whitelist.relaxed().addAttributes(":all", "style", "class"));

		// Parsing the cleaned fragment wraps it in a full html and body document, which is what
		// gets loaded.
		Document doc_Dis = Jsoup.parse(webinfo);

		Elements ele_Img = doc_Dis.getElementsByTag("img");
		if (ele_Img.size() != 0) {

			for (Element element : ele_Img) {

				// Replaces any existing style so each image scales to the WebView width.
				element.attr("style", "width:100%");

			}

		}
		webinfo = doc_Dis.toString();
		webView.getSettings().setJavaScriptEnabled(true);

		// With a null base URL the content loads as about:blank, so relative links in it are not
		// resolved against the server.
		webView.loadDataWithBaseURL(null, webinfo, "text/html", "UTF-8", null);
	}

	private void ExchangeCollectionVolleyPost() {
		String url = "https://api.example/index.php/Mall/collectgooddata";

		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i(TAG, "POST请求成功 -> " + response);

						String result = null;
						try {
							JSONObject jsonObject = new JSONObject(response);
							result = jsonObject.getString("result");

							// Result "1001" gets a toast that matches the action sent; any other
							// result shows nothing.
							if (result.equals("1001") && type.equals("2")) {
								ToastTool.showToast(
										getApplicationContext(), "收藏成功");

							} else if (result.equals("1001")
									&& type.equals("1")) {
								ToastTool.showToast(
										getApplicationContext(), "取消收藏");

							}

						} catch (JSONException e) {
							Log.i(TAG, "JSON解析失败 -> ");
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e(TAG, "POST请求失败 -> " + error.getMessage(), error);
						// 收藏/取消没有成功，恢复点击前的收藏标志和图标
						is_collection = type.equals("1");
						Img_collection.setBackgroundResource(is_collection ? R.drawable.icon_collect : R.drawable.icon_dicollect);
						ToastTool.showToast(getApplicationContext(), "请检查您的网络状况");
					}
				}) {

			@Override
			protected Map<String, String> getParams() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("vid", vid);
				map.put("id", id);
				map.put("type", type);
				return map;
			}
		};
		request.setTag("volleyget");
		mRequestQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		// Taps that ClickFilter reports as too fast are ignored entirely.
		if (!ClickFilter.isFastClick()) {

			switch (v.getId()) {

			// 返回键
			case R.id.back:
				finish();
				break;

			// 弹窗
			case R.id.confirm:
				Intent intent_confirm = new Intent(
						OldExchangeDetailsActivity.this,
						ExchangeSelectPopWindowsActivity.class);
				intent_confirm.putExtra("id", id);
				startActivity(intent_confirm);
				break;

			// 收藏
			case R.id.collection:

				// The icon and flag change before the request, giving immediate feedback; the
				// error listener undoes them if the POST fails.
				if (!is_collection) {

					Img_collection
							.setBackgroundResource(R.drawable.icon_collect);
					is_collection = true;
					type = "2";
					ExchangeCollectionVolleyPost();
					break;

				} else if (is_collection) {

					Img_collection
							.setBackgroundResource(R.drawable.icon_dicollect);

					type = "1";
					is_collection = false;
					ExchangeCollectionVolleyPost();

				}

				break;

			default:
				break;
			}
		}
	}

}
