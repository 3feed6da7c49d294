// Stand-in for the Tencent QQ SDK: the app's QQ registration; callers only create and keep it.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

    /**
     * Both arguments are ignored.
     */
    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }
}
