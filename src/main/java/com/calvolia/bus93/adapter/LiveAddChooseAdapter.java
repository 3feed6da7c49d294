/*
 * Shows one text per string row, keeping each row's TextView as the view tag for reuse. The
 * string's length alone decides whether the row is styled as a letter title or as a city.
 */
package com.calvolia.bus93.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;

import java.util.List;

/**
 * 城市列表: city names under their initial letters. A one-character row is a letter title.
 */
public class LiveAddChooseAdapter extends BaseListAdapter<String> {

    public LiveAddChooseAdapter(List<String> listItems, Context context) {
        super(context, listItems);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        TextView Tv_item;
        if (view == null) {
            view = mInflater.inflate(R.layout.dw_list_item, null);
            Tv_item = (TextView) view.findViewById(R.id.item_tv);
            view.setTag(Tv_item);
        } else {
            Tv_item = (TextView) view.getTag();
        }
        String item = listItems.get(position);
        Tv_item.setText(item);
        // The background is set on every bind because a recycled view keeps the previous row's
        // colour. A row "B" gets the grey title colour, any longer name gets white, and an empty
        // string also counts as a title.
        if (item.length() > 1) {
            Tv_item.setBackgroundResource(R.color.white);
        } else {
            Tv_item.setBackgroundResource(R.color.gainsboro);
        }
        return view;
    }
}
