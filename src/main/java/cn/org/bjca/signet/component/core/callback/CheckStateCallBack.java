/*
 * Sends the 1301 key-state check for one user and delivers a UserStateResult. The constructor
 * fills the bundle first and then validates. An empty msspID, or a user without a local
 * certificate, is reported through onFailureResult before the constructor returns. Both outcomes
 * clear ComponentState.busy and end in onCheckKeyStateResult.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.bean.results.UserStateResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.state.ComponentState;
import cn.org.bjca.signet.component.core.util.CertUtils;

/**
 * Asks the server for the state of the user's keys (request code 1301).
 */
public abstract class CheckStateCallBack extends SignetBaseCallBack {

    /**
     * The field initializer runs right after super(), so the bundle exists before the constructor
     * body writes keys into it or reports a failure.
     */
    private final Bundle bundle = new Bundle();

    public CheckStateCallBack(Context context, String msspID) {
        super(context);
        bundle.putInt("REQ_CODE", 1301);
        bundle.putString("MSSP_ID", msspID);
        if (TextUtils.isEmpty(msspID)) {
            paramsExceptionCallBack();
            // Returning skips the certificate lookup, so a bad msspID is reported once, as a
            // parameter error and not also as a missing certificate.
            return;
        }
        if (!CertUtils.hasCert(context, msspID)) {
            noCertCallBack();
        }
    }

    public abstract void onCheckKeyStateResult(UserStateResult result);

    @Override
    public void onSuccessResult(SignetBaseResult result) {
        ComponentState.busy = false;
        onCheckKeyStateResult((UserStateResult) result);
    }

    @Override
    public void onFailureResult(SignetBaseResult result) {
        ComponentState.busy = false;
        // Only code and message are copied, so userStateCode is null on failure.
        UserStateResult failure = new UserStateResult();
        failure.setErrCode(result.getErrCode());
        failure.setErrMsg(result.getErrMsg());
        onCheckKeyStateResult(failure);
    }

    @Override
    public final Bundle getBundle() {
        return bundle;
    }
}
