/*
 * Reads the screen width in pixels and converts dp to pixels, both from the display metrics of the
 * given context.
 */
package com.calvolia.bus93.feedback;

import android.content.Context;

/**
 * Screen size and dp conversion.
 */
public class BaseDisplayUtils {

    public static int getScreenWidthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 3dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
