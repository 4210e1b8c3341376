// Stand-in for the ID card OCR engine and camera (not part of this plug-in).
package com.idcard;

public enum TengineID {
    TIDCARD2, TIDLPR, TIDBANK, TIDXSZCARD, TIDJSZCARD, TIDTICKET, TIDSSCCARD, TIDPASSPORT, TIDBIZLIC, TIDEEPHK
}
