// Stand-in for the Tencent QQ SDK: reports the profile of the signed-in account, taken from the
// JVM system properties "qq.nickname" (default: the openid), "qq.gender" (default "男") and
// "qq.figureurl" (default ""), on the main thread.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        // Only three keys, with no network request, where the SDK's answer also carries ret, msg
        // and the other figureurl sizes.
        final JSONObject answer = new JSONObject();
        try {
            answer.put("nickname", System.getProperty("qq.nickname", token.getOpenId()));
            answer.put("gender", System.getProperty("qq.gender", "男"));
            answer.put("figureurl_qq_2", System.getProperty("qq.figureurl", ""));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(answer);
            }
        });
    }
}
