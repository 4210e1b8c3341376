/*
 * Handles the manual PIN entry opened after fingerprint authentication falls back, writing the
 * typed PIN into the flow and finishing signing with the response and hidePin flag held by the
 * SignPinCallback.
 */
package cn.org.bjca.signet.component.core.batchsign;

import cn.org.bjca.signet.component.core.consts.ErrCodeConsts;
import cn.org.bjca.signet.component.core.util.PinInputHelper;

class SignPinFallbackCallback implements PinInputHelper.PinInputListener {
    final SignPinCallback outer;

    SignPinFallbackCallback(SignPinCallback signPinCallback) {
        this.outer = signPinCallback;
    }

    @Override
    public void onCancel() {
        this.outer.flow.callback.onError(ErrCodeConsts.USER_CANCEL, ErrCodeConsts.USER_CANCEL_MSG);
    }

    @Override
    public void onPinInput(String inputPin) {
        this.outer.flow.pin = inputPin;
        this.outer.flow.finishSign(this.outer.response, this.outer.noPinPolicy);
    }
}
