/*
 * Four hooks mark the begin and the end, each in a plain form and in a form with a message.
 */
package cn.org.bjca.signet.component.core.listener;

public interface StatusListener {
    void onBegin();
    void onBeginMessage(String message);
    void onEnd();
    void onEndMessage(String message);
}
