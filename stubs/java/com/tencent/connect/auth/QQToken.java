// Stand-in for the Tencent QQ SDK: the openid and access token of the signed-in account.
package com.tencent.connect.auth;

/**
 * Lacks the SDK's appId, which its constructor takes.
 */
public class QQToken {

    private String openId;
    private String accessToken;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** The lifetime is not tracked here: a token stays valid until logout. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }
}
