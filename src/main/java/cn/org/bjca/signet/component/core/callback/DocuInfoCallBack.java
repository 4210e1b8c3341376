/*
 * Sends the 1701 document information request with a document id and password and delivers a
 * DocuInfoResult. Both values go into the bundle before they are checked. If either is empty, the
 * failure is reported during construction. No certificate lookup is made, since no msspID is
 * taken.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.bean.results.DocuInfoResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.state.ComponentState;

/**
 * Reads a document's information by its id and password (request code 1701).
 */
public abstract class DocuInfoCallBack extends SignetBaseCallBack {

    private final Bundle bundle = new Bundle();

    public DocuInfoCallBack(Context context, String docuID, String docuPwd) {
        super(context);
        bundle.putInt("REQ_CODE", 1701);
        bundle.putString("DOCU_ID", docuID);
        bundle.putString("DOCU_PWD", docuPwd);
        // TextUtils.isEmpty treats null and "" alike, so either one gives the parameter error.
        if (TextUtils.isEmpty(docuID) || TextUtils.isEmpty(docuPwd)) {
            paramsExceptionCallBack();
        }
    }

    public abstract void onGetDocuInfo(DocuInfoResult result);

    @Override
    public void onSuccessResult(SignetBaseResult result) {
        ComponentState.busy = false;
        onGetDocuInfo((DocuInfoResult) result);
    }

    @Override
    public void onFailureResult(SignetBaseResult result) {
        ComponentState.busy = false;
        // Only the error pair is copied; the document fields of the failure stay unset.
        DocuInfoResult failure = new DocuInfoResult();
        failure.setErrCode(result.getErrCode());
        failure.setErrMsg(result.getErrMsg());
        onGetDocuInfo(failure);
    }

    @Override
    public final Bundle getBundle() {
        return bundle;
    }
}
