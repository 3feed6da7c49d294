/*
 * Binds each map in the list to a row with two texts. Row views are recycled through a holder kept
 * as the view tag, so findViewById runs only when a row is first inflated.
 */
package com.calvolia.bus93.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;

import java.util.List;
import java.util.Map;

/**
 * 商品详细参数列表: one row per spec, its name and value.
 */
public class ExchangeParameterAdapter extends BaseListAdapter<Map<String, Object>> {

    public ExchangeParameterAdapter(Context context, List<Map<String, Object>> listItems) {
        super(context, listItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent ignores the layout root's own layout params; the list
            // gives the row default params.
            convertView = mInflater.inflate(R.layout.exchange_details_parameter_list, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.shuxing = (TextView) convertView.findViewById(R.id.shuxing);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both values are cast to String, so each map must hold Strings under "name" and
        // "shuxing"; another type fails the cast.
        holder.name.setText((String) listItems.get(position).get("name"));
        holder.shuxing.setText((String) listItems.get(position).get("shuxing"));
        return convertView;
    }

    class ViewHolder {
        public TextView name, shuxing;
    }
}
