/*
 * Shows a purchase-options popup for one product, identified by the "id" extra. The user picks one
 * value per attribute group, sets a quantity and confirms. onCreate sizes the window and wires the
 * views, then sends a GET request whose response fills the attribute list, price, stock and
 * picture. The list adapter reports each choice back through SetAttribute, which builds the "已选："
 * summary in desc. Confirm compares the number of chosen attributes with the group count in item,
 * and only on a match opens ExchangeConfirmActivity with id, num and desc.
 */
package com.calvolia.bus93.exchange;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.adapter.ExchangeSelectWindowsAdapter;
import com.calvolia.bus93.main.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeSelectPopWindowsActivity extends BaseActivity implements
		View.OnClickListener {
	private String TAG = "ExchangePopWindowsActivity";
	private ListView listView;
	private ExchangeSelectWindowsAdapter listViewAdapter;
	private List<Map<String, Object>> listItems;
	/**
	 * The anonymous response listener cannot use this for the activity, so it passes this field to
	 * the adapter instead.
	 */
	private ExchangeSelectPopWindowsActivity context = this;
	private LinearLayout Llyt_pop;
	private TextView Tv_price;
	private TextView Tv_property;
	private TextView Tv_stock;
	private ImageView Img_pic;

	// 数据
	private String attr0 = "";
	/**
	 * attr1 to attr4 are stored with a leading comma and attr0 is not, so joining them in order
	 * gives a comma-separated list.
	 */
	private String attr1 = "";
	private String attr2 = "";
	private String attr3 = "";
	private String attr4 = "";
	private String id;
	private String num;

	/**
	 * item is the number of attribute groups in the last response. i is a scratch counter that the
	 * confirm branch fills and then resets.
	 */
	private int item = 0;
	private int i = 0;

	private TextView Tv_num;
	private ImageButton IBtn_add;
	private ImageButton IBtn_reduce;
	private String number;
	private String stock;
	private int mNumber;
	/**
	 * Stays null until SetAttribute is called, so it may be sent as null when item is 0.
	 */
	private String desc;
	private Button Btn_confirm; 
	private Button Btn_cancel; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_popwindow);
		initDialog();

		// After recreation only the id is restored. The chosen attributes start over.
		if (savedInstanceState != null) {
			id = savedInstanceState.getString("id");

		} else {
			// 获取传值
			initData();
		}
		// listItems must exist before ExchangeVolleyGet, because the response callback appends to
		// it.
		SetWindow();
		initView();
		initEvent();
		listItems = getListItems();
		ExchangeVolleyGet();
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	protected void onSaveInstanceState(Bundle outState) {
		// Only the product id is saved. Quantity and selections are rebuilt from the views or
		// start over.
		outState.putString("id", id);

		super.onSaveInstanceState(outState);
	}

	private void SetWindow() {
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值

		// Sets the popup to the full display width; the 1.0 factor leaves it unscaled.
		p.width = (int) (d.getWidth() * 1.0); // 宽度设置
		getWindow().setAttributes(p);
	}

	private void initData() {
		Intent in = getIntent();

		id = in.getStringExtra("id");
	}

	private List<Map<String, Object>> getListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		return listItems;
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.list);
		Llyt_pop = (LinearLayout) findViewById(R.id.pop);
		Tv_price = (TextView) findViewById(R.id.price);
		Tv_property = (TextView) findViewById(R.id.property);
		Img_pic = (ImageView) findViewById(R.id.pop_pic);

		Tv_num = (TextView) findViewById(R.id.buynum);

		IBtn_add = (ImageButton) findViewById(R.id.icon_jia);
		IBtn_reduce = (ImageButton) findViewById(R.id.icon_jian);

		Tv_stock = (TextView) findViewById(R.id.stock);

		Btn_confirm = (Button) findViewById(R.id.confirm);
		Btn_cancel = (Button) findViewById(R.id.cancel);

	}

	private void initEvent() {
		IBtn_add.setOnClickListener(this);
		IBtn_reduce.setOnClickListener(this);
		Llyt_pop.setOnClickListener(this);
		Btn_confirm.setOnClickListener(this);
		Btn_cancel.setOnClickListener(this);
	}
	

	// 获取商品属性
	private void ExchangeVolleyGet() {
		// id and vid are joined into the query as text, so a null id is sent as "id=null".
		String url = "https://api.shop.example/index.php/Mall/getgoodattributes?id="
				+ id + "&vid=" + vid;
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						Log.i(TAG, "GET请求成功 -> " + response);
						String price;
						String pic;
						String property;
						// Collects each group's value names for logging only. It allows up to 10
						// groups with 10 values each.
						String[][] sx = new String[10][10];

						try {
							JSONObject root = new JSONObject(response);
							// 获取JSON Value
							String isnull = root.getString("isnull");
							// isnull "1" carries the data. Any other value shows the server's
							// error text and closes the popup.
							if (isnull.equals("1")) {

								price = root.getString("price");
								stock = root.getString("stock");
								pic = root.getString("pic");
								property = root.getString("property");
								// 得到数组长度
								JSONArray arr = new JSONArray(property);
								item = arr.length();

								for (int i = 0; i < arr.length(); i++) {

									Map<String, Object> map = new HashMap<String, Object>();
									JSONObject obj = (JSONObject) arr.opt(i);

									String name = obj.getString("name");
									map.put("name", name);

									String shuxings = obj.getString("shuxing");
									map.put("shuxings", shuxings);
									JSONArray shuxing = new JSONArray(shuxings);
									for (int j = 0; j < shuxing.length(); j++) {
										JSONObject obj_shuxing = (JSONObject) shuxing
												.opt(j);
										String sxs = obj_shuxing
												.getString("shuxing");
										sx[i][j] = sxs;
										Log.e(TAG, sx[i][j]);
									}
									listItems.add(map);
									// The adapter is rebuilt and reattached after each group, so
									// the one attached last shows every group.
									listViewAdapter = new ExchangeSelectWindowsAdapter(
											context, listItems);
									listView.setAdapter(listViewAdapter);

								}
								// stock stays as text, and the add button compares the quantity
								// against it as a string.
								Tv_stock.setText("（" + "库存" + stock + "件）");
								Tv_price.setText(price);
								imageLoader.displayImage(pic, Img_pic, options);
							} else {
								String error = root.getString("error");
								ToastTool.showToast(getApplicationContext(),
										error);
								finish();
							}
							// Runs only after a response parsed as JSON. A parse error leaves the
							// dialog showing.
							thisDialog.dismiss();

						} catch (JSONException e) {
							Log.i(TAG, "JSON解析失败 ->" + response);

							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, "GET请求失败 -> " + error.toString());
						// Dismisses the loading dialog so it does not stay up after a network
						// failure.
						thisDialog.dismiss();
					}
				});
		stringRequest.setTag("volleyget");

		mRequestQueue.add(stringRequest);
	}

	public void SetAttribute(String attribute, Integer item) {

		// item is the group index, and indexes above 4 are ignored. For example, ("红",0) then
		// ("XL",1) gives desc "已选：红,XL". Picking again in a group replaces that group's earlier
		// value.
		if (item == 0) {
			attr0 = attribute;
		} else if (item == 1) {
			attr1 = "," + attribute;
		} else if (item == 2) {
			attr2 = "," + attribute;
		} else if (item == 3) {
			attr3 = "," + attribute;
		} else if (item == 4) {
			attr4 = "," + attribute;
		}
		desc = "已选：" + attr0 + attr1 + attr2 + attr3 + attr4;
		Tv_property.setText(desc);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no child view consumes closes the popup; taps on the pop layout itself
		// only show a hint.
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		// Clicks are acted on only when ClickFilter.isFastClick() returns false.
		if (!ClickFilter.isFastClick()) {
		switch (v.getId()) {
		case R.id.icon_jia:

			number = Tv_num.getText().toString();
			mNumber = Integer.parseInt(number);
			// The increment is blocked when the text equals stock. With stock "5", "4" becomes
			// "5", and a further press shows the limit toast.
			if (number.equals(stock)) {
				ToastTool.showToast(getApplicationContext(), "购买数量不得大于库存量");
			} else {
				number = Tv_num.getText().toString();
				mNumber = Integer.parseInt(number);
				mNumber++;
				number = Integer.toString(mNumber);
				Tv_num.setText(number);
			}

			break;
		case R.id.icon_jian:
			number = Tv_num.getText().toString();
			// The quantity never goes below 1, because "1" blocks the decrement.
			if (number.equals("1")) {
				ToastTool.showToast(getApplicationContext(), "购买数量不得小于1");
			} else {
				number = Tv_num.getText().toString();
				mNumber = Integer.parseInt(number);
				mNumber--;
				number = Integer.toString(mNumber);
				Tv_num.setText(number);
			}
			break;
		case R.id.pop:
			ToastTool.showToast(getApplicationContext(), "提示：点击窗口外部关闭窗口！");
			break;
		case R.id.confirm:
			// Counts the attribute slots that differ from the initial "". For example, with 2
			// groups and attr0 and attr1 set, i reaches 2 and matches item.
			if (attr0 != "") {
				i++;
			}
			if (attr1 != "") {
				i++;
			}
			if (attr2 != "") {
				i++;
			}
			if (attr3 != "") {
				i++;
			}
			if (attr4 != "") {
				i++;
			}

			if (i == item) {
				Log.e(TAG, "i=" + i + "item=" + item);
				// Reset in both branches so the next confirm press counts from zero again.
				i = 0;
				Intent intent = new Intent(this, ExchangeConfirmActivity.class);
				num = Tv_num.getText().toString();
				intent.putExtra("id", id);
				intent.putExtra("num", num);
				intent.putExtra("desc", desc);
				startActivity(intent);
			} else {
				Log.e(TAG, "i=" + i + "item=" + item);
				i = 0;
				ToastTool.showToast(getApplicationContext(), "请选择所有属性");
			}
			
			break;
		case R.id.cancel:
			finish();
			break;
		}
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this popup, for example from ExchangeConfirmActivity, closes it at once.
		finish();
	}
}
