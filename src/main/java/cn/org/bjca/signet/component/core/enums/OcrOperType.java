/*
 * Two plain constants, REGISTER and REGISTER_BACKINFO, with no fields or methods.
 */
package cn.org.bjca.signet.component.core.enums;

public enum OcrOperType {
    REGISTER, REGISTER_BACKINFO
}
