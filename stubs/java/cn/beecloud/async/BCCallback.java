// Stand-in for the BeeCloud payment SDK: receives the outcome of a payment request.
package cn.beecloud.async;

public interface BCCallback {

    void done(BCResult result);
}
