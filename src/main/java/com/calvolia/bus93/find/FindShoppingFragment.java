/*
 * A fragment that lists shopping ads for the user's city in a pull-to-refresh list. Pulling down
 * and pulling up both run LocalVolleyGet. The server returns a paging cursor in to, which is sent
 * back on the next load-more. The load flag decides whether a response replaces listItems or is
 * appended to it. Tapping a row opens OutreachActivity with the id and iscps stored on that row's
 * view.
 */
package com.calvolia.bus93.find;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.MyDate;
import com.calvolia.bus93.Tool.ToastTool;
import com.calvolia.bus93.adapter.FindFragmentAdapter;
import com.calvolia.bus93.main.BaseFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindShoppingFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private String TAG = FindShoppingFragment.class.getSimpleName();
	//声明相关控件
	private List<Map<String, Object>> listItems;
	/**
	 * Null until the first successful response, after which load-more updates it in place.
	 */
	private FindFragmentAdapter adapter = null;
	//声明下拉刷新
	private PullToRefreshListView listView_shopping;
	/**
	 * Replaced for each parsed row, so after a response it holds only the last row added.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Paging cursor: "0" asks for the first page, and each non-empty response replaces it with the
	 * server's next value.
	 */
	private String to ="0";
	private String city;
	/**
	 * True while loading more so rows are appended, false on refresh so the list is cleared first.
	 */
	private Boolean load = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//加载布局
		View view = inflater.inflate(R.layout.find_fragment_shopping, null);
		return view;
	}
	
	/**
	 * 当所属活动创建完成时调用
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are looked up through the activity, so this must run once the activity's view
		// hierarchy exists.
		super.onActivityCreated(savedInstanceState);
		//实例化控件
		initView();
		//设置监听器
		initEvent();
		//初始化数据
		initData();
		//Android GET请求
		LocalVolleyGet();
	}
	
	/**
	 * 实例化控件
	 */
	private void initView() {
		listView_shopping = (PullToRefreshListView) getActivity().findViewById(R.id.listView_shopping);
		//设置可以下拉刷新和上拉加载
		listView_shopping.setMode(PullToRefreshBase.Mode.BOTH);
		initRefreshListView(listView_shopping);
	}
	
	/**
	 * 设置监听器
	 */
	private void initEvent() {
		//OnRefreshListener
		listView_shopping.setOnRefreshListener(new MyOnRefreshListener());
		//OnItemClickListener
		listView_shopping.setOnItemClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// The city is read once here, and every later refresh and load-more reuses it.
		city = MyDate.getCity();
		//获取列表
		listItems = getListItems();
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
	 * 下拉刷新，上拉加载更多
	 */
	private  class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// The shown header means a pull-down refresh and the shown footer means a pull-up
			// load-more.
			if (listView_shopping.isHeaderShown()) {
				//刷新
				update();
			} else if (listView_shopping.isFooterShown()) {
				//加载
				loadmore();
			}
		}
	}
	
	private void update() {
		// Resetting the cursor and clearing the flag makes the next response replace the list from
		// page one.
		load = false;
		to = "0";
		LocalVolleyGet();
	}
	
	private void loadmore() {
		// The current cursor is kept, so the request asks for the page after the last one
		// received.
		load = true;
		LocalVolleyGet();
	}
	
	/**
	 * Android GET请求 返回String
	 */
	private void LocalVolleyGet() {
		// 向网络获取购物类广告列表数据
		String city_utf8 = null;
		try {
			city_utf8 = URLEncoder.encode(city, "UTF-8");
			Log.e(TAG, city);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The query carries the encoded city, the paging cursor, a fixed classid and vid.
		String path = "https://api.example/index.php/Advert/getclassadv?city=" + city_utf8 + "&to=" +to +"&classid=4&vid=" + vid;
		StringRequest stringRequest=new StringRequest(StringRequest.Method.GET, path, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				//成功返回之后的response
				Log.i(TAG,"GET请求成功-->" + response);
				// Clearing before parsing means a refresh whose JSON fails to parse leaves the
				// list empty.
				if (!load) {
					listItems.clear();
				}
		        try {
					JSONObject jsonObject = new JSONObject(response);
					String isnull = jsonObject.getString("isadvnull");
					// "2" means no ads came back: the list gets no new rows, and only a load-more
					// shows the end-of-list toast.
					if (isnull.equals("2")) {
						if (load) {
							listView_shopping.onRefreshComplete();
							ToastTool.showToast(context, "没有更多商品广告了");
						}
					} else {
						JSONArray jsonArray = jsonObject.getJSONArray("advdata");
						// The cursor is updated before the rows are read, so a parse error in a
						// row still advances it.
						to = jsonObject.getString("to");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjectSon = (JSONObject) jsonArray.opt(i);//获取某一项
							String id = jsonObjectSon.getString("id");
							String m_show_pic = jsonObjectSon.getString("m_show_pic");
							String price = jsonObjectSon.getString("price");
							String etime = jsonObjectSon.getString("etime");
							String adv_title = jsonObjectSon.getString("adv_title");
							String classname = jsonObjectSon.getString("classname");
							String address = jsonObjectSon.getString("address");
							String iscps = jsonObjectSon.getString("iscps");
							map = new HashMap<String, Object>();
							map.put("id", id);
							map.put("adv_title", adv_title);
							map.put("etime", etime);
							map.put("price", price);
							map.put("address", address);
							map.put("classname", classname);
							map.put("iscps", iscps);
							map.put("m_show_pic", m_show_pic);
							listItems.add(map);
						}
					}
				} catch (JSONException e) {
					Log.i(TAG, "JSON解析失败" +response);
					e.printStackTrace();
				}
		        // A refresh, or a load-more before any adapter exists, builds a new adapter over
		        // the same listItems.
		        if (load && adapter != null) {
		        	// Load-more reuses the adapter that the first refresh created; without one it builds one.
		        	adapter.notifyDataSetChanged();
		        } else {
		        	Log.i(TAG, "onRefreshComplete");
		        	listView_shopping.onRefreshComplete();
		        	adapter = new FindFragmentAdapter(context, listItems);
		            listView_shopping.setAdapter(adapter);
		        }
		        //停止刷新
		        listView_shopping.onRefreshComplete();
			}
		}, new Response.ErrorListener() {
		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	//失败返回的错误信息
				Log.i(TAG,"GET请求失败-->" + error.toString());
				listView_shopping.onRefreshComplete();
		    }				
		});
		//设置Tag标签
		stringRequest.setTag("volleyget");
		//将请求添加到队列中
		mRequestQueue.add(stringRequest);
	}
	
	/**
	 * 设置子项点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's id and iscps are read from view tags rather than from listItems by position.
		String itemID = (String) view.getTag(R.id.tag_first);
		String iscps = (String) view.getTag(R.id.tag_second);
		Intent intent = new Intent(context, OutreachActivity.class);
		intent.putExtra("id", itemID);
		intent.putExtra("iscps", iscps);
		startActivity(intent);
	}
}
