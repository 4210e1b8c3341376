/*
 * A single constant, COORDINATE; the enum has no fields or methods.
 */
package cn.org.bjca.signet.component.core.enums;

public enum RegisterType {
    COORDINATE
}
