/*
 * Signs a job and delivers a SignDataResult. The job form (1201) needs a job id, an msspID and a
 * local certificate. The two QR forms (1203) take a QR string, one of them with a PIN, and check
 * only that the string is not empty. Failures are reported during construction, and both outcomes
 * clear ComponentState.busy.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.state.ComponentState;
import cn.org.bjca.signet.component.core.util.CertUtils;

/**
 * Signs a job of the user (1201), or the job a QR code names (1203).
 */
public abstract class SignDataCallBack extends SignetBaseCallBack {

    private final Bundle bundle = new Bundle();

    public SignDataCallBack(Context context, String signDataJobId, String msspID) {
        super(context);
        bundle.putInt("REQ_CODE", 1201);
        bundle.putString("MSSP_ID", msspID);
        bundle.putString("SIGN_JOB_ID", signDataJobId);
        if (TextUtils.isEmpty(signDataJobId) || TextUtils.isEmpty(msspID)) {
            paramsExceptionCallBack();
            // Returning prevents a second, no-certificate failure after a parameter error.
            return;
        }
        if (!CertUtils.hasCert(context, msspID)) {
            noCertCallBack();
        }
    }

    /**
     * QR form: the QR string is stored under MSSP_ID and no certificate lookup is made.
     */
    public SignDataCallBack(Context context, String qr) {
        super(context);
        bundle.putInt("REQ_CODE", 1203);
        bundle.putString("MSSP_ID", qr);
        if (TextUtils.isEmpty(qr)) {
            paramsExceptionCallBack();
        }
    }

    /**
     * The parameters are ordered qr, context, pin because (Context, String, String) is already
     * taken by the job form. The pin is stored but not checked, so an empty pin gives no parameter
     * error.
     */
    public SignDataCallBack(String qr, Context context, String pin) {
        super(context);
        bundle.putInt("REQ_CODE", 1203);
        bundle.putString("MSSP_ID", qr);
        bundle.putString("PIN", pin);
        if (TextUtils.isEmpty(qr)) {
            paramsExceptionCallBack();
        }
    }

    public abstract void onSignDataResult(SignDataResult result);

    @Override
    public void onSuccessResult(SignetBaseResult result) {
        ComponentState.busy = false;
        onSignDataResult((SignDataResult) result);
    }

    @Override
    public void onFailureResult(SignetBaseResult result) {
        ComponentState.busy = false;
        // Only the error pair is copied, so cert, job id, items and PIN stay null.
        SignDataResult failure = new SignDataResult();
        failure.setErrCode(result.getErrCode());
        failure.setErrMsg(result.getErrMsg());
        onSignDataResult(failure);
    }

    @Override
    public final Bundle getBundle() {
        return bundle;
    }
}
