/*
 * Binds the article maps built by SpecialActivity to rows of old_special_list, reusing row views
 * through a ViewHolder stored as the view's plain tag. Each call fills the texts and the picture.
 * It also stores the article id and ident on the row under tag_first and tag_second, which
 * SpecialActivity.onItemClick reads back.
 */
package com.calvolia.bus93.old;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.adapter.BaseListAdapter;

import java.util.List;
import java.util.Map;

public class SpecialAdapter extends BaseListAdapter<Map<String, Object>> {

	private String thisid;

	private String title;

	private String pic;

	private String readnum;

	private String money;

	private String ident;

	public SpecialAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list);
		// Prepares the inherited image loading before any getView call, since getView passes
		// imageLoader and options to displayImage.
		InitImageLoader();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.old_special_list, null);
			holder.Tv_title = (TextView) convertView.findViewById(R.id.title);
			holder.Tv_thistitle = (TextView) convertView
					.findViewById(R.id.thistitle);
			holder.Tv_readnum = (TextView) convertView.findViewById(R.id.readnum);
			holder.Tv_money = (TextView) convertView.findViewById(R.id.money);
			holder.Img_pic = (ImageView) convertView.findViewById(R.id.pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			convertView.setTag(holder);
		}
		// These fields are overwritten on every call and hold values only for the row being bound.
		thisid = (String) listItems.get(position).get("thisid");
		title = (String) listItems.get(position).get("title");
		pic = (String) listItems.get(position).get("pic");
		readnum = (String) listItems.get(position).get("readnum");
		money = (String) listItems.get(position).get("money");
		ident = (String) listItems.get(position).get("ident");

		holder.Tv_money.setText(money);
		holder.Tv_readnum.setText(readnum);
		holder.Tv_thistitle.setText((String) listItems.get(position).get(
				"thistitle"));
		holder.Tv_title.setText(title);
		imageLoader.displayImage(pic, holder.Img_pic, options);
		// Keyed tags are stored apart from the ViewHolder tag, so both survive on a recycled view;
		// they are set again on every bind, so a reused view always carries its current row's id
		// and ident.
		convertView.setTag(R.id.tag_first, thisid);
		convertView.setTag(R.id.tag_second, ident);
		return convertView;
	}

	class ViewHolder {
		public ImageView Img_pic;
		public TextView Tv_readnum;
		public TextView Tv_money;
		public TextView Tv_title;
		public TextView Tv_thistitle;
	}

}
