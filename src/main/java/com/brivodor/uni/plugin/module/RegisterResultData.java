/*
 * Wraps the SDK registration result, copying the error code and message plus msspID, userName and
 * userMobile, which putData writes under keys of the same names. QrGeneralResultData nests it when
 * a scan yields a registration.
 */
package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.results.RegisterResult;

import com.alibaba.fastjson.JSONObject;

public class RegisterResultData extends BaseResultData {

    private String msspID;

    private String userName;

    private String userMobile;

    public RegisterResultData(RegisterResult registerResult) {
        setErrCode(registerResult.getErrCode());
        setErrMsg(registerResult.getErrMsg());
        msspID = registerResult.getMsspID();
        userName = registerResult.getUserName();
        userMobile = registerResult.getUserMobile();
    }


    @Override
    public void putData(JSONObject data) {
        data.put("msspID", msspID);
        data.put("userName", userName);
        data.put("userMobile", userMobile);
    }
}
