// Stand-in for the BeeCloud payment SDK: the app's registration. No payment service is reached
// here (see BCPay), so the id and secret are not used.
package cn.beecloud;

public class BeeCloud {

    public static void setAppIdAndSecret(String appId, String appSecret) {
    }
}
