package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.consts.ErrCodeConsts;

/**
 * Base of every job callback. Its bundle tells SignetCoreApiActivity what to run; a callback that
 * already reported a parameter or certificate error is done and is not run.
 */
public abstract class SignetBaseCallBack {

    private final Context context;
    private boolean done;

    public SignetBaseCallBack(Context context) {
        this.context = context;
        SignetCoreApi.getConfig(context);
    }

    public Context getContext() {
        return context;
    }

    public boolean isDone() {
        return done;
    }

    protected void paramsExceptionCallBack() {
        failNow(ErrCodeConsts.PARAM_EXCEPTION, ErrCodeConsts.PARAM_EXCEPTION_MSG);
    }

    protected void noCertCallBack() {
        failNow(ErrCodeConsts.NO_CERT, ErrCodeConsts.NO_CERT_MSG);
    }

    private void failNow(String errCode, String errMsg) {
        done = true;
        SignetBaseResult result = new SignetBaseResult();
        result.setErrCode(errCode);
        result.setErrMsg(errMsg);
        onFailureResult(result);
    }

    public abstract void onSuccessResult(SignetBaseResult result);

    public abstract void onFailureResult(SignetBaseResult result);

    public abstract Bundle getBundle();
}
