// Stand-in for the JPush SDK: no push service exists here and no push ever arrives. init and
// setDebugMode only log, setAlias reports success (code 0) to its callback on the main thread.
// EXTRA_EXTRA is the key under which an opened push would carry its JSON extras.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class JPushInterface {

    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPush";
    private static boolean debug;

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    public static void init(Context context) {
        if (debug) {
            Log.d(TAG, "stand-in: no push service here, no push will arrive");
        }
    }

    public static void setAlias(Context context, final String alias,
            final TagAliasCallback callback) {
        if (debug) {
            Log.d(TAG, "stand-in: alias " + alias);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, null);
            }
        });
    }
}
