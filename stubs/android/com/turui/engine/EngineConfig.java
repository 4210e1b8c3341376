// Stand-in for the ID card OCR engine and camera (not part of this plug-in).
package com.turui.engine;

import com.idcard.TengineID;

import java.io.Serializable;

public class EngineConfig implements Serializable {

    public enum EngingModeType {SCAN, TAKE}

    public enum TipBitmapType {NONE, IDCARD_PORTRAIT, IDCARD_EMBLEM}

    private final TengineID tengineID;
    private final EngingModeType engingModeType;
    private final TipBitmapType tipBitmapType;

    public EngineConfig(TengineID tengineID, EngingModeType engingModeType, TipBitmapType tipBitmapType) {
        this.tengineID = tengineID;
        this.engingModeType = engingModeType;
        this.tipBitmapType = tipBitmapType;
    }

    public TengineID getTengineID() {
        return tengineID;
    }

    public EngingModeType getEngingModeType() {
        return engingModeType;
    }

    public TipBitmapType getTipBitmapType() {
        return tipBitmapType;
    }

    /** Result code the camera screen answers its caller with. */
    public int getResultCode() {
        return 1;
    }
}
