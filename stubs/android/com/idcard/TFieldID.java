// Stand-in for the ID card OCR engine and camera (not part of this plug-in).
package com.idcard;

public enum TFieldID {
    NAME, SEX, FOLK, BIRTHDAY, ADDRESS, NUM, ISSUE, PERIOD
}
