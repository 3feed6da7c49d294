/*
 * Binds collection rows from maps: it fills the title and subtitle, loads the "img" URL into the
 * row image, and tags the row view with "aid" and "iscps". Row views are reused through a holder
 * stored as the plain tag.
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

//声明适配器
public class CollectionAdavertAdapter extends BaseListAdapter<Map<String, Object>> {
	private String pic, aid, iscps;

	public CollectionAdavertAdapter(Context context, List<Map<String, Object>> listItems) {
		super(context, listItems);
		// getView uses the inherited imageLoader and options, so InitImageLoader runs here before
		// any row is bound.
		InitImageLoader();
		//加载图片
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.collection_list, null);
			holder.Tv_title = (TextView) convertView.findViewById(R.id.title);
			holder.Tv_subTitle = (TextView) convertView.findViewById(R.id.subTitle);
			holder.Img_pic = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			// 取出holder
			holder = (ViewHolder) convertView.getTag();
			convertView.setTag(holder);
		}

		pic = (String) listItems.get(position).get("img");
		aid = (String) listItems.get(position).get("aid");
		iscps = (String) listItems.get(position).get("iscps");
		holder.Tv_title.setText((String) listItems.get(position).get("title"));
		holder.Tv_subTitle.setText((String) listItems.get(position).get("subTitle"));
		imageLoader.displayImage(pic, holder.Img_pic, options);//显示图片     
		// Keyed tags sit apart from the holder tag: tag_first holds aid and tag_second holds
		// iscps.
		convertView.setTag(R.id.tag_first, aid);
		convertView.setTag(R.id.tag_second, iscps);
		return convertView;
	}

	class ViewHolder {
		public ImageView Img_pic;
		public TextView Tv_title, Tv_subTitle;
	};

}
