// Stand-in for the BeeCloud payment SDK: the outcome of a request (see BCPayResult).
package cn.beecloud.async;

public interface BCResult {
}
