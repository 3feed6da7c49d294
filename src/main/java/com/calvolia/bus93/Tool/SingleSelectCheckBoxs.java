/*
 * Builds a radio-like group from check boxes inflated out of one item layout. setData rebuilds the
 * children from scratch. Each box's click handler first unchecks its siblings and then reports to
 * the listener. setOnSelectListener must have been called before the first click, because the
 * handler calls the listener directly.
 */
package com.calvolia.bus93.Tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.dorrobex.A6984896363788.R;

import java.util.Map;

/**
 * One check box per value of an attribute row; only one can be checked, and each pick is
 * reported with the row name, the chosen value and the row position.
 */
public class SingleSelectCheckBoxs extends LinearLayout {
    private OnSelectListener onSelectListener;

    public SingleSelectCheckBoxs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * values holds keys 0..n-1 in display order.
     */
    public void setData(Map<Integer, String> values, final int position, final String name) {
        // Clears the previous boxes, so calling setData again replaces the boxes rather than
        // appending to them.
        removeAllViews();
        // Values are looked up by integer keys 0..size-1, so keys outside that range are never
        // shown.
        for (int i = 0; i < values.size(); i++) {
            final String desc = values.get(i);
            // Inflating with attachToRoot false returns the CheckBox itself, so the cast holds,
            // and it still gets layout params from this parent. addView attaches it below.
            CheckBox chk = (CheckBox) LayoutInflater.from(getContext()).inflate(R.layout.item_single_select, this, false);
            chk.setText(desc);
            chk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each child is compared to the clicked view by identity. So exactly the
                    // clicked box ends up checked, even when the click had just toggled it off.
                    for (int j = 0; j < getChildCount(); j++) {
                        ((CheckBox) getChildAt(j)).setChecked(getChildAt(j) == v);
                    }
                    // desc, name and position are captured per box when setData runs. The report
                    // therefore reflects the data the box was built from.
                    onSelectListener.onSelect(name, desc, position);
                }
            });
            addView(chk);
        }
    }

    public interface OnSelectListener {
        void onSelect(String name, String desc, Integer position);
    }
}
