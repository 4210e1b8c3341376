/*
 * Sends the 1601 request for a user's enterprise name and seals and delivers an
 * EnterpriseSealBaseInfo. The constructor writes the request code and msspID, then checks msspID
 * and the local certificate. Either failure reaches onGetEnterpriseSealBase before construction
 * ends, with done set so the job is not run. A successful result must be an
 * EnterpriseSealBaseInfo, because it is cast.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealBaseInfo;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.state.ComponentState;
import cn.org.bjca.signet.component.core.util.CertUtils;

/**
 * Lists the enterprise name and seals of the user (request code 1601).
 */
public abstract class EnterpriseSealBaseCallBack extends SignetBaseCallBack {

    private final Bundle bundle = new Bundle();

    public EnterpriseSealBaseCallBack(Context context, String msspID) {
        super(context);
        bundle.putInt("REQ_CODE", 1601);
        bundle.putString("MSSP_ID", msspID);
        if (TextUtils.isEmpty(msspID)) {
            paramsExceptionCallBack();
            // Stops here so an empty msspID never reaches CertUtils.hasCert.
            return;
        }
        if (!CertUtils.hasCert(context, msspID)) {
            noCertCallBack();
        }
    }

    public abstract void onGetEnterpriseSealBase(EnterpriseSealBaseInfo result);

    @Override
    public void onSuccessResult(SignetBaseResult result) {
        ComponentState.busy = false;
        onGetEnterpriseSealBase((EnterpriseSealBaseInfo) result);
    }

    @Override
    public void onFailureResult(SignetBaseResult result) {
        // busy is cleared on every exit, including the synchronous one from the constructor.
        ComponentState.busy = false;
        EnterpriseSealBaseInfo failure = new EnterpriseSealBaseInfo();
        failure.setErrCode(result.getErrCode());
        failure.setErrMsg(result.getErrMsg());
        onGetEnterpriseSealBase(failure);
    }

    @Override
    public final Bundle getBundle() {
        return bundle;
    }
}
