/*
 * Shows a list of comments. Each row has the "username", a "name" label, a "time" string and a
 * "logo" image loaded from its URL. Rows are reused through a holder tag, and no keyed tags are
 * set on the row view.
 */
package com.calvolia.bus93.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;

import java.util.List;
import java.util.Map;

public class CommentAdapter extends BaseListAdapter<Map<String, Object>> {
	private String pic;
	protected static final String TAG = "CommentAdapter";

	public CommentAdapter(Context context, List<Map<String, Object>> listItems) {
		super(context, listItems);
		// imageLoader and options must be ready before getView runs, so InitImageLoader is called
		// here.
		InitImageLoader();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.comment_list, null);
			holder.Tv_name = (TextView) convertView.findViewById(R.id.name);
			holder.Tv_time = (TextView) convertView.findViewById(R.id.time);
			holder.Tv_label = (TextView) convertView.findViewById(R.id.label);
			holder.Img_pic = (ImageView) convertView.findViewById(R.id.pic);
			convertView.setTag(holder);
		} else {
			// 取出holder
			holder = (ViewHolder) convertView.getTag();
		}

		holder.Tv_name.setText((String) listItems.get(position).get("username"));
		holder.Tv_label.setText((String) listItems.get(position).get("name"));
		holder.Tv_time.setText((String) listItems.get(position).get("time"));
		// pic holds only the last bound row's logo URL; each call overwrites it.
		pic = (String) listItems.get(position).get("logo");
		imageLoader.displayImage(pic, holder.Img_pic, options);//显示图片     
		return convertView;
	}

	class ViewHolder {
		public TextView Tv_name, Tv_time, Tv_label;
		public ImageView Img_pic;
	};
}
