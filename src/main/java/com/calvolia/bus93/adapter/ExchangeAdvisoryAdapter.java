/*
 * Lists advisory messages with author, content and creation time, plus a reply block whose
 * visibility depends on the row's "status". Status "1" removes the reply block with GONE. Any
 * other status shows the block and fills in the reply time and content. Row views are reused
 * through a holder kept as the plain tag.
 */
package com.calvolia.bus93.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;

import java.util.List;
import java.util.Map;

public class ExchangeAdvisoryAdapter extends BaseListAdapter<Map<String, Object>> {
	private String status;

	public ExchangeAdvisoryAdapter(Context context, List<Map<String, Object>> listItems) {
		super(context, listItems);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.exchange_advisory_list, null);
			holder = new ViewHolder();
			holder.Tv_name = (TextView) convertView.findViewById(R.id.username);
			holder.Tv_content = (TextView) convertView.findViewById(R.id.content);
			holder.Tv_ctime = (TextView) convertView.findViewById(R.id.ctime);
			holder.Tv_returntime = (TextView) convertView.findViewById(R.id.returntime);
			holder.Tv_returncontent = (TextView) convertView.findViewById(R.id.returncontent);
			holder.llyt_return = (LinearLayout) convertView.findViewById(R.id.returns);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// status must be non-null, because equals is called on it; a missing key would throw
		// NullPointerException.
		status = (String) listItems.get(position).get("status");
		holder.Tv_ctime.setText((String) listItems.get(position).get("ctime"));
		holder.Tv_name.setText((String) listItems.get(position).get("username"));
		holder.Tv_content.setText((String) listItems.get(position).get("content"));
		// GONE frees the block's space, so rows without a reply are shorter. Because rows are
		// recycled, both branches set the visibility every time.
		if (status.equals("1")) {
			holder.llyt_return.setVisibility(View.GONE);
		} else {
			holder.llyt_return.setVisibility(View.VISIBLE);
			holder.Tv_returntime.setText((String) listItems.get(position).get("returntime"));
			holder.Tv_returncontent.setText((String) listItems.get(position).get("returncontent"));
		}
		return convertView;
	}

	class ViewHolder {
		private TextView Tv_name, Tv_content, Tv_ctime, Tv_returntime, Tv_returncontent;
		private LinearLayout llyt_return;
	};

}
