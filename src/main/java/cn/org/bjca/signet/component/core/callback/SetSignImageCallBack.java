/*
 * Sends the 1401 request to set a user's handwritten signature image and delivers a
 * SignImageResult. The SetSignImgType goes into the bundle unchecked. msspID must be non-empty and
 * have a local certificate, and a failing check is reported through onFailureResult before
 * construction ends. A successful result must be a SignImageResult, because it is cast.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.bean.results.SignImageResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.state.ComponentState;
import cn.org.bjca.signet.component.core.util.CertUtils;
import cn.org.bjca.signet.component.core.enums.SetSignImgType;

/**
 * Sets the user's handwritten signature image (request code 1401).
 */
public abstract class SetSignImageCallBack extends SignetBaseCallBack {

    private final Bundle bundle = new Bundle();

    public SetSignImageCallBack(Context context, String msspID, SetSignImgType signImgType) {
        super(context);
        bundle.putInt("REQ_CODE", 1401);
        bundle.putString("MSSP_ID", msspID);
        bundle.putSerializable("SIGN_IMG_TYPE", signImgType);
        if (TextUtils.isEmpty(msspID)) {
            paramsExceptionCallBack();
            // The certificate check is skipped after a parameter error, so only one failure is
            // reported.
            return;
        }
        if (!CertUtils.hasCert(context, msspID)) {
            noCertCallBack();
        }
    }

    public abstract void onSetSignImageResult(SignImageResult result);

    @Override
    public void onSuccessResult(SignetBaseResult result) {
        ComponentState.busy = false;
        onSetSignImageResult((SignImageResult) result);
    }

    @Override
    public void onFailureResult(SignetBaseResult result) {
        ComponentState.busy = false;
        // On failure signImageSrc is null; only the error pair is set.
        SignImageResult failure = new SignImageResult();
        failure.setErrCode(result.getErrCode());
        failure.setErrMsg(result.getErrMsg());
        onSetSignImageResult(failure);
    }

    @Override
    public final Bundle getBundle() {
        return bundle;
    }
}
