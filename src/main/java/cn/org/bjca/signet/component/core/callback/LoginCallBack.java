/*
 * Signs a login job and delivers a LoginResult. The job form needs an msspID and a job id, and
 * checks that the user has a local certificate. The QR form takes one QR string and checks only
 * that it is not empty. A failure found in a constructor is reported before it returns, and both
 * outcomes clear ComponentState.busy.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.bean.results.LoginResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.state.ComponentState;
import cn.org.bjca.signet.component.core.util.CertUtils;

/**
 * Signs a login job of the user (1204), or the login job a QR code names (1205).
 */
public abstract class LoginCallBack extends SignetBaseCallBack {

    private final Bundle bundle = new Bundle();

    public LoginCallBack(Context context, String msspID, String signDataJobId) {
        super(context);
        bundle.putInt("REQ_CODE", 1204);
        bundle.putString("MSSP_ID", msspID);
        bundle.putString("SIGN_JOB_ID", signDataJobId);
        if (TextUtils.isEmpty(msspID) || TextUtils.isEmpty(signDataJobId)) {
            paramsExceptionCallBack();
            // Returning stops the certificate lookup after a parameter error, so only one failure
            // is reported.
            return;
        }
        if (!CertUtils.hasCert(context, msspID)) {
            noCertCallBack();
        }
    }

    public LoginCallBack(Context context, String qr) {
        super(context);
        bundle.putInt("REQ_CODE", 1205);
        // The QR string is stored under the MSSP_ID key. No certificate is looked up, since no
        // msspID is given here.
        bundle.putString("MSSP_ID", qr);
        if (TextUtils.isEmpty(qr)) {
            paramsExceptionCallBack();
        }
    }

    public abstract void onLoginResult(LoginResult result);

    @Override
    public void onSuccessResult(SignetBaseResult result) {
        ComponentState.busy = false;
        onLoginResult((LoginResult) result);
    }

    @Override
    public void onFailureResult(SignetBaseResult result) {
        ComponentState.busy = false;
        // Only the error pair is copied into the fresh LoginResult handed to onLoginResult.
        LoginResult failure = new LoginResult();
        failure.setErrCode(result.getErrCode());
        failure.setErrMsg(result.getErrMsg());
        onLoginResult(failure);
    }

    @Override
    public final Bundle getBundle() {
        return bundle;
    }
}
