/*
 * Binds notice items, each a String-keyed map, to rows showing ctime, zhuti and content, and tags
 * each row with the item's id. Row views are recycled through a ViewHolder stored as the view's
 * plain tag.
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
 * 公告列表适配器
 *
 */
public class NewsAdapter extends BaseListAdapter<Map<String,Object>>{

    /**
     * Holds only the last bound row's id; the per-row value is the tag_first tag on that row's
     * view.
     */
    private String id;

    public NewsAdapter(Context context, List<Map<String,Object>> listItems){
        super(context, listItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.notice_list, null);
            holder.Tv_ctime = (TextView) convertView.findViewById(R.id.ctime);
            holder.Tv_zhuti = (TextView) convertView.findViewById(R.id.zhuti);
            holder.Tv_content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 获取总数据中的每项数据
        // 填入数据
        holder.Tv_ctime.setText((String) listItems.get(position).get("ctime"));
        holder.Tv_zhuti.setText((String) listItems.get(position).get("zhuti"));
        holder.Tv_content.setText((String) listItems.get(position).get("content"));

        id = (String) listItems.get(position).get("id");

        // The keyed tag uses its own slot, so it coexists with the holder tag. A recycled row gets
        // this tag rewritten with the new item's id, or with null if the map has no id.
        convertView.setTag(R.id.tag_first, id);
        return convertView;
    }
    class ViewHolder {
        public TextView Tv_ctime;
        public TextView Tv_zhuti;
        public TextView Tv_content;
    }
}
