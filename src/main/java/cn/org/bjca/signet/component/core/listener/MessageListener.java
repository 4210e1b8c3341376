/*
 * Receives a message string, or a failure code and message.
 */
package cn.org.bjca.signet.component.core.listener;

public interface MessageListener {
    void onMessage(String message);
    void onFailure(String code,String msg);
}
