/*
 * Two constants that turn fingerprint use on or off, without behaviour.
 */
package cn.org.bjca.signet.component.core.enums;

public enum SetFingerOperType {
    ENABLE_FINGER, DISABLE_FINGER
}
