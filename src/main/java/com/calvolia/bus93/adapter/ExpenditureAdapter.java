/*
 * Binds spending records into the income_list layout: goods name, date, weekday and amount as
 * text, and the "pic" URL loaded into the image. The row view then carries four keyed tags, the
 * order id, iscps, lx and type, which can be read back from the view. Views are inflated once per
 * row and reused through a holder kept as the plain tag.
 */
package com.calvolia.bus93.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;

import java.util.List;
import java.util.Map;

//声明适配器
public class ExpenditureAdapter extends BaseListAdapter<Map<String, Object>> {
	/**
	 * Per-row scratch values, overwritten on each bind.
	 */
	private String pic, id,type,lx,iscps;

	public ExpenditureAdapter(Context context, List<Map<String, Object>> listItems) {
		super(context, listItems);
		InitImageLoader();
	}
	public View getView(int position, View convertView, ViewGroup parent) {			
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.income_list, null);			
			holder.Tv_profits = (TextView) convertView.findViewById(R.id.tv_profits);   
			holder.Tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.Tv_riqi = (TextView) convertView.findViewById(R.id.riqi);
			holder.Tv_week = (TextView) convertView.findViewById(R.id.week);

			holder.Img_pic = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		}
		else {
			//取出holder
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The id comes from the "orderid" key, not "id".
		id = (String) listItems.get(position).get("orderid");
		pic = (String) listItems.get(position).get("pic");
		type = (String) listItems.get(position).get("type");
		lx = (String) listItems.get(position).get("lx");
		iscps = (String) listItems.get(position).get("iscps");
		holder.Tv_title.setText((String) listItems.get(position).get("goodname"));//设置名字
		holder.Tv_week.setText((String) listItems.get(position).get("week"));
		holder.Tv_riqi.setText((String) listItems.get(position).get("riqi"));
		holder.Tv_profits.setText((String) listItems.get(position).get("money"));
		imageLoader.displayImage(pic, holder.Img_pic, options);//显示图片  
		Log.e("test", id+type+lx+iscps);
		// Four separate keys, so setting one never disturbs the others or the holder in the plain
		// tag. Each is reset on every bind.
		convertView.setTag(R.id.tag_first, id);
		convertView.setTag(R.id.tag_second, iscps);
		convertView.setTag(R.id.tag_third, lx);
		convertView.setTag(R.id.tag_forth, type);
		return convertView;
	}
	
	class ViewHolder { 
		public ImageView Img_pic;
		public TextView Tv_title,Tv_riqi,Tv_week,Tv_profits;
	};

}
