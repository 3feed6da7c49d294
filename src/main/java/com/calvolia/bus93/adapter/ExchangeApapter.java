/*
 * Binds timed exchange rows. Each row shows its prices with a 元 suffix, the original price struck
 * through, a zero-padded day/hour/minute/second countdown, and a type icon and label chosen from
 * "lx". The four countdown strings are parsed to ints and written into the text views. They are
 * then handed, with the holder, to the TimerTextView in the seconds slot, which is started with
 * beginRun. The row's "id" is stored as a keyed tag on the row view.
 */
package com.calvolia.bus93.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;
import com.calvolia.bus93.Tool.TimerTextView;

import java.util.List;
import java.util.Map;

public class ExchangeApapter extends BaseListAdapter<Map<String, Object>> {
	/**
	 * Per-row scratch values, overwritten on each bind.
	 */
	private String pic, id, lx,day,hour, minute,second;
	private int days, hours, minutes,seconds;
	

	public ExchangeApapter(Context context, List<Map<String, Object>> listItems) {
		super(context, listItems);
		InitImageLoader();
		//加载图片
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.exchange_list, null);		
			holder.Tv_price = (TextView) convertView.findViewById(R.id.price);   
			holder.Tv_costprice = (TextView) convertView.findViewById(R.id.costprice);   
	
			holder.Tv_day = (TextView) convertView.findViewById(R.id.dayTV);
			holder.Tv_hour = (TextView) convertView.findViewById(R.id.hourTV);
			holder.Tv_minute = (TextView) convertView.findViewById(R.id.minuteTV);
			holder.Tv_second = (TimerTextView) convertView.findViewById(R.id.secondTV);
			
			holder.Tv_status = (TextView) convertView.findViewById(R.id.status);
			holder.Img_pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.Img_lx = (ImageView) convertView.findViewById(R.id.lx);
			convertView.setTag(holder);
		}
		else {
			//取出holder
			holder = (ViewHolder) convertView.getTag();
			convertView.setTag(holder);
		}

		pic = (String) listItems.get(position).get("img");
		id = (String) listItems.get(position).get("id");
		lx = (String) listItems.get(position).get("lx");
		day = (String) listItems.get(position).get("day");
		hour = (String) listItems.get(position).get("hour");
		minute = (String) listItems.get(position).get("minute");
		second = (String) listItems.get(position).get("second");
		holder.Tv_price.setText((String) listItems.get(position).get("price")+"元");
		holder.Tv_costprice.setText((String) listItems.get(position).get("costprice")+"元");

		// Applied on every bind, so the strike-through holds for recycled rows too.
		holder.Tv_costprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //有中划线的加入这段代码
		
		// Integer.valueOf throws NumberFormatException if any of the four strings is null or not a
		// whole number, so every row needs all four keys.
		days = Integer.valueOf(day);
		hours = Integer.valueOf(hour);
		minutes = Integer.valueOf(minute);
		seconds = Integer.valueOf(second);
		// Values below 10 get a leading zero: 5 shows as "05" and 12 as "12".
		if (days<10) {
			holder.Tv_day.setText("0"+days);
		}else {
			holder.Tv_day.setText(days+"");
		}	
		if (hours<10) {
			holder.Tv_hour.setText("0"+hours);
		}else {
			holder.Tv_hour.setText(hours+"");
		} 
		if (minutes<10) {
			holder.Tv_minute.setText("0"+minutes);
		}else {
			holder.Tv_minute.setText(minutes+"");
		} 
		if (seconds<10) {
			holder.Tv_second.setText("0"+seconds);
		}else {
			holder.Tv_second.setText(seconds+"");
		} 
		// The int values widen to long; the array order is days, hours, minutes, seconds.
		long[] times = {days,hours,minutes,seconds};
		holder.Tv_second.setTimes(times,holder);
		holder.Tv_second.beginRun();  
		// lx must be non-null. "1" picks the qianggou icon and the first fixed label; any other
		// value picks shangxian and the second label.
		if (lx.equals("1")) {
			holder.Img_lx.setImageResource(R.drawable.qianggou);
			holder.Tv_status.setText("距本场结束");
		}else {
			holder.Img_lx.setImageResource(R.drawable.shangxian);
			holder.Tv_status.setText("距本场开抢");
		} 
		imageLoader.displayImage(pic, holder.Img_pic, options);//显示图片             
		convertView.setTag(R.id.tag_first, id);		
		return convertView;
	}

	/**
	 * Public, and passed whole to TimerTextView.setTimes together with the times array.
	 */
	public class ViewHolder {
		public ImageView Img_pic,Img_lx;
		public TextView Tv_price,Tv_costprice, Tv_day, Tv_hour, Tv_minute, Tv_status;
		public TimerTextView Tv_second;
	};	

}
