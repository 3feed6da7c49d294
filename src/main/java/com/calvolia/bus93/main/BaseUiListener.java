/*
 * Turns each outcome reported by the Tencent share SDK into a short toast, using the application
 * context so the message does not depend on the sharing screen still being open.
 */
package com.calvolia.bus93.main;

import com.calvolia.bus93.Tool.ToastTool;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Tells the user the result of a QQ or Qzone share.
 */
public class BaseUiListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        ToastTool.showToast(MyApplication.getInstance(), "分享成功");
    }

    @Override
    public void onError(UiError e) {
        ToastTool.showToast(MyApplication.getInstance(), "分享失败");
    }

    @Override
    public void onCancel() {
        ToastTool.showToast(MyApplication.getInstance(), "分享已取消");
    }
}
