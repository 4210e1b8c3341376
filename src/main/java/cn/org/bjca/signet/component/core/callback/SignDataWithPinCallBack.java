/*
 * Signs a user's job with a given PIN (1206) and delivers a SignDataPinResult. Job id, msspID and
 * PIN are all required, followed by a local certificate for msspID. The first failing check is
 * reported through onFailureResult during construction, and the rest are skipped. A successful
 * result must be a SignDataPinResult: a plain SignDataResult would throw ClassCastException at the
 * cast.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.bean.results.SignDataPinResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.state.ComponentState;
import cn.org.bjca.signet.component.core.util.CertUtils;

/**
 * Signs a job of the user with the PIN given (request code 1206).
 */
public abstract class SignDataWithPinCallBack extends SignetBaseCallBack {

    private final Bundle bundle = new Bundle();

    public SignDataWithPinCallBack(Context context, String signDataJobId, String msspID, String pin) {
        super(context);
        bundle.putInt("REQ_CODE", 1206);
        bundle.putString("MSSP_ID", msspID);
        bundle.putString("SIGN_JOB_ID", signDataJobId);
        bundle.putString("PIN", pin);
        // Example: a valid job id and msspID with pin null fail here, before hasCert runs.
        if (TextUtils.isEmpty(signDataJobId) || TextUtils.isEmpty(msspID) || TextUtils.isEmpty(pin)) {
            paramsExceptionCallBack();
            return;
        }
        if (!CertUtils.hasCert(context, msspID)) {
            noCertCallBack();
        }
    }

    public abstract void onSignDataPinResult(SignDataPinResult result);

    @Override
    public void onSuccessResult(SignetBaseResult result) {
        ComponentState.busy = false;
        onSignDataPinResult((SignDataPinResult) result);
    }

    @Override
    public void onFailureResult(SignetBaseResult result) {
        ComponentState.busy = false;
        // The failure is a new SignDataPinResult carrying only the copied code and message.
        SignDataPinResult failure = new SignDataPinResult();
        failure.setErrCode(result.getErrCode());
        failure.setErrMsg(result.getErrMsg());
        onSignDataPinResult(failure);
    }

    @Override
    public final Bundle getBundle() {
        return bundle;
    }
}
