/*
 * Fills a collection row from a map: the title and subtitle as text, and the "img" URL loaded into
 * the image view. The row's "aid" is stored under the tag_first key. Views are inflated once per
 * row and reused through a holder kept as the plain tag.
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
public class CollectionCommodityAdapter extends BaseListAdapter<Map<String, Object>> {
	private String pic, aid;

	public CollectionCommodityAdapter(Context context, List<Map<String, Object>> listItems) {
		super(context, listItems);
		// getView calls imageLoader.displayImage with options, so InitImageLoader must run first.
		InitImageLoader();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.collection_list, null);
			holder.Tv_title = (TextView) convertView.findViewById(R.id.title);
			holder.Tv_subTitle = (TextView) convertView.findViewById(R.id.subTitle);
			holder.img_pic = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			// 取出holder
			holder = (ViewHolder) convertView.getTag();
			convertView.setTag(holder);
		}

		pic = (String) listItems.get(position).get("img");
		aid = (String) listItems.get(position).get("aid");
		holder.Tv_title.setText((String) listItems.get(position).get("title"));
		holder.Tv_subTitle.setText((String) listItems.get(position).get("subTitle"));
		imageLoader.displayImage(pic, holder.img_pic, options);//显示图片     
		// Only aid is tagged here; code reading the row by key finds it under tag_first.
		convertView.setTag(R.id.tag_first, aid);
		return convertView;
	}

	class ViewHolder {
		public TextView Tv_title, Tv_subTitle;
		public ImageView img_pic;
	};

}
