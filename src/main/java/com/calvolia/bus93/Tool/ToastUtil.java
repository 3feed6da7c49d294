/*
 * Adds nothing of its own; every call goes straight to ToastTool.
 */
package com.calvolia.bus93.Tool;

import android.content.Context;

/**
 * Same as ToastTool.showToast.
 */
public class ToastUtil {

    public static void show(Context context, String msg) {
        ToastTool.showToast(context, msg);
    }
}
