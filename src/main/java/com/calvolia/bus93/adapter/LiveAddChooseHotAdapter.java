/*
 * Shows city names as plain text cells, one String per position, and reuses each cell's
 * ViewHandler when a view is recycled.
 */
package com.calvolia.bus93.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;

import java.util.List;

/**
 * 选择热门城市列表
 *
 */
public class LiveAddChooseHotAdapter extends BaseListAdapter<String>{

    /**
     * Takes the list before the context, the reverse of the superclass constructor's order.
     */
    public LiveAddChooseHotAdapter(List<String> listItems, Context context) {
        super(context, listItems);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHandler viewHandler;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.dw_gridview_item, null);
            viewHandler = new ViewHandler();
            viewHandler.Tv_cityname = (TextView) view.findViewById(R.id.dw_gridview_tv);
            view.setTag(viewHandler);
        } else {
            viewHandler = (ViewHandler) view.getTag();
        }
        viewHandler.Tv_cityname.setText(listItems.get(position));
        return view;
    }

    /**
     * Static, so a holder keeps no reference to the adapter instance.
     */
    static class ViewHandler{
        TextView Tv_cityname;
    }

}
