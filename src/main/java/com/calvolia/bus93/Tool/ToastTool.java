/*
 * Wraps Toast.makeText with the short duration and shows it at once, keeping no reference.
 */
package com.calvolia.bus93.Tool;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast.
 */
public class ToastTool {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
