// Stand-in for the WeChat service: there is no WeChat SDK and no backend path for it here,
// so sign-in, binding and sharing only tell the user that WeChat is not available and return.
package com.dorrobex.A6984896363788.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.calvolia.bus93.Tool.ToastTool;

/**
 * None of the methods keeps state, starts a screen or returns a value. Each one only posts the
 * same toast through the given context.
 */
public class WXLoginHelper {
    /**
     * One message is shared by sign-in, binding and sharing.
     */
    private static final String UNAVAILABLE = "微信服务暂不可用";

    // 微信登录
    public void weixin_login(Context context) {
        ToastTool.showToast(context, UNAVAILABLE);
    }

    // 绑定微信
    public void weixin_auth(Context context) {
        // Binding behaves exactly like sign-in here: one toast and no callback.
        ToastTool.showToast(context, UNAVAILABLE);
    }

    // 分享到微信：0 好友，1 朋友圈
    public void share2weixin(int flag, Context context, String summary, String title, String url, Bitmap bitmap) {
        // Only context is read. The toast is the same whatever the flag, the text or the bitmap.
        ToastTool.showToast(context, UNAVAILABLE);
    }
}
