/*
 * Sends the 1602 request for one seal image, named by imageID, and delivers an EnterpriseSealImg.
 * Both msspID and imageID are required. If either is empty, a parameter error is given; otherwise
 * a user without a local certificate gets a no-certificate error. Each is reported during
 * construction, and every outcome clears ComponentState.busy before the handler runs.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealImg;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.state.ComponentState;
import cn.org.bjca.signet.component.core.util.CertUtils;

/**
 * Fetches the image of one enterprise seal (request code 1602).
 */
public abstract class EnterpriseSealImgCallBack extends SignetBaseCallBack {

    private final Bundle bundle = new Bundle();

    public EnterpriseSealImgCallBack(Context context, String msspID, String imageID) {
        super(context);
        bundle.putInt("REQ_CODE", 1602);
        bundle.putString("MSSP_ID", msspID);
        bundle.putString("IMAGE_ID", imageID);
        // Example: msspID "u1" with imageID null fails here, and the certificate of "u1" is never
        // looked up.
        if (TextUtils.isEmpty(msspID) || TextUtils.isEmpty(imageID)) {
            paramsExceptionCallBack();
            return;
        }
        if (!CertUtils.hasCert(context, msspID)) {
            noCertCallBack();
        }
    }

    public abstract void onGetEnterpriseSealImgResult(EnterpriseSealImg result);

    @Override
    public void onSuccessResult(SignetBaseResult result) {
        ComponentState.busy = false;
        onGetEnterpriseSealImgResult((EnterpriseSealImg) result);
    }

    @Override
    public void onFailureResult(SignetBaseResult result) {
        ComponentState.busy = false;
        // On failure the handler gets a new EnterpriseSealImg whose image is null.
        EnterpriseSealImg failure = new EnterpriseSealImg();
        failure.setErrCode(result.getErrCode());
        failure.setErrMsg(result.getErrMsg());
        onGetEnterpriseSealImgResult(failure);
    }

    @Override
    public final Bundle getBundle() {
        return bundle;
    }
}
