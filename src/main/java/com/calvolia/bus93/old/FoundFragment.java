/*
 * Loads a list of image entries from the server and shows them in this ListFragment.
 * onActivityCreated prepares an empty row list and a request queue, then sends one GET whose reply
 * becomes one map per entry, and those maps are handed to FoundListAdapter. The adapter is created
 * only inside the response callback, so the list stays empty until the reply arrives and is never
 * filled if the request fails.
 */
package com.calvolia.bus93.old;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.adapter.FoundListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoundFragment extends ListFragment {

	private String TAG = "FoundFragment";

	//Data
	private RequestQueue mRequestQueue;
	Context context;
	private FoundListAdapter adapter = null;
	private List<Map<String, Object>> listItems;
	Map<String, Object> map = new HashMap<String, Object>();
	//new Data
	private String to = "0";
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.speciallist, container, false);
		return view;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initEvent();
		// listItems must exist before FoundVolleyGet runs, since the callback appends to it, and
		// context must be set before the queue is built from it.
		listItems = getListItems();
		context = getActivity();
		mRequestQueue = Volley.newRequestQueue(context);
		FoundVolleyGet();
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	private void initView() {

	}

	private void initEvent() {

	}

	private void FoundVolleyGet() {
		
		// to is always "0" here, so every call sends the same query.
		String url="https://api.example/index.php/Advert/getfoundlistdata?to="+to;

		StringRequest request = new StringRequest(Request.Method.GET, url,new Response.Listener<String>() {
					public void onResponse(String json) {
						Log.i(TAG, "get请求成功" + json);

						try {
							JSONObject jsonObject = new JSONObject(json);
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectSon = (JSONObject) jsonArray.opt(i);
								String id = jsonObjectSon.getString("id");
								String pic = jsonObjectSon.getString("pic");
								
								// A fresh map for each entry keeps the rows independent; reusing
								// one map would make every row show the last entry.
								map = new HashMap<String, Object>();
								map.put("img", pic);
								map.put("id", id);
								listItems.add(map);

							}
						} catch (JSONException e) {
							Log.i(TAG, "Json解析失败");
							e.printStackTrace();
						}
						// This runs after the catch, so a parse failure partway through still
						// shows the rows added before it: if the third entry lacks "pic", two rows
						// are displayed.
						adapter = new FoundListAdapter(getActivity(), listItems);
						setListAdapter(adapter);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError volleyError) {
						Log.i(TAG, "get请求失败" + volleyError.toString());
					}
				});
		request.setTag("volleyget");
		mRequestQueue.add(request);
	}


	/**
	 * Returns a new, empty list that the response callback appends rows to.
	 */
	private List<Map<String, Object>> getListItems() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("img", null);
		map.put("id", null);
		return listItems;
	}

}
