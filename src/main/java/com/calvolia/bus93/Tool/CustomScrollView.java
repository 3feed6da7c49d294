/*
 * Behaves exactly like ScrollView. Only the XML-inflation constructor exists, so it is created
 * from a layout.
 */
package com.calvolia.bus93.Tool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of the goods detail screen.
 */
public class CustomScrollView extends ScrollView {

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
