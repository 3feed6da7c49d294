/*
 * Checks whether an app is installed by asking the package manager for its package name. The three
 * public methods differ only in the fixed name they pass to the one shared helper.
 */
package com.calvolia.bus93.Tool;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the QQ, WeChat or Weibo client is installed.
 */
public class AvilibleTool {

    public static boolean isQQClientAvailable(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean isWeiBoAvailable(Context context) {
        return isInstalled(context, "com.sina.weibo");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra package data. Reaching the next line at all means the
            // package is known.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
