package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.state.ComponentState;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;

public abstract class SignDataBindOrgIdCallBack extends SignetBaseCallBack {

    private final String msspID;
    private final String pin;

    private final String orgId;
    private final int requestCode;

    /**
     * Only msspID, which holds the QR content, is validated; the certificate of the user the QR
     * names is checked once the QR is read. orgId and pin may be null or empty and are put into
     * the bundle unchanged. The request code is 1203.
     */
    public SignDataBindOrgIdCallBack(Context context, String msspID, String orgId, String pin){
        super(context);
        requestCode = 1203;
        this.msspID = msspID;
        this.orgId = orgId;
        this.pin = pin;
        if(TextUtils.isEmpty(msspID)){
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
        // Reuses the single result instance, so each failure overwrites the object passed on
        // before.
        ComponentState.busy = false;
        this.result.setErrCode(result.getErrCode());
        this.result.setErrMsg(result.getErrMsg());
        onSignDataResult(this.result);
    }

    @Override
    public final Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("REQ_CODE",requestCode);
        bundle.putString("MSSP_ID", msspID);
        bundle.putString("ORG_ID", orgId);
        bundle.putString("PIN", pin);
        return bundle;
    }

    /**
     * Although declared last, this is initialized before the constructor body runs, so it is ready
     * whenever onFailureResult is called.
     */
    private final SignDataResult result = new SignDataResult();

}
