/*
 * Base callback for QR handling with request code 1207. Only the MSSP ID is stored, and it is
 * checked only for emptiness, with no certificate check. getBundle sends just that ID and the
 * code.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.state.ComponentState;
import cn.org.bjca.signet.component.core.bean.results.QrGeneralResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;

public abstract class QrGeneralCallBack extends SignetBaseCallBack {

    private final String msspID;

    public QrGeneralCallBack(Context context, String msspID){
        super(context);
        this.msspID=msspID;
        if(TextUtils.isEmpty(msspID)){
            paramsExceptionCallBack();
        }
    }

    public abstract void onQrGeneralResult(QrGeneralResult result);

    /**
     * This method is final, so subclasses handle results only through onQrGeneralResult. The
     * result must be a QrGeneralResult.
     */
    @Override
    public final void onSuccessResult(SignetBaseResult result) {
        ComponentState.busy =false;
        onQrGeneralResult((QrGeneralResult) result);
    }

    @Override
    public void onFailureResult(SignetBaseResult result) {
        ComponentState.busy =false;
        // Each failure gets a new QrGeneralResult that holds only the code and the message.
        QrGeneralResult qrGeneralResult = new QrGeneralResult();
        qrGeneralResult.setErrCode(result.getErrCode());
        qrGeneralResult.setErrMsg(result.getErrMsg());
        onQrGeneralResult(qrGeneralResult);

    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("REQ_CODE",1207);
        bundle.putString("MSSP_ID", msspID);
        return bundle;
    }
}
