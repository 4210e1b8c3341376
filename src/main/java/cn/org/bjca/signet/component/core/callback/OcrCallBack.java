/*
 * Starts the 1501 ID card camera read with the chosen OcrOperType. Both onSuccessResult and
 * onFailureResult end in onOcrResult, called with a map that holds only ERR_CODE and ERR_MSG taken
 * from the result. ComponentState.busy is cleared before that call.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.enums.OcrOperType;
import cn.org.bjca.signet.component.core.state.ComponentState;
import cn.org.bjca.signet.component.ocr.callback.OcrBaseCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads an ID card with the camera (request code 1501): REGISTER reads the information side,
 * REGISTER_BACKINFO both sides.
 */
public abstract class OcrCallBack extends OcrBaseCallBack {

    private final Bundle bundle = new Bundle();

    public OcrCallBack(Context context, OcrOperType ocrOperType) {
        super(context);
        bundle.putInt("REQ_CODE", 1501);
        // Nothing is checked here, so a null OcrOperType is stored as is and no failure is
        // reported during construction.
        bundle.putSerializable("OCR_OPER_TYPE", ocrOperType);
    }

    @Override
    public void onSuccessResult(SignetBaseResult result) {
        // A result arriving here still reaches the handler only as the code and message map built
        // below.
        onFailureResult(result);
    }

    @Override
    public void onFailureResult(SignetBaseResult result) {
        ComponentState.busy = false;
        Map<String, String> failure = new HashMap<>();
        failure.put("ERR_CODE", result.getErrCode());
        failure.put("ERR_MSG", result.getErrMsg());
        onOcrResult(failure);
    }

    @Override
    public final Bundle getBundle() {
        return bundle;
    }
}
