// Stand-in for the Tencent QQ SDK: no QQ app exists here, so login signs in the account that
// the JVM system property "qq.openid" names (onError when it is unset), shares report completion,
// and nothing ever comes back through onActivityResult. Results arrive on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private final QQToken token = new QQToken();

    /** Each instance starts signed out. */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Checks no expiry, where the SDK's check also requires an unexpired token.
     */
    public boolean isSessionValid() {
        return token.getOpenId() != null && token.getAccessToken() != null;
    }

    /**
     * Returns nothing, where the SDK's login returns an int status.
     */
    public void login(Activity activity, String scope, final IUiListener listener) {
        final String openid = System.getProperty("qq.openid");
        if (openid == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(new UiError(-1, "no QQ account is available here",
                            "set the system property qq.openid"));
                }
            });
            return;
        }
        final JSONObject answer = new JSONObject();
        try {
            answer.put("openid", openid);
            answer.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            // A fixed lifetime, and the access token above is a random value made on each login
            // rather than one the QQ service issued.
            answer.put("expires_in", "7776000");
            setOpenId(openid);
            setAccessToken(answer.getString("access_token"), answer.getString("expires_in"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(answer);
            }
        });
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, null);
    }

    /** No other app hands a result back here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
            IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    /**
     * The params are not read, so a share with missing fields still completes, where the SDK
     * reports onError.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        reportShared(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        reportShared(listener);
    }

    private static void reportShared(final IUiListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = new JSONObject();
                try {
                    answer.put("ret", 0);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                listener.onComplete(answer);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
