package cn.org.bjca.signet.component.ocr.util;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.Arrays;

public class ParamValidator {

    /**
     * True when any String field of the object, other than the skipped ones, is null or empty.
     */
    public static boolean hasEmptyField(Object params, String... skipped) throws IllegalAccessException {
        for (Field field : params.getClass().getDeclaredFields()) {
            if (field.getType() == String.class && !Arrays.asList(skipped).contains(field.getName())) {
                field.setAccessible(true);
                if (TextUtils.isEmpty((String) field.get(params))) {
                    return true;
                }
            }
        }
        return false;
    }
}
