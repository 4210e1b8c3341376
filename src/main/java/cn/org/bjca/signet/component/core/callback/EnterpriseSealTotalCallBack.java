/*
 * Sends the 1603 request for the enterprise name and every seal with its image, and delivers an
 * EnterpriseSealTotalInfo. Validation runs in the constructor after the bundle is filled. An empty
 * msspID ends with a parameter error; otherwise a missing local certificate ends with a
 * no-certificate error. Both are reported at once through onFailureResult. The failure result
 * carries an empty EnterpriseResultInfo rather than null.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.bean.params.EnterpriseResultInfo;
import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealTotalInfo;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.state.ComponentState;
import cn.org.bjca.signet.component.core.util.CertUtils;

/**
 * Lists the enterprise name and every seal with its image (request code 1603).
 */
public abstract class EnterpriseSealTotalCallBack extends SignetBaseCallBack {

    private final Bundle bundle = new Bundle();

    public EnterpriseSealTotalCallBack(Context context, String msspID) {
        super(context);
        bundle.putInt("REQ_CODE", 1603);
        bundle.putString("MSSP_ID", msspID);
        if (TextUtils.isEmpty(msspID)) {
            paramsExceptionCallBack();
            // The return keeps the two checks exclusive: at most one failure is reported per
            // construction.
            return;
        }
        if (!CertUtils.hasCert(context, msspID)) {
            noCertCallBack();
        }
    }

    public abstract void onEnterpriseSealTotal(EnterpriseSealTotalInfo result);

    @Override
    public void onSuccessResult(SignetBaseResult result) {
        ComponentState.busy = false;
        // The cast requires the success result to be an EnterpriseSealTotalInfo; any other type
        // throws ClassCastException.
        onEnterpriseSealTotal((EnterpriseSealTotalInfo) result);
    }

    @Override
    public void onFailureResult(SignetBaseResult result) {
        ComponentState.busy = false;
        EnterpriseSealTotalInfo failure = new EnterpriseSealTotalInfo();
        failure.setErrCode(result.getErrCode());
        failure.setErrMsg(result.getErrMsg());
        // the result data reads the company details, which a failure has none of
        failure.setEnterPriseResultInfo(new EnterpriseResultInfo());
        onEnterpriseSealTotal(failure);
    }

    @Override
    public final Bundle getBundle() {
        return bundle;
    }
}
