/*
 * Binds each map in the list to a row from find_list, with the same view-holder reuse as the other
 * list adapters. It adds a mark image that shows only for rows whose classname is "new". The
 * picture URL is read from the m_show_pic key and loaded through the inherited image loader. The
 * row's id and iscps are stored on the row view under keyed tags for code that handles the row.
 */
package com.calvolia.bus93.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;

import java.util.List;
import java.util.Map;

public class FindFragmentAdapter extends BaseListAdapter<Map<String, Object>> {
    protected static final String TAG = "FindFragmentAdapter";
    /**
     * These hold values for the row being bound only; every getView call overwrites them.
     */
    private String pic;
    private String id;
    private String iscps;
    private String classname;

    public FindFragmentAdapter(Context context, List<Map<String, Object>> listItems) {
        super(context, listItems);
        InitImageLoader();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.find_list, null);
            viewHolder.Tv_adv_title = (TextView) convertView.findViewById(R.id.adv_title);
            viewHolder.Tv_etime = (TextView) convertView.findViewById(R.id.etime);
            viewHolder.Tv_price = (TextView) convertView.findViewById(R.id.price);
            viewHolder.Tv_address = (TextView) convertView.findViewById(R.id.address);
            viewHolder.Img_pic = (ImageView) convertView.findViewById(R.id.m_show_pic);
            viewHolder.Img_mark = (ImageView) convertView.findViewById(R.id.mark);
            viewHolder.Rlty_local = (RelativeLayout) convertView.findViewById(R.id.local);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.Tv_adv_title.setText((String)listItems.get(position).get("adv_title"));
        viewHolder.Tv_etime.setText((String)listItems.get(position).get("etime"));
        viewHolder.Tv_price.setText((String)listItems.get(position).get("price"));
        viewHolder.Tv_address.setText((String)listItems.get(position).get("address"));
        pic = (String)listItems.get(position).get("m_show_pic");
        id = (String)listItems.get(position).get("id");
        iscps = (String)listItems.get(position).get("iscps");
        classname =  (String)listItems.get(position).get("classname");
        // Every row must carry a classname, because equals is called on it directly. Both branches
        // set visibility because a recycled row may still show the mark from its previous item.
        // INVISIBLE, unlike GONE, keeps the mark's space, so the row layout stays the same either
        // way.
        if(classname.equals("new")){
            viewHolder.Img_mark.setVisibility(View.VISIBLE);
        }else {
            viewHolder.Img_mark.setVisibility(View.INVISIBLE);
        }

        imageLoader.displayImage(pic, viewHolder.Img_pic, options);

        // These run for new and recycled rows alike, so the tags always match the position just
        // bound.
        convertView.setTag(R.id.tag_first, id);
        convertView.setTag(R.id.tag_second, iscps);

        return convertView;
    }

    class ViewHolder {
        public TextView Tv_adv_title;
        public TextView Tv_etime;
        public TextView Tv_price;
        public TextView Tv_address;

        public ImageView Img_pic;
        public ImageView Img_mark;
        public RelativeLayout Rlty_local;
    }
}
