// Stand-in for the BeeCloud payment SDK. No Alipay or WeChat Pay exists here: every payment
// answers RESULT_CANCEL (the user did not pay), delivered once on the main thread.
// Test hook: BCPay.setNextResult(BCPayResult.RESULT_SUCCESS) makes the next payment, and only
// that one, answer with the given result; later payments answer RESULT_CANCEL again.
package cn.beecloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;

import java.util.Map;
import java.util.UUID;

public class BCPay {

    private static String nextResult;

    /** Test hook: the result the next payment answers with. */
    public static synchronized void setNextResult(String result) {
        nextResult = result;
    }

    /** Returns null: nothing to set up, no error. */
    public static String initWechatPay(Context context, String wechatAppId) {
        return null;
    }

    public static BCPay getInstance(Context context) {
        return new BCPay();
    }

    public void reqAliPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
            Map<String, String> optional, BCCallback callback) {
        answer(callback);
    }

    public void reqWXPaymentAsync(String billTitle, Integer billTotalFee, String billNum,
            Map<String, String> optional, BCCallback callback) {
        answer(callback);
    }

    private static void answer(final BCCallback callback) {
        final BCPayResult result;
        synchronized (BCPay.class) {
            String r = nextResult == null ? BCPayResult.RESULT_CANCEL : nextResult;
            boolean paid = BCPayResult.RESULT_SUCCESS.equals(r);
            result = new BCPayResult(r, paid ? 0 : -1, r,
                    paid ? null : "no payment made here",
                    paid ? UUID.randomUUID().toString() : null);
            nextResult = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(result);
            }
        });
    }
}
