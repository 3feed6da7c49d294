/*
 * Binds each FeedBack_list_item to a feedback_item row. The icon comes from helpclass, the status
 * text from status, and the title is set from title. It keeps the list reference it is given and
 * reads from it on every count and bind.
 */
package com.calvolia.bus93.feedback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrobex.A6984896363788.R;

import java.util.List;

public class FeedBackListAdapter extends BaseAdapter{
    private LayoutInflater mInflater;
    private List<FeedBack_list_item> mlist;

    public FeedBackListAdapter(List<FeedBack_list_item> list, Context context) {
        this.mlist = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, because the items carry no stable id for the adapter.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.feedback_item, null);
            viewHolder = new ViewHolder();
            viewHolder.feedback_item_img = (ImageView) convertView.findViewById(R.id.feedback_item_img);
            viewHolder.feedback_item_title = (TextView) convertView.findViewById(R.id.feedback_item_title);
            viewHolder.feedback_item_status = (TextView) convertView.findViewById(R.id.feedback_item_status);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        FeedBack_list_item fli = mlist.get(position);
        // Codes 1–5 pick btn_help1 through btn_help5. Any other code sets no image, so a recycled
        // row keeps the icon from whatever it showed before.
        switch (fli.helpclass){
            case 1:
                viewHolder.feedback_item_img.setImageResource(R.drawable.btn_help1);
                break;
            case 2:
                viewHolder.feedback_item_img.setImageResource(R.drawable.btn_help2);
                break;
            case 3:
                viewHolder.feedback_item_img.setImageResource(R.drawable.btn_help3);
                break;
            case 4:
                viewHolder.feedback_item_img.setImageResource(R.drawable.btn_help4);
                break;
            case 5:
                viewHolder.feedback_item_img.setImageResource(R.drawable.btn_help5);
                break;
            default:
                break;
        }
        // Status 1 shows pending, 2 shows awaiting feedback and 3 shows completed. Other values
        // leave the recycled row's earlier text in place.
        switch (fli.status){
            case 1:
                viewHolder.feedback_item_status.setText("待处理");
                break;
            case 2:
                viewHolder.feedback_item_status.setText("待反馈");
                break;
            case 3:
                viewHolder.feedback_item_status.setText("已完成");
                break;
            default:
                break;
        }
        viewHolder.feedback_item_title.setText(fli.title);
        return convertView;
    }
    class ViewHolder{
        private ImageView feedback_item_img;
        private TextView feedback_item_status;
        private TextView feedback_item_title;
    }
}
