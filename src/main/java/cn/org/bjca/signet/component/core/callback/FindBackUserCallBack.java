/*
 * Sends the 1102 find-back request and delivers a FindBackUserResult with the msspID found. Each
 * constructor identifies the user in its own way: an organisation, a person with an ID card, or
 * only a FindBackType. Two of them also carry a PIN. Each puts its values into the bundle under
 * its own keys, then reports a parameter error during construction if a required string is empty.
 */
package cn.org.bjca.signet.component.core.callback;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.state.ComponentState;
import cn.org.bjca.signet.component.core.enums.FindBackType;
import cn.org.bjca.signet.component.core.enums.IdCardType;

/**
 * Finds a registered user again on the server and registers this device anew (request code 1102).
 */
public abstract class FindBackUserCallBack extends SignetBaseCallBack {

    private final Bundle bundle = new Bundle();

    /**
     * Organisation form: orgName, licenseNo and createUserName are all required, and no PIN goes
     * into the bundle.
     */
    public FindBackUserCallBack(Context context, String orgName, String licenseNo, String createUserName) {
        super(context);
        bundle.putInt("REQ_CODE", 1102);
        bundle.putString("ORG_NAME", orgName);
        bundle.putString("LICENSE_NO", licenseNo);
        bundle.putString("CREATE_USER_NAME", createUserName);
        if (TextUtils.isEmpty(orgName) || TextUtils.isEmpty(licenseNo) || TextUtils.isEmpty(createUserName)) {
            paramsExceptionCallBack();
        }
    }

    /**
     * Same as the organisation form, but the PIN is also stored and required, so an empty userPin
     * alone gives the parameter error.
     */
    public FindBackUserCallBack(Context context, String orgName, String licenseNo, String createUserName, String userPin) {
        super(context);
        bundle.putInt("REQ_CODE", 1102);
        bundle.putString("ORG_NAME", orgName);
        bundle.putString("LICENSE_NO", licenseNo);
        bundle.putString("CREATE_USER_NAME", createUserName);
        bundle.putString("PIN", userPin);
        if (TextUtils.isEmpty(orgName) || TextUtils.isEmpty(licenseNo) || TextUtils.isEmpty(createUserName) || TextUtils.isEmpty(userPin)) {
            paramsExceptionCallBack();
        }
    }

    /**
     * Only the FindBackType is stored and nothing is checked, so a null type is stored as is and
     * no failure is reported here.
     */
    public FindBackUserCallBack(Context context, FindBackType findBackType) {
        super(context);
        bundle.putInt("REQ_CODE", 1102);
        bundle.putSerializable("FIND_BACK_TYPE", findBackType);
    }

    /**
     * idCardType.name() runs before the empty checks, so a null idCardType throws
     * NullPointerException instead of giving a parameter error.
     */
    public FindBackUserCallBack(Context context, String userName, String idCardNum, IdCardType idCardType) {
        super(context);
        bundle.putInt("REQ_CODE", 1102);
        bundle.putString("USER_NAME", userName);
        bundle.putString("ID_CARD_NUM", idCardNum);
        bundle.putString("ID_CARD_TYPE", idCardType.name());
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(idCardNum)) {
            paramsExceptionCallBack();
        }
    }

    /**
     * ID card form with a required PIN; the same NullPointerException rule holds for a null
     * idCardType.
     */
    public FindBackUserCallBack(Context context, String userName, String idCardNum, IdCardType idCardType, String userPin) {
        super(context);
        bundle.putInt("REQ_CODE", 1102);
        bundle.putString("USER_NAME", userName);
        bundle.putString("ID_CARD_NUM", idCardNum);
        bundle.putString("ID_CARD_TYPE", idCardType.name());
        bundle.putString("PIN", userPin);
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(idCardNum) || TextUtils.isEmpty(userPin)) {
            paramsExceptionCallBack();
        }
    }

    public abstract void onFindBackResult(FindBackUserResult result);

    @Override
    public void onSuccessResult(SignetBaseResult result) {
        ComponentState.busy = false;
        onFindBackResult((FindBackUserResult) result);
    }

    @Override
    public void onFailureResult(SignetBaseResult result) {
        ComponentState.busy = false;
        // Only code and message are copied, so msspID is null on failure.
        FindBackUserResult failure = new FindBackUserResult();
        failure.setErrCode(result.getErrCode());
        failure.setErrMsg(result.getErrMsg());
        onFindBackResult(failure);
    }

    @Override
    public final Bundle getBundle() {
        return bundle;
    }
}
