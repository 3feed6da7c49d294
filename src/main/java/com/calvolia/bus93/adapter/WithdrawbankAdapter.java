/*
 * Binds each card map to a row showing its text and an active mark. Views are recycled through a
 * holder kept as the default tag. The card id goes under a separate keyed tag, so both tags can
 * live on the same view.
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
 * 提现银行卡选择列表: the card text, and a mark on the card in use ("active" = "1").
 */
public class WithdrawbankAdapter extends BaseListAdapter<Map<String, Object>> {

    public WithdrawbankAdapter(Context context, List<Map<String, Object>> listItems) {
        super(context, listItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.withdrawcsh_popwindow_list, null);
            holder.bankinfo = (TextView) convertView.findViewById(R.id.bankinfo);
            holder.active = (ImageView) convertView.findViewById(R.id.active);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field and tag is reset on each bind, because a recycled view still holds the
        // previous card's values.
        holder.bankinfo.setText((String) listItems.get(position).get("bankinfo"));
        // Putting the literal first means a missing value hides the mark instead of throwing.
        // INVISIBLE keeps the mark's space, so the row's layout does not shift.
        if ("1".equals(listItems.get(position).get("active"))) {
            holder.active.setVisibility(View.VISIBLE);
        } else {
            holder.active.setVisibility(View.INVISIBLE);
        }
        // The click handler reads the card id back from the row view.
        convertView.setTag(R.id.tag_first, listItems.get(position).get("id"));
        return convertView;
    }

    class ViewHolder {
        public TextView bankinfo;
        public ImageView active;
    }
}
