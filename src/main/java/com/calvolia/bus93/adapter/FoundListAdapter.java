/*
 * Binds each map to an image-only row from found_list and reuses recycled rows through a one-field
 * view holder. Only the picture is shown. The row's id and ident are stored on the row view under
 * keyed tags so that code holding the row can read them back.
 */
package com.calvolia.bus93.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrobex.A6984896363788.R;

import java.util.List;
import java.util.Map;

public class FoundListAdapter extends BaseListAdapter <Map<String, Object>>{
    /**
     * These hold values for the row being bound only; every getView call overwrites them.
     */
    private String pic;
    private String id;
    private String ident;
    class ViewHolder {
        private ImageView img;
    }

    public FoundListAdapter(Context context, List<Map<String, Object>> listItems) {
        super(context,listItems);
        InitImageLoader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.found_list, null);
                viewHolder.img = (ImageView) convertView.findViewById(R.id.foundpic);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

        id = (String)listItems.get(position).get("id");
        ident = (String)listItems.get(position).get("ident");
        pic = (String)listItems.get(position).get("pic");

        // This runs for new and recycled rows alike, so a reused row always loads the current
        // position's picture URL.
        imageLoader.displayImage(pic, viewHolder.img, options);
        convertView.setTag(R.id.tag_first, id);
        convertView.setTag(R.id.tag_second, ident);

        return convertView;
        }
    }
