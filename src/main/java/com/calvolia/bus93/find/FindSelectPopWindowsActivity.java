/*
 * A full-width popup activity where the user picks a product's attribute values and a purchase
 * quantity before confirming the purchase. onCreate takes the item id from saved state or the
 * launching intent, then fetches the item's attributes with a GET request. The response fills the
 * attribute list, price, stock label and picture, and records the attribute count in itemCount.
 * SetAttribute stores a chosen value in one of five slots and rebuilds the summary text. Confirm
 * opens FindConfirmActivity with the id, quantity and summary only when the number of filled slots
 * equals itemCount, and the quantity buttons keep the count between 1 and the stock.
 */
package com.calvolia.bus93.find;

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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.adapter.FindSelectWindowsAdapter;
import com.calvolia.bus93.main.BaseActivity;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindSelectPopWindowsActivity extends BaseActivity implements View.OnClickListener  {
	private String TAG = FindSelectPopWindowsActivity.class.getSimpleName();
	private FindSelectPopWindowsActivity context = this;
	/**
	 * Item id sent in the request and passed on to the confirm screen; onSaveInstanceState keeps
	 * it when the activity is recreated.
	 */
	private String id;
	private String num;
	private String desc;
	private ListView listView;
	private FindSelectWindowsAdapter listViewAdapter;
	private List<Map<String, Object>> listItems;
	private TextView Tv_price;
	private TextView Tv_property;
	private ImageView Img_pic;
	private TextView Tv_num;
	private ImageButton IBtn_add;
	private ImageButton IBtn_reduce;
	private TextView Tv_stock;
	private LinearLayout Llyt_pop;
	private Button Btn_confirm;
	private Button Btn_cancel;
	/**
	 * Stock text from the response; it stays null until a response has been parsed.
	 */
	private String stock;
	private String number;
	private int mNumber;
	/**
	 * Slots attr0 to attr4 hold the chosen value for attribute indices 0 to 4; the empty string
	 * means nothing has been chosen yet.
	 */
	private String attr0 = "";
	private String attr1 = "";
	private String attr2 = "";
	private String attr3 = "";
	private String attr4 = "";
	/**
	 * Number of attributes in the last parsed response; confirm compares it with selectedCount.
	 */
	private int itemCount = 0;
	/**
	 * Recounted on every confirm tap and reset to 0 after the check, so repeated taps never add
	 * up.
	 */
	private int selectedCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById only finds views in the
		// content view.
		setContentView(R.layout.exchange_popwindow);
		//初始化滚轮对话框
		initDialog();
		//设置窗口
		SetWindow();
		//实例化控件
		initView();
		//设置监听器
		initEvent();
		//初始化数据
		if (savedInstanceState != null) {
			// A restored id takes the place of the intent extra, so initData is skipped on
			// recreation.
			id = savedInstanceState.getString("id");
		} else {
			initData();
		}
		//获取列表
		listItems = getListItems();
		//获取商品属性数据
		FindSelectVolleyGet();
	}
	
	/**
	 * 在活动被销毁并在重建之前使用 当横竖屏切换屏幕时，这个方法被自动调用
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 在活动被销毁前使用，当横竖屏切换屏幕时，这个方法被自动调用
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("id", id);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 设置窗口
	 */
	private void SetWindow(){
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
		// The factor 1.0 keeps the full display width, for example 1080 px stays 1080 px.
		p.width = (int) (d.getWidth() * 1.0);
		getWindow().setAttributes(p);
	}
	
	private void initData() {
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
	}
	
	/**
	 * 返回一个数据列表
	 * @return
	 */
	private  List<Map<String, Object>> getListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		return listItems;
	}
	
	/**
	 * 实例化控件
	 */
	private void initView() {
		listView  = (ListView)findViewById(R.id.list);
		Llyt_pop = (LinearLayout) findViewById(R.id.pop);
		Tv_price  = (TextView)findViewById(R.id.price);
		Tv_property = (TextView)findViewById(R.id.property);
		Img_pic = (ImageView)findViewById(R.id.pop_pic);
		Tv_num = (TextView)findViewById(R.id.buynum);
		IBtn_add = (ImageButton)findViewById(R.id.icon_jia);
		IBtn_reduce = (ImageButton)findViewById(R.id.icon_jian);
		Tv_stock = (TextView)findViewById(R.id.stock);
		Btn_confirm = (Button)findViewById(R.id.confirm);
		Btn_cancel = (Button)findViewById(R.id.cancel);
	}
	
	/**
	 * 设置监听器
	 */
	private void initEvent() {
		IBtn_add.setOnClickListener(this);
		IBtn_reduce.setOnClickListener(this);
		Llyt_pop.setOnClickListener(this);
		Btn_confirm.setOnClickListener(this);
		Btn_cancel.setOnClickListener(this);
	}
	
	/**
	 * Android GET请求 返回String
	 */
	private void FindSelectVolleyGet() {
		// id and vid go into the query string as they are, without URL encoding.
		String path="https://api.example/index.php/Advert/getgoodattributes?id="+id+"&vid="+vid;
		StringRequest stringRequest=new StringRequest(StringRequest.Method.GET, path, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				//成功返回之后的response
				Log.i(TAG,"GET请求成功 -> " + response);
				//声明一个10*10的二维数组
		    	int[] dims = {10,10};
		    	// Row i holds the value names of property i: at least 10 properties with 10 values
		    	// each, grown below to what the response holds.
		    	String[][] attr = (String[][])Array.newInstance(String.class, dims);
		        try {
					JSONObject jsonObject = new JSONObject(response);
					//获取价格数据
					String price = jsonObject.getString("price");
					//获取库存
					stock = jsonObject.getString("stock");
					//获取图片
					String pic = jsonObject.getString("pic");
					//获取属性列表
					String property = jsonObject.getString("property");
					JSONArray jsonArray = new JSONArray(property);
					//获取属性个数
					itemCount = jsonArray.length();
					// Rows are reallocated as max(itemCount, 10); for example 3 properties give 10
					// rows and 12 give 12.
					attr = new String[Math.max(itemCount, 10)][10];
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each property becomes one list row holding its name and the raw JSON
						// text of its value list under "shuxings".
						Map<String, Object> map = new HashMap<String, Object>();
						JSONObject jsonObject_property = (JSONObject) jsonArray.opt(i);//获取每个属性列表
						//获取属性名称
						String name = jsonObject_property.getString("name");
						map.put("name", name);
						//属性值列表
						String shuxings = jsonObject_property.getString("shuxing");
						map.put("shuxings", shuxings);
						JSONArray jsonArray_shuxing = new JSONArray(shuxings);
						// The row is sized max(value count, 10), so cells past the last value stay
						// null.
						attr[i] = new String[Math.max(jsonArray_shuxing.length(), 10)];
						for (int j = 0; j < jsonArray_shuxing.length(); j++) {
							JSONObject jsonObject_shuxing = (JSONObject) jsonArray_shuxing.opt(j);//获取每个属性列表
							String shuxing = jsonObject_shuxing.getString("shuxing");
							attr[i][j] = shuxing;
							Log.d(TAG,attr[i][j]);
						}
						listItems.add(map);
						// The adapter is rebuilt and set again on every pass, so after the loop it
						// shows every parsed property.
						listViewAdapter = new FindSelectWindowsAdapter(context,listItems);
						listView.setAdapter(listViewAdapter);
						//测试
						Log.d(TAG, attr[0][0]);
					}
					//设置库存
					Tv_stock.setText("（库存" + stock + "件）");
					//设置价格
					Tv_price.setText(price);
					//设置图片
					imageLoader.displayImage(pic, Img_pic, options);
				} catch (JSONException e) {
					// Fields parsed before the failing key keep their new values; for example
					// stock can be set while the list stays empty.
					Log.i(TAG, "JSON解析失败 ->" + response);
					e.printStackTrace();
				}
		        //关闭滚轮对话框
				thisDialog.dismiss();
			}
		}, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	//失败返回的错误信息
				Log.i(TAG,"GET请求失败 -> " + error.toString());
				// The dialog is dismissed on failure as well as on success, so it never stays open
				// once the request ends.
				thisDialog.dismiss();
		    }				
		});
		//设置Tag标签
		stringRequest.setTag("volleyget");
		//将请求添加到队列中
		mRequestQueue.add(stringRequest);
	}
	
	/**
	 * 根据选择的属性设置根据选择的属性显示的属性
	 * @param attribute 记录第i项属性的值
	 * @param item 记录是第i项属性
	 */
	public void SetAttribute(String attribute,Integer item) {
		// item is unboxed for each comparison; an index outside 0 to 4 stores nothing but still
		// refreshes the summary.
		if (item == 0) {
			attr0 = attribute;
		} else if (item == 1) {
			attr1 = attribute;
		} else if (item == 2) {
			attr2 = attribute;
		} else if (item == 3) {
			attr3 = attribute;
		} else if (item == 4) {
			attr4 = attribute;
		}
		// Values are joined in index order with no separator; for example "Red" in slot 0 and "XL"
		// in slot 1 give "已选：RedXL".
		desc = "已选：" + attr0 + attr1 +attr2 + attr3 + attr4;
		Tv_property.setText(desc);
	}
	
	/**
	 * 触摸事件，点击屏幕空白处退出当前页面
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumes reach this method, so a tap outside the popup
		// content closes it.
		finish();
		return true;
	}
	
	/**
	 * 所有控件的点击事件
	 */
	@Override
	public void onClick(View v) {
		if (!ClickFilter.isFastClick()) {// 判断两次点击的时间间隔
			switch (v.getId()) {
			case R.id.cancel:
				finish();
				break;
			case R.id.confirm:
				// Counts the slots that no longer hold their initial empty value.
				if (attr0 != "") selectedCount += 1;
				if (attr1 != "") selectedCount += 1;
				if (attr2 != "") selectedCount += 1;
				if (attr3 != "") selectedCount += 1;
				if (attr4 != "") selectedCount += 1;
				// Example: with 3 properties and slots 0 to 2 chosen, 3 equals 3 and the confirm
				// screen opens.
				if (selectedCount == itemCount) {
					Log.e(TAG,"i=" + selectedCount + "item=" + itemCount);
					selectedCount = 0;
					Intent intent = new Intent(this, FindConfirmActivity.class);
					// The quantity is passed on as the displayed text.
					num = Tv_num.getText().toString();
					intent.putExtra("id", id);
					intent.putExtra("num", num);
					intent.putExtra("desc", desc);
					startActivity(intent);
				} else {
					Log.e(TAG,"i=" + selectedCount + "item=" + itemCount);
					selectedCount = 0;
					ToastTool.showToast(getApplicationContext(), "请选择所有属性");
				}
				break;
			case R.id.icon_jia:
				number = Tv_num.getText().toString();
				// Example: with count 5 and stock "5" the toast shows; with stock "6" the count
				// becomes 6. parseInt throws on non-numeric text.
				mNumber = Integer.parseInt(number);
				// The upper bound is the stock from the response, compared as a number; with no
				// stock loaded the count cannot grow.
				if (stock == null || mNumber >= Integer.parseInt(stock)) {
					ToastTool.showToast(getApplicationContext(), "购买数量不得大于库存量");
				} else {
					number = Tv_num.getText().toString();
					mNumber = Integer.parseInt(number);
					mNumber += 1;
					number = Integer.toString(mNumber);
					Tv_num.setText(number);
				}
				break;
			case R.id.icon_jian:
				number = Tv_num.getText().toString();
				// The lower bound is checked against the text "1", so the count never drops below
				// 1 through this button.
				if (number.equals("1")) {
					ToastTool.showToast(getApplicationContext(), "购买数量不得小于1");
				} else {
					number = Tv_num.getText().toString();
					mNumber = Integer.parseInt(number);
					mNumber -= 1;
					number = Integer.toString(mNumber);
					Tv_num.setText(number);
				}
				break;
			// Taps on the popup body only show a hint, so they are not treated as outside taps
			// that close the window.
			case R.id.pop:
				ToastTool.showToast(getApplicationContext(), "提示：点击窗口外部关闭窗口！");
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 重新回到当前页面时关闭窗口
	 */
	@Override  
    protected void onRestart() {  
        // Coming back to this activity, for example from FindConfirmActivity, closes the popup
        // instead of showing it again.
        super.onRestart();  
        finish();
	}
}
