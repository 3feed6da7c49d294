/*
 * Lists shipment tracking steps, each row showing processInfo and its time. Rows whose "i" value
 * is "0" are coloured green and all others black. Rows are recycled through a ViewHolder kept as
 * the view's tag.
 */
package com.calvolia.bus93.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;

import java.util.List;
import java.util.Map;

/**
 * 物流信息
 *
 */
public class LogisticsAdapter extends BaseListAdapter<Map<String,Object>>{
    private String status;

    public LogisticsAdapter(Context context, List<Map<String,Object>> listItems){
        super(context, listItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.logistics_list, null);
            holder.Tv_processInfo = (TextView) convertView.findViewById(R.id.processInfo);
            holder.Tv_time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            convertView.setTag(holder);
        }

        // 填入数据
        holder.Tv_processInfo.setText((String) listItems.get(position).get("processInfo"));
        holder.Tv_time.setText((String) listItems.get(position).get("time"));
        status = (String) listItems.get(position).get("i");
        // Every item needs an "i" entry, since equals is called on it; e.g. i="0" gives both texts
        // the colour 0,139,69, and any other value gives black.
        if(status.equals("0")){
            holder.Tv_processInfo.setTextColor(Color.argb(255,0,139,69));
            holder.Tv_time.setTextColor(Color.argb(255,0,139,69));
        }else{
            // Setting black explicitly matters because a recycled row may still carry the green
            // from an earlier "0" item.
            holder.Tv_processInfo.setTextColor(Color.BLACK);
            holder.Tv_time.setTextColor(Color.BLACK);
        }
        return convertView;
    }

    class ViewHolder {
        public TextView Tv_time;
        public TextView Tv_processInfo;
    }

}
