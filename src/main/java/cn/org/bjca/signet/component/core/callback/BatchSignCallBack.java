/*
 * Base callback for batch signing. The constructor stores an MSSP ID, a list of sign jobs and a
 * PIN, and checks them. getBundle packs these with request code 1202. Success and failure both end
 * in the one abstract onBatchSignResult, after the shared ComponentState.busy flag is cleared.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.state.ComponentState;
import cn.org.bjca.signet.component.core.bean.results.BatchSignResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.util.CertUtils;

import java.util.ArrayList;

public abstract class BatchSignCallBack extends SignetBaseCallBack {

    private final String msspID;
    private final ArrayList<String> signJobList;
    private final String pin;

    public BatchSignCallBack(Context context,String msspID,ArrayList<String> signJobList,String pin){
        super(context);
        this.msspID = msspID;
        this.signJobList = signJobList;
        this.pin = pin;
        // An empty ID or a null or empty job list reports a parameter error and returns, which
        // skips the certificate check. The fields are assigned before this check, so they hold
        // their values either way.
        if(TextUtils.isEmpty(msspID)||signJobList==null||signJobList.size()<=0){
            paramsExceptionCallBack();
            return;
        }
        if(!CertUtils.hasCert(context,msspID)){
            noCertCallBack();
        }
    }

    public abstract void onBatchSignResult(BatchSignResult result);

    /**
     * The result must be a BatchSignResult, or the cast throws ClassCastException.
     */
    @Override
    public void onSuccessResult(SignetBaseResult result) {
        ComponentState.busy =false;
        onBatchSignResult((BatchSignResult) result);
    }

    @Override
    public void onFailureResult(SignetBaseResult result) {
        ComponentState.busy =false;
        // The failure result may be of another type, so only its code and message are copied into
        // a new BatchSignResult.
        BatchSignResult batchSignResult = new BatchSignResult();
        batchSignResult.setErrCode(result.getErrCode());
        batchSignResult.setErrMsg(result.getErrMsg());
        onBatchSignResult(batchSignResult);

    }

    @Override
    public final Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("REQ_CODE",1202);
        bundle.putString("MSSP_ID", msspID);
        bundle.putString("PIN", pin);
        bundle.putStringArrayList("SIGN_JOB_LIST", signJobList);
        return bundle;
    }
}
