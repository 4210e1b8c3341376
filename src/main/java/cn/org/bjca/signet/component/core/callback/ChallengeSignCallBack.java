/*
 * Base callback for challenge signing with request code 1208. Each constructor checks its
 * arguments, then checks that a certificate exists for the ID. getBundle packs the ID and the PIN.
 * Both outcomes reach onSignDataResult after ComponentState.busy is cleared.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.state.ComponentState;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.util.CertUtils;

public abstract class ChallengeSignCallBack extends SignetBaseCallBack {

    private final String msspID;
    private String pin;
    private final int requestCode;

    public ChallengeSignCallBack(Context context, String msspID, String pin){

        super(context);

        this.msspID=msspID;
        this.pin = pin;

        requestCode = 1208;

        // When a PIN is given, both the ID and the PIN must be non-empty. If either is empty, a
        // parameter error is reported and the certificate check is skipped.
        if(TextUtils.isEmpty(msspID)||TextUtils.isEmpty(pin)){
            paramsExceptionCallBack();
            return;
        }
        if(!CertUtils.hasCert(context,msspID)){
            noCertCallBack();
        }

    }

    /**
     * Without a PIN argument, pin stays null, and getBundle puts a null PIN.
     */
    public ChallengeSignCallBack(Context context,String msspID){
        super(context);
        this.msspID=msspID;
        requestCode = 1208;
        if(TextUtils.isEmpty(msspID)){
            paramsExceptionCallBack();
            return;
        }
        if(!CertUtils.hasCert(context,msspID)){
            noCertCallBack();
        }
    }

    /**
     * One instance is reused for every failure report, and each report overwrites its code and
     * message before passing it on.
     */
    private final SignDataResult result = new SignDataResult();

    public abstract void onSignDataResult(SignDataResult result);

    @Override
    public void onSuccessResult(SignetBaseResult result) {
        ComponentState.busy =false;
        onSignDataResult((SignDataResult) result);
    }

    @Override
    public void onFailureResult(SignetBaseResult result) {
        ComponentState.busy =false;
        this.result.setErrCode(result.getErrCode());
        this.result.setErrMsg(result.getErrMsg());
        onSignDataResult(this.result);

    }

    @Override
    public final Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("REQ_CODE",requestCode);
        bundle.putString("MSSP_ID", msspID);
        bundle.putString("PIN", pin);
        return bundle;
    }
}
