/*
 * Shows one recommended advert at a time: once the host activity exists it fetches an advert by
 * id, fills the labels and the image from the reply, and keeps the returned advert id and merchant
 * id. The "change" button repeats that fetch using the kept id. The "preview" button asks the
 * server for the advert's type and opens one of two detail activities. The company row and the
 * share button open other activities with the kept ids. Every request goes through the one Volley
 * queue built in onActivityCreated, and the Volley listeners write the shared id fields.
 */
package com.calvolia.bus93.old;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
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
import com.calvolia.bus93.main.MerchantDetailsActivity;
import com.calvolia.bus93.main.SharePopwindow;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFragment extends Fragment implements OnClickListener {

	private RelativeLayout Rlty_company;

	private TextView Tv_adv_title; // 广告标题

	private TextView Tv_part_num; // 参与人数

	private TextView Tv_price; // 费用

	private TextView Tv_favorite_count; // 点击量

	private TextView Tv_classify; // 类别

	private TextView Tv_companyname;

	private TextView Tv_address; // 地址

	private TextView Tv_etime;

	private Button Btn_change; // 换一个

	private Button Btn_preview; // 预览

	private Button Btn_share; // 分享

	private Context context;

	private ImageLoader imageLoader;

	private RequestQueue mRequestQueue;

	private NetworkImageView Img_pop; // 广告图片

	private String TAG = "RecommendFragment";

	/**
	 * Sent with each advert request and replaced by the id in each reply, so the first request
	 * sends "0" and every later one sends the id of the advert currently on screen.
	 */
	private String id = "0";

	/**
	 * Copy of id taken when preview is pressed; AdvtypeVolleyGet builds both its query and its
	 * extras from this copy, so a "change" reply landing before the type reply does not alter
	 * which advert is opened.
	 */
	private String BtnId; // 点击指定的广告id

	/**
	 * Null until the first successful reply, so a company click before then starts
	 * MerchantDetailsActivity with a null business_id extra.
	 */
	private String business_id; // 商家ID

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.old_find_fragment_recommand, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up through the activity rather than the inflated view, which works
		// because the fragment layout is attached by onActivityCreated; initView must run before
		// initEvent, which sets listeners on the views it finds.
		initView();
		initEvent();
		context = getActivity();
		// The queue must exist before RecommendVolleyGet adds its request to it, and the image
		// loader downloads pictures through the same queue.
		mRequestQueue = Volley.newRequestQueue(context);
		imageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
		RecommendVolleyGet();
	}

	private void initView() {
		Tv_adv_title = (TextView) getActivity().findViewById(R.id.adv_title);
		Tv_part_num = (TextView) getActivity().findViewById(R.id.part_num);
		Tv_price = (TextView) getActivity().findViewById(R.id.price);
		Tv_favorite_count = (TextView) getActivity().findViewById(
				R.id.favorite_count);
		Tv_classify = (TextView) getActivity().findViewById(R.id.classify);
		Tv_companyname = (TextView) getActivity().findViewById(R.id.companyname);
		Tv_address = (TextView) getActivity().findViewById(R.id.address);
		Tv_etime = (TextView) getActivity().findViewById(R.id.etime);
		Btn_change = (Button) getActivity().findViewById(R.id.change);
		Btn_preview = (Button) getActivity().findViewById(R.id.preview);
		Btn_share = (Button) getActivity().findViewById(R.id.share);
		Img_pop = (NetworkImageView) getActivity().findViewById(R.id.pop_pic);
		Rlty_company = (RelativeLayout) getActivity().findViewById(R.id.company);
	}

	private void initEvent() {
		Btn_preview.setOnClickListener(this);
		Btn_share.setOnClickListener(this);
		Btn_change.setOnClickListener(this);
		Rlty_company.setOnClickListener(this);
	}

	/**
	 * 推荐选中 换一个
	 */
	private void RecommendVolleyGet() {
		String url = "https://api.example/index.php/Advert/roundadvdetails?id=" + id;
		StringRequest stringRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i(TAG, "GET请求成功-->" + response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// The advert sits under "data"; getString returns it as text and it is
							// parsed again. A missing key throws JSONException, which is only
							// logged, so the views keep the previous advert. id and business_id
							// are written as they are read, so they may already hold new values
							// when a later key is missing.
							String data = jsonObject.getString("data");
							JSONObject jsonObject_data = new JSONObject(data);
							id = jsonObject_data.getString("id");
							String pop_pic = jsonObject_data.getString("pop_pic");
							// The suffix is appended to the raw value, e.g. a price of "5" is
							// shown as "5G币/点击".
							String price = jsonObject_data.getString("price") + "G币/点击";
							String etime = jsonObject_data.getString("etime");
							String part_num = jsonObject_data.getString("part_num");
							String adv_title = jsonObject_data
									.getString("adv_title");
							String favorite_count = jsonObject_data
									.getString("favorite_count");
							String classify = jsonObject_data.getString("classify");
							String companyname = jsonObject_data
									.getString("companyname");
							business_id = jsonObject_data.getString("business_id");
							String address = jsonObject_data.getString("address");

							Tv_adv_title.setText(adv_title);
							Tv_price.setText(price);
							Tv_classify.setText(classify);
							Tv_part_num.setText(part_num);
							Tv_favorite_count.setText(favorite_count);
							Tv_etime.setText(etime);
							Tv_companyname.setText(companyname);
							Tv_address.setText(address);
							imageLoader = new ImageLoader(mRequestQueue,
									new BitmapCache());
							// The default drawable shows while pop_pic downloads, and the same
							// drawable replaces it if the download fails.
							Img_pop.setDefaultImageResId(R.drawable.default_background);
							Img_pop.setErrorImageResId(R.drawable.default_background);
							Img_pop.setImageUrl(pop_pic, imageLoader);
						} catch (JSONException e) {
							Log.i(TAG, "JSON解析失败" + response);
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, "GET请求失败-->" + error.toString());
					}
				});
		stringRequest.setTag("volleyget");
		mRequestQueue.add(stringRequest);

	}

	@Override
	public void onClick(View v) {
		// Clicks for which ClickFilter.isFastClick returns true are dropped before any case is
		// checked.
		if(!ClickFilter.isFastClick()){
		switch (v.getId()) {
		case R.id.share: // 分享
			Intent intent = new Intent(getActivity(), SharePopwindow.class);
			// The advert id is passed under the key "advid".
			intent.putExtra("advid", id);
			startActivity(intent);
			break;
			
		case R.id.change: // 换一个
			RecommendVolleyGet();
			break;
			
		case R.id.preview: // 预览
			BtnId = id;
			AdvtypeVolleyGet();
			break;
        case R.id.company: //  跳转商家详情
        	Intent intent_company = new Intent(getActivity(), MerchantDetailsActivity.class);
        	intent_company.putExtra("business_id", business_id);
        	startActivity(intent_company);
        	break;
		default:
			break;
		}}
	}

	/**
	 * 推荐 预览
	 */
	private void AdvtypeVolleyGet() {
		String url = "https://api.example/index.php/Advert/getadvtype?id=" + BtnId;
		StringRequest stringRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String json) {
						Log.i(TAG, "get请求成功" + json);
						try {
							JSONObject jsonObject = new JSONObject(json);
							// The type is read from the top level of the reply, with no "data"
							// wrapper. "1" opens AdavertDetailsActivity and "2" opens
							// AdvertProductDetailsActivity, both with BtnId as "id"; any other
							// value does nothing.
							String adv_type = jsonObject.getString("adv_type");
							if (adv_type.equals("1")) {
								Intent intent = new Intent(context,
										AdavertDetailsActivity.class);
								intent.putExtra("id", BtnId);
								context.startActivity(intent);
							} else if (adv_type.equals("2")) {
								Intent intent = new Intent(context,
										AdvertProductDetailsActivity.class);
								intent.putExtra("id", BtnId);
								context.startActivity(intent);
							}
						} catch (JSONException e) {
							Log.i(TAG, "Json解析失败");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, "get请求失败" + error.toString());
					}
				});
		stringRequest.setTag("volleyget");
		mRequestQueue.add(stringRequest);
	}
}
