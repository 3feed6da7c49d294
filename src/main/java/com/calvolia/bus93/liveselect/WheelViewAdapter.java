package com.calvolia.bus93.liveselect;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */
public interface WheelViewAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * Gets a wheel item view for last selected item (View for 
     * WheelView closed state, item view for 
     * opened state will be returned by getItem(int, View, ViewGroup) method).
     * @param convertView the old view to reuse if possible. Note: You should check that this view is non-null and of an appropriate type before using. If it is not possible to convert this view to display the correct data, this method can create a new view.
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel item view
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Gets a wheel item view.
     * @param index the item index
     * @param convertView the old view to reuse if possible. Note: You should check that this view is non-null and of an appropriate type before using. If it is not possible to convert this view to display the correct data, this method can create a new view.
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel item view
     */
    View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregister an observer that has previously been registered with this adapter.
     * @param observer the object to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
