/*
 * Wraps the SDK result of finding back a user, copying the error code, message and msspID; putData
 * writes msspID under the same key.
 */
package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;

import com.alibaba.fastjson.JSONObject;

public class FindBackResultData extends BaseResultData {


    private String msspID;

    public FindBackResultData(FindBackUserResult registerResult) {
        setErrCode(registerResult.getErrCode());
        setErrMsg(registerResult.getErrMsg());
        msspID = registerResult.getMsspID();
    }

    @Override
    public void putData(JSONObject data) {
        data.put("msspID",msspID);
    }
}
