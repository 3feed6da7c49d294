/*
 * Shows five rows from a WheelViewAdapter centred on the current item, rebuilding every child view
 * on each change. Positions before the first item or past the last are filled with the adapter's
 * empty views, so the current item stays in the middle slot. Taps on a row and vertical drags,
 * which the view takes over from its children once they pass the touch slop, both go through
 * setCurrentItem, which clamps the index, ignores moves to the same item and then notifies the
 * listeners in registration order.
 */
package com.calvolia.bus93.liveselect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple wheel: shows the items of its adapter around the current one, which is centred and
 * highlighted (selected, full opacity). A vertical drag moves the current item one row per item
 * height, a tap on an item makes it current; both fire the changing listeners.
 */
public class WheelView extends LinearLayout {

    /**
     * Odd, so the current item has two rows above and two below.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final int touchSlop;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Sets the items; the first one becomes current (no listener is fired). */
    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        currentItem = 0;
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        // Clamped to the adapter's range: 12 with 10 items becomes 9, and -3 becomes 0.
        index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
        // An unchanged index returns early, so listeners only hear real changes.
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        showItems();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void showItems() {
        removeAllViews();
        // With currentItem 0 the loop covers -2 to 2, so the two rows above the first item are
        // empty views.
        for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
            if (i < 0 || i >= viewAdapter.getItemsCount()) {
                addView(viewAdapter.getEmptyItem(null, this));
                continue;
            }
            View item = viewAdapter.getItem(i, null, this);
            item.setSelected(i == currentItem);
            item.setAlpha(i == currentItem ? 1f : 0.4f);
            // Copied to a final local so each click handler keeps its own row index.
            final int index = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            addView(item);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        }
        // Moves within the touch slop are left to the children, so a tap still reaches a row's
        // click handler.
        return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - lastY) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && getChildCount() > 0) {
            // Dragging up by one item height shows the next item.
            int height = getChildAt(0).getHeight();
            // Whole rows dragged since lastY: row height 60 and a 130 px drag up give steps 2; a
            // drag down gives negative steps.
            int steps = height > 0 ? (int) ((lastY - event.getY()) / height) : 0;
            if (steps != 0) {
                // lastY moves only by the rows used (120 px in that case), so the 10 px remainder
                // counts toward the next step.
                lastY -= steps * height;
                setCurrentItem(currentItem + steps);
            }
        }
        return true;
    }
}
