package cn.org.bjca.signet.component.ocr.consts;

/**
 * Which side of the ID card is captured: the information side, the emblem (flag) side, or both.
 */
public enum IDCardSide {
    INFO_SIDE, FLAG_SIDE, BOTH_SIDE
}
