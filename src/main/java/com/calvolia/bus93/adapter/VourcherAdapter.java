/*
 * Binds each voucher map to a row showing its money, title and time, and marks the voucher as
 * unused or used with an icon and a label chosen by its status.
 */
package com.calvolia.bus93.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;

import java.util.List;
import java.util.Map;

public class VourcherAdapter extends BaseListAdapter<Map<String, Object>> {
	

	public VourcherAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list);
	}
	private String id,code,status;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("method", "getView" + position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.voucher_list, null);
			holder.Tv_money = (TextView) convertView.findViewById(R.id.money);
			holder.Tv_title = (TextView) convertView.findViewById(R.id.title);
			holder.Tv_time = (TextView) convertView.findViewById(R.id.time);
			holder.Img_pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.Tv_status = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			convertView.setTag(holder);
		}
			// id and code are read only so they can be placed as tags on the row view below. There
			// they stay with that row even though the fields are shared and overwritten by every
			// bind.
			id = (String) listItems.get(position).get("id");
			code = (String) listItems.get(position).get("code");
			status = (String) listItems.get(position).get("status");
			holder.Tv_money.setText((String)listItems.get(position).get("money"));
			holder.Tv_title.setText((String) listItems.get(position).get("title"));
			holder.Tv_time.setText((String) listItems.get(position).get("time"));
			// Only status "1" counts as unused; every other value, such as "2", gets the complete
			// icon and the used label. Both branches set the icon and the label, so a recycled row
			// never keeps its old state.
			if (status.equals("1")) {
				holder.Img_pic.setBackgroundResource(R.drawable.we__easyicon);
				holder.Tv_status.setText("未使用");
			}else {
				holder.Img_pic.setBackgroundResource(R.drawable.complete__easyicon);
				holder.Tv_status.setText("已使用");
			}
			convertView.setTag(R.id.tag_first,id);
			convertView.setTag(R.id.tag_second,code);
			return convertView;
	}

	class ViewHolder {
		public TextView Tv_title, Tv_money,Tv_time,Tv_status;
		public ImageView Img_pic;
		public Button	Btn_confirm;	
	}

}
