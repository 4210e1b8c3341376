/*
 * Sends the 1101 registration and delivers a RegisterResult. One form takes an activation code,
 * one takes a code and a PIN, and the bare form sets only the request code. The code forms store
 * their strings before checking them and report a parameter error during construction if one is
 * empty. No certificate check is made on any path.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.state.ComponentState;
import cn.org.bjca.signet.component.core.enums.RegisterType;

/**
 * Registers a user on this device by activation code, or by the REGISTER QR code of a camera picture (request code 1101).
 */
public abstract class RegisterCallBack extends SignetBaseCallBack {

    private final Bundle bundle = new Bundle();

    /**
     * authCode is required; a null or empty one gives the parameter error.
     */
    public RegisterCallBack(Context context, String authCode, RegisterType registerType) {
        super(context);
        bundle.putInt("REQ_CODE", 1101);
        bundle.putString("AUTH_CODE", authCode);
        if (TextUtils.isEmpty(authCode)) {
            paramsExceptionCallBack();
        }
    }

    /**
     * Both authCode and pin are required; for example, a valid code with pin "" still fails.
     */
    public RegisterCallBack(Context context, String authCode, RegisterType registerType, String pin) {
        super(context);
        bundle.putInt("REQ_CODE", 1101);
        bundle.putString("AUTH_CODE", authCode);
        bundle.putString("PIN", pin);
        if (TextUtils.isEmpty(authCode) || TextUtils.isEmpty(pin)) {
            paramsExceptionCallBack();
        }
    }

    /**
     * Only REQ_CODE is in the bundle and there is nothing to validate, so no failure is reported
     * during construction.
     */
    public RegisterCallBack(Context context) {
        super(context);
        bundle.putInt("REQ_CODE", 1101);
    }

    public abstract void onRegisterResult(RegisterResult result);

    @Override
    public void onSuccessResult(SignetBaseResult result) {
        ComponentState.busy = false;
        onRegisterResult((RegisterResult) result);
    }

    @Override
    public void onFailureResult(SignetBaseResult result) {
        ComponentState.busy = false;
        // msspID, userName and userMobile stay null on failure; only the error pair is set.
        RegisterResult failure = new RegisterResult();
        failure.setErrCode(result.getErrCode());
        failure.setErrMsg(result.getErrMsg());
        onRegisterResult(failure);
    }

    @Override
    public final Bundle getBundle() {
        return bundle;
    }
}
