/*
 * Told whether the network is available, as one boolean.
 */
package cn.org.bjca.signet.component.core.listener;

public interface NetworkListener {
    void netAvailable(boolean available);
}
