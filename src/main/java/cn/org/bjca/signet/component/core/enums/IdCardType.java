/*
 * Eleven constants, each a two-letter code; the enum adds no fields or methods.
 */
package cn.org.bjca.signet.component.core.enums;

public enum IdCardType {
    SF, HK, HZ, JG, JI, JL, SB, SG, WZ, GA, XJ
}
