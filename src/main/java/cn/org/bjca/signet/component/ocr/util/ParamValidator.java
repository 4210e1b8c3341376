package cn.org.bjca.signet.component.ocr.util;

import android.text.TextUtils;

import java.lang.reflect.Field;

public class ParamValidator {

    /**
     * True when any String field of the object is null or empty.
     */
    public static boolean hasEmptyField(Object params) throws IllegalAccessException {
        for (Field field : params.getClass().getDeclaredFields()) {
            if (field.getType() == String.class) {
                field.setAccessible(true);
                if (TextUtils.isEmpty((String) field.get(params))) {
                    return true;
                }
            }
        }
        return false;
    }
}
