/*
 * Adapts fingerprint authentication status callbacks to SignInFlow. A delivered PIN value is
 * written into the flow and signing finishes, a cancel or error ends the flow through its
 * callback, and onEnd switches to manual PIN entry.
 */
package cn.org.bjca.signet.component.core.batchsign;

import cn.org.bjca.signet.component.core.bean.protocols.SignInitResponse;
import cn.org.bjca.signet.component.core.consts.ErrCodeConsts;
import cn.org.bjca.signet.component.core.listener.StatusListener;
import cn.org.bjca.signet.component.core.util.PinInputHelper;

class SignPinCallback implements StatusListener {
    final SignInFlow flow;

    final SignInitResponse response;

    final boolean noPinPolicy;

    SignPinCallback(SignInFlow signInFlow, SignInitResponse signInitResponse, boolean noPinPolicy) {
        this.flow = signInFlow;
        this.response = signInitResponse;
        this.noPinPolicy = noPinPolicy;
    }

    @Override
    public void onBegin() {
        flow.callback.onError(ErrCodeConsts.USER_CANCEL, ErrCodeConsts.USER_CANCEL_MSG);
    }

    @Override
    public void onBeginMessage(String pinValue) {
        flow.pin = pinValue;
        // noPinPolicy is passed as hidePin; prepareSign creates this callback only when it is
        // false, so the PIN is returned.
        flow.finishSign(this.response, this.noPinPolicy);
    }

    /**
     * 改为手动输入PIN
     */
    @Override
    public void onEnd() {
        PinInputHelper.showPinInput(flow.context, new SignPinFallbackCallback(this));
    }

    /**
     * 出错回调
     * @param message 错误信息
     */
    @Override
    public void onEndMessage(String message) {
        flow.callback.onError(ErrCodeConsts.ERR_CODE_EXCEPTION, message);
    }
}
