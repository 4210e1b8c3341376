package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.results.QrGeneralResult;

import com.alibaba.fastjson.JSONObject;

public class QrGeneralResultData extends BaseResultData {

    private SignDataResultData SignDataResult;//扫码结果解析结果：签名

    private RegisterResultData RegisterResult;//扫码结果解析结果：注册


    public QrGeneralResultData(QrGeneralResult qrGeneralResult) {
        setErrCode(qrGeneralResult.getErrCode());
        setErrMsg(qrGeneralResult.getErrMsg());
        // Either part may be null, and each is wrapped only when present.
        if (qrGeneralResult.getSignResult() != null) {
            SignDataResult = new SignDataResultData(qrGeneralResult.getSignResult());
        }
        if (qrGeneralResult.getRegisterResult() != null) {
            RegisterResult = new RegisterResultData(qrGeneralResult.getRegisterResult());
        }
    }

    @Override
    public void putData(JSONObject data) {
        // Absent parts are left out of the JSON rather than put as null. Keys start upper case,
        // like the fields.
        if (SignDataResult != null) {
            data.put("SignDataResult", SignDataResult.toJson());
        }
        if (RegisterResult != null) {
            data.put("RegisterResult", RegisterResult.toJson());
        }
    }
}
