/*
 * Lets the user pick a city in three ways: a grid of popular cities, a list of cities grouped by
 * letter (both filled once from a bundled JSON resource), or a button showing the city from a
 * single location fix. A side letter bar scrolls the list to the header row for the touched
 * letter. Every way of picking ends the same way: the city goes to MyDate.setCity, a broadcast
 * with action "FindFragment" is sent, and the activity finishes. getjson must run before the
 * adapters are built, because the adapters get the lists it fills.
 */
package com.calvolia.bus93.liveaddress;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.ClickFilter;
import com.calvolia.bus93.Tool.MyDate;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.adapter.LiveAddChooseAdapter;
import com.calvolia.bus93.adapter.LiveAddChooseHotAdapter;
import com.calvolia.bus93.main.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddChooseCityActivity extends BaseActivity implements AMapLocationListener,View.OnClickListener{
	private ListView listview;
	private AddChooseSlideBar mslideBar;
	private TextView float_letter;
	private Button btn_city;
	private GridView gridview;

	private TextView Tv_title;
	private ImageButton IBtn_back;

	LocationManagerProxy mLocationManagerProxy;
	/**
	 * One flat list of one-letter header rows, each followed by that letter's cities, e.g. "A",
	 * A-cities…, "B", …; the one-character length is what tells a header apart from a city in the
	 * list click handler.
	 */
	private List<String> mlist = new ArrayList<String>();
	private List<String> remenlist = new ArrayList<String>();
	/**
	 * These letters set the order of the sections, and each one is looked up as a key in the JSON;
	 * if a key is missing, getJSONArray throws and every later letter is left out of mlist.
	 */
	private String[] cityLetters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "J",
			"K", "L", "M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z",};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_choose);
		Tv_title = (TextView) findViewById(R.id.title);// 从布局中获取控件
		Tv_title.setText("城市选择");
		IBtn_back = (ImageButton) findViewById(R.id.back);
		IBtn_back.setOnClickListener(this);

		// The fix arrives in onLocationChanged(AMapLocation), which is the only place btn_city
		// gets its click listener, so the button does nothing until a fix succeeds.
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);

		// 间隔时间为-1，则只定位一次
		mLocationManagerProxy.requestLocationData(
				"lbs", -1, 15, this);

		listview = (ListView)findViewById(R.id.listview);
		mslideBar = (AddChooseSlideBar)findViewById(R.id.slideBar);
		btn_city = (Button) findViewById(R.id.button_city);
		float_letter = (TextView) findViewById(R.id.float_letter);
		gridview = (GridView) findViewById(R.id.dw_gridview);

		// Fills mlist and remenlist before the adapters below are given those lists.
		getjson();
		mslideBar.setOnTouchLetterChangeListenner(new AddChooseSlideBar.OnTouchLetterChangeListenner() {

			@Override
			public void onTouchLetterChange(MotionEvent event, String s) {
				float_letter.setText(s);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					float_letter.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_MOVE:
					float_letter.setVisibility(View.VISIBLE);
					break;
				default:
					// On release or cancel, the letter bubble stays on screen for 100 ms before it
					// is hidden.
					float_letter.postDelayed(new Runnable() {

						@Override
						public void run() {
							float_letter.setVisibility(View.GONE);
						}
					}, 100);
					break;
				}
				// indexOf returns the first match, which is the letter's header row, because each
				// header is added before its cities.
				int position = mlist.indexOf(s);// 根据该项取得索引
				listview.setSelection(position);
			}
		});

		//--热门
		gridview.setAdapter(new LiveAddChooseHotAdapter(remenlist,getApplicationContext()));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				MyDate.setCity(remenlist.get(position));
				Intent intent = new Intent();
				intent.setAction("FindFragment");
				context.sendBroadcast(intent);
				finish();
			}
		});

		//--城市列表
		listview.setAdapter(new LiveAddChooseAdapter(mlist,getApplicationContext()));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Single-letter header rows fail the length check below, so tapping "B" does
				// nothing; only city names with more than one character are picked.
				String itemstr = mlist.get(position);
				//判断不是标题栏城市
				if(itemstr.length()>1){
					MyDate.setCity(itemstr);
					Intent intent = new Intent();
					intent.setAction("FindFragment");
					context.sendBroadcast(intent);
					finish();
				}
			}
		});
	}

	/**
	 * Reads the whole raw resource into a buffer sized by available() and decodes it as UTF-8. It
	 * collects the "name" of each popular entry, then appends each letter followed by its cities'
	 * names. On an IO or JSON error the trace is printed and the lists keep whatever was added up
	 * to that point.
	 */
	private void getjson(){
		InputStream is = null;
		try {
			is = getResources().openRawResource(com.xidian.xalertdialog.R.raw.allcity);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			String json = new String(buffer, "UTF-8");
			JSONObject jsonObject=new JSONObject(json);
			//---热门
			JSONArray ReMenitemarray= jsonObject.getJSONArray("热门");
			for(int z=0;z<ReMenitemarray.length();z++){
				String name = ReMenitemarray.getJSONObject(z).getString("name");
				remenlist.add(name);
			}
			//--城市
			for(int i = 0; i<cityLetters.length; i++){
				JSONArray itemarray= jsonObject.getJSONArray(cityLetters[i]);
				mlist.add(cityLetters[i]);
				for(int j = 0;j<itemarray.length();j++){
					String name = itemarray.getJSONObject(j).getString("name");
					mlist.add(name);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * These platform LocationListener callbacks are empty; only the AMapLocation overload below
	 * acts.
	 */
	@Override
	public void onLocationChanged(Location arg0) {

	}
	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}
	@Override
	public void onLocationChanged(AMapLocation location) {
		// Only error code 0 counts as success; it shows the city in a toast and on btn_city, and
		// makes the button clickable.
		if(location != null && location.getAMapException().getErrorCode() == 0){
			ToastTool.showToast(getApplicationContext(), "您当前的城市定位为:"+location.getCity());
			btn_city.setText(location.getCity().toString());
			btn_city.setOnClickListener(this);
		}else{
			ToastTool.showToast(getApplicationContext(), "定位失败");
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that ClickFilter reports as too fast are dropped.
		if (ClickFilter.isFastClick()) {
		}else{
			switch (v.getId()){
				case R.id.button_city:
					// The button text is the located city name set in onLocationChanged.
					MyDate.setCity(btn_city.getText().toString());
					Intent intent = new Intent();
					intent.setAction("FindFragment");
					context.sendBroadcast(intent);
					finish();
					break;
				case R.id.back:
					finish();
					break;
			}
		}
	}
}
