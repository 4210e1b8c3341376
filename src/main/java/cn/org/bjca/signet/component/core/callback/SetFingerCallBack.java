/*
 * Turns fingerprint unlock on or off for a user and delivers a plain SignetBaseResult. The
 * operation picks the request code. msspID is then checked for emptiness and for a local
 * certificate, and a failing check is reported during construction. Both outcomes clear
 * ComponentState.busy.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.state.ComponentState;
import cn.org.bjca.signet.component.core.util.CertUtils;
import cn.org.bjca.signet.component.core.enums.SetFingerOperType;

/**
 * Turns fingerprint unlock of the PIN on (1302) or off (1303).
 */
public abstract class SetFingerCallBack extends SignetBaseCallBack {

    private final Bundle bundle = new Bundle();

    public SetFingerCallBack(Context context, String msspID, SetFingerOperType operType) {
        super(context);
        // Only DISABLE_FINGER gives 1303. Every other value, null included, gives 1302, so a null
        // operType asks to enable.
        bundle.putInt("REQ_CODE", operType == SetFingerOperType.DISABLE_FINGER ? 1303 : 1302);
        bundle.putString("MSSP_ID", msspID);
        if (TextUtils.isEmpty(msspID)) {
            paramsExceptionCallBack();
            // Returning skips the certificate lookup after a parameter error.
            return;
        }
        if (!CertUtils.hasCert(context, msspID)) {
            noCertCallBack();
        }
    }

    public abstract void onSetFingerResult(SignetBaseResult result);

    @Override
    public void onSuccessResult(SignetBaseResult result) {
        ComponentState.busy = false;
        onSetFingerResult((SignetBaseResult) result);
    }

    @Override
    public void onFailureResult(SignetBaseResult result) {
        ComponentState.busy = false;
        // The handler gets a fresh SignetBaseResult holding the copied pair, not the object passed
        // in.
        SignetBaseResult failure = new SignetBaseResult();
        failure.setErrCode(result.getErrCode());
        failure.setErrMsg(result.getErrMsg());
        onSetFingerResult(failure);
    }

    @Override
    public final Bundle getBundle() {
        return bundle;
    }
}
