/*
 * Wraps the result of parsing a scanned QR code, which may carry a signing result, a registration
 * result, both or neither. Each present part is converted by its own wrapper and nested as that
 * wrapper's JSON.
 */
package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.results.QrGeneralResult;

import com.alibaba.fastjson.JSONObject;

public class QrGeneralResultData extends BaseResultData {

    private SignDataResultData signDataResult;//扫码结果解析结果：签名

    private RegisterResultData registerResult;//扫码结果解析结果：注册


    public QrGeneralResultData(QrGeneralResult qrGeneralResult) {
        setErrCode(qrGeneralResult.getErrCode());
        setErrMsg(qrGeneralResult.getErrMsg());
        // Each wrapper is built only when the SDK returned that part, so the field stays null
        // otherwise, and putData tests for that null.
        if (qrGeneralResult.getSignResult() != null) {
            signDataResult = new SignDataResultData(qrGeneralResult.getSignResult());
        }
        if (qrGeneralResult.getRegisterResult() != null) {
            registerResult = new RegisterResultData(qrGeneralResult.getRegisterResult());
        }
    }

    @Override
    public void putData(JSONObject data) {
        // Absent parts are left out of the JSON rather than put as null. Keys start upper case.
        if (signDataResult != null) {
            data.put("SignDataResult", signDataResult.toJson());
        }
        if (registerResult != null) {
            data.put("RegisterResult", registerResult.toJson());
        }
    }
}
