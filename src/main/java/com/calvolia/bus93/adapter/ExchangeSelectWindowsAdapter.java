/*
 * Feeds a pop-up list of selectable properties, one row per map. Each row holds a name label and a
 * SingleSelectCheckBoxs built from the row's "shuxings" JSON. Every getView inflates a fresh row,
 * ignores convertView, and builds a new map of options from the JSON. When an option is picked,
 * the listener formats the name and choice and passes them, with the row position, to the
 * activity's SetAttribute.
 */
package com.calvolia.bus93.adapter;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.SingleSelectCheckBoxs;
import com.calvolia.bus93.exchange.ExchangeSelectPopWindowsActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeSelectWindowsAdapter extends BaseAdapter {
	private List<Map<String, Object>> listItems;
	private LayoutInflater listContainer; // 视图容器
	protected static final String TAG = "ExchangeWindowsAdapter";
	TextView property;
	ExchangeSelectPopWindowsActivity context;
	SingleSelectCheckBoxs check;
	/**
	 * Replaced by a new map on each getView, so parsing a later row never writes into an earlier
	 * row's map.
	 */
	private Map<Integer, String> mColorData;

	public ExchangeSelectWindowsAdapter(ExchangeSelectPopWindowsActivity context, List<Map<String, Object>> listItems) {
		this.listContainer = LayoutInflater.from(context);
		this.listItems = listItems;
		this.context = context;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
  
	@SuppressLint("UseSparseArrays")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so convertView is never reused and no views are
		// cached.
		Log.i("method","getView"+position);
		// 自定义视图
		convertView = listContainer.inflate(R.layout.exchange_pop_list, null);
		check = (SingleSelectCheckBoxs) convertView.findViewById(R.id.check);
		check.setOnSelectListener(new OnSSChkClickEvent());	
		property = (TextView) convertView.findViewById(R.id.property);
		  mColorData = new HashMap<Integer, String>();
		String name = (String) listItems.get(position).get("name");
		check.setTag(name);
		property.setText(name);
		// shuxings is a JSON array of objects, each with a "shuxing" string. Element j is stored
		// under key j, so [{"shuxing":"red"},{"shuxing":"blue"}] gives {0:"red", 1:"blue"}.
		String shuxings = (String) listItems.get(position).get("shuxings");
		try {
			JSONArray jsonArray_shuxing = new JSONArray(shuxings);
			for (int j = 0; j < jsonArray_shuxing.length(); j++) {
				 String shuxing = ((JSONObject) jsonArray_shuxing.opt(j))
							.getString("shuxing");
				 mColorData.put(j, shuxing);
			}
		} catch (JSONException e) {
			// On a parse error the map keeps the entries read before it, or stays empty if the
			// array itself is invalid; setData still runs afterwards.
			e.printStackTrace();
		}
		check.setData( mColorData,position,name);
		return convertView;
	}

	/**
	 * 继承自OnSelectListener接口 自定义实现类
	 */
	class OnSSChkClickEvent implements SingleSelectCheckBoxs.OnSelectListener {
		@Override
		public void onSelect(String name, String desc, Integer position) {
			Log.e(TAG, name + desc+position);
			// Pads with a space on each side: name "size" and desc "L" give " size:L ".
			String attribute = " " + name +":"+desc+ " ";
			context.SetAttribute(attribute,position);

			
		}
	}

	


}
