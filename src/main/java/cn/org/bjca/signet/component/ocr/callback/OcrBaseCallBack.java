package cn.org.bjca.signet.component.ocr.callback;

import android.content.Context;

import cn.org.bjca.signet.component.core.callback.SignetBaseCallBack;

import java.util.Map;

/**
 * The ID card screen reports its fields, images, ERR_CODE and ERR_MSG as one map.
 */
public abstract class OcrBaseCallBack extends SignetBaseCallBack {

    public OcrBaseCallBack(Context context) {
        super(context);
    }

    public abstract void onOcrResult(Map<String, String> result);
}
