/*
 * Binds each income record, a String-keyed map, to a recycled list row that shows title, week,
 * riqi and profits, plus an image loaded through imageLoader. getView reuses the row's ViewHolder
 * when Android passes back a convertView, so the findViewById lookups run once per row view. It
 * also stores four item values as keyed tags on the returned row, so code holding only the view
 * can read them back.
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

/**
 * 收益列表适配器
 *
 */
public class IncomeAdapter extends BaseListAdapter<Map<String,Object>>{

    /**
     * Overwritten on every getView call, so they hold only the last bound row's values; the
     * per-row copies live in the view's keyed tags.
     */
    private String advtype, pic,  aid, iscps, ident;

    public IncomeAdapter(Context context, List<Map<String,Object>> listItems){
        super(context, listItems);
        InitImageLoader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.income_list, null);
            holder.Tv_profits = (TextView) convertView.findViewById(R.id.tv_profits);
            holder.Tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.Tv_riqi = (TextView)convertView.findViewById(R.id.riqi);
            holder.Tv_week = (TextView)convertView.findViewById(R.id.week);
            //设置图片位置
            holder.Img_pic = (ImageView) convertView.findViewById(R.id.img);
            // setTag(Object) stores the holder, and the keyed setTag calls below use separate
            // slots, so both survive on the same view.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 获取总数据中的每项数据
        pic = (String) listItems.get(position).get("pic");
        aid = (String) listItems.get(position).get("aid");
        advtype = (String) listItems.get(position).get("advtype");
        iscps = (String) listItems.get(position).get("iscps");
        ident = (String) listItems.get(position).get("ident");
        // 填入数据
        holder.Tv_title.setText((String) listItems.get(position).get("title"));
        holder.Tv_week.setText((String) listItems.get(position).get("week"));
        holder.Tv_riqi.setText((String) listItems.get(position).get("riqi"));
        holder.Tv_profits.setText((String) listItems.get(position).get("profits"));
        imageLoader.displayImage(pic, holder.Img_pic, options);
        // Each keyed tag is rewritten on every bind, so a recycled row never reports the values of
        // the item it showed before.
        convertView.setTag(R.id.tag_first, advtype);
        convertView.setTag(R.id.tag_second, aid);
        convertView.setTag(R.id.tag_third, iscps);
        convertView.setTag(R.id.tag_forth, ident);
        return convertView;
    }
    class ViewHolder {
        public TextView Tv_title;
        public TextView Tv_riqi;
        public TextView Tv_week;
        public ImageView Img_pic;
        public TextView Tv_profits;
    }
}
