// Stand-in for the ID card OCR engine and camera (not part of this plug-in).
// A run builds one recognised card with it and hands it to CameraActivity.recognize.
package com.turui.engine;

import com.idcard.TFieldID;

import java.io.Serializable;
import java.util.EnumMap;

public class InfoCollection implements Serializable {

    public enum IDCardType {IDNONE, IDFRONT, IDBACK}

    private final IDCardType idCardType;
    private final EnumMap<TFieldID, String> fields = new EnumMap<>(TFieldID.class);
    private int imageProperty = 1;

    public InfoCollection(IDCardType idCardType) {
        this.idCardType = idCardType;
    }

    public InfoCollection setFieldString(TFieldID id, String value) {
        fields.put(id, value);
        return this;
    }

    public String getFieldString(TFieldID id) {
        return fields.get(id);
    }

    public IDCardType getIdCardType() {
        return idCardType;
    }

    public int getImageProperty() {
        return imageProperty;
    }
}
