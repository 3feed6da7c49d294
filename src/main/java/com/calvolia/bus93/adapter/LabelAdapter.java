/*
 * Renders labels as list rows with a count in parentheses and a like or hate icon, and marks as
 * selected the row whose id matches the item's isid. getView recycles row views through a
 * ViewHolder, resets the selection look, then picks one of four type and selection branches. The
 * item id is left on the row as a keyed tag.
 */
package com.calvolia.bus93.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;

import java.util.List;
import java.util.Map;

/**
 * 标签列表适配器
 *
 */
public class LabelAdapter extends BaseListAdapter<Map<String,Object>>{
    protected static final String TAG = "LabelAdapter";

    /**
     * Per-call scratch values taken from the current item; only the last bound row's values remain
     * after getView returns.
     */
    private String id, isid, type;

    public LabelAdapter(Context context, List<Map<String,Object>> listItems){
        super(context, listItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.outreachlabel_list, null);
            holder.Rlyt_label = (RelativeLayout)convertView.findViewById(R.id.rlyt_label);
            holder.Tv_count = (TextView) convertView.findViewById(R.id.count);
            holder.Tv_lable = (TextView) convertView.findViewById(R.id.label);
            holder.Img_type = (ImageView)convertView.findViewById(R.id.type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 获取总数据中的每项数据
        holder.Tv_count.setText("("+(String) listItems.get(position).get("count")+")");
        holder.Tv_lable.setText((String) listItems.get(position).get("label"));
        id = (String) listItems.get(position).get("id");
        isid = (String) listItems.get(position).get("isid");
        type = (String) listItems.get(position).get("type");
        // A recycled row may carry a selected row's look: start from the unselected one.
        holder.Rlyt_label.setBackgroundResource(0);
        holder.Tv_lable.setTextColor(Color.BLACK);
        holder.Tv_count.setTextColor(Color.BLACK);
        // Every item must carry type and isid, since equals is called on them; type "1" picks the
        // like icons, and any other type picks the hate icons.
        if(type.equals("1")){
            // A row is selected when isid equals its own id, e.g. isid "7" and id "7"; it then
            // gets the label_select background, and both texts take the opaque colour 209,75,76.
            if(isid.equals(id)){
                holder.Img_type.setBackgroundResource(R.drawable.icon_like);
                holder.Rlyt_label.setBackgroundResource(R.drawable.label_select);
                holder.Tv_lable.setTextColor(Color.argb(255, 209, 75, 76));
                holder.Tv_count.setTextColor(Color.argb(255, 209, 75, 76));
            }
            else
                holder.Img_type.setBackgroundResource(R.drawable.icon_like_no);
        }else{
            // Each of the four branches sets Img_type, which is why only the background and the
            // text colours need the reset above.
            if(isid.equals(id)){
                holder.Img_type.setBackgroundResource(R.drawable.icon_hate_no);
                holder.Rlyt_label.setBackgroundResource(R.drawable.label_select);
                holder.Tv_lable.setTextColor(Color.argb(255, 209, 75, 76));
                holder.Tv_count.setTextColor(Color.argb(255, 209, 75, 76));
            }
            else
                holder.Img_type.setBackgroundResource(R.drawable.icon_hate);
        }
        convertView.setTag(R.id.tag_first, id);
        return convertView;
    }
    class ViewHolder {
        public TextView Tv_lable;               //标签
        public TextView Tv_count;               //数量
        public ImageView Img_type;				//喜好和不喜好类型
        public RelativeLayout Rlyt_label;       //整体背景
    }
}
