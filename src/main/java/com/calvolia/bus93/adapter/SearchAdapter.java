/*
 * Binds each search result map to a row showing its title. It stores the row's id, iscps and ident
 * on the row view itself under tag_first, tag_second and tag_third, replaced on every bind, so
 * code holding a row can read that row's values.
 */
package com.calvolia.bus93.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;

import java.util.List;
import java.util.Map;

public class SearchAdapter extends BaseListAdapter<Map<String, Object>> {

	public SearchAdapter(Context context, List<Map<String, Object>> listItems) {
		super(context, listItems);
	}

	String id, iscps, ident;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_search, null);
			holder.Tv_title = (TextView) convertView.findViewById(R.id.txtTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.Tv_title.setText((String) listItems.get(position).get("title"));
		id = (String) listItems.get(position).get("id");
		iscps = (String) listItems.get(position).get("iscps");
		ident = (String) listItems.get(position).get("ident");
		// The id, iscps and ident fields are overwritten by every bind; these tags keep each row's
		// own values.
		convertView.setTag(R.id.tag_first, id);
		convertView.setTag(R.id.tag_second, iscps);
		convertView.setTag(R.id.tag_third, ident);
		return convertView;
	}

	class ViewHolder {
		public TextView Tv_title;
	}

}
