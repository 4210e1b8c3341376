/*
 * Generic listener that gets a typed result, or an error code and message.
 */
package cn.org.bjca.signet.component.core.listener;

public interface ResultListener<T> {
    void onResult(T result);
    void onError(String errCode, String errMsg);
}
