/*
 * Wraps the SDK user-state result, copying the error code, message and the string userStateCode
 * that putData writes. The constructor and putData both print values to standard output.
 */
package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.results.UserStateResult;

import com.alibaba.fastjson.JSONObject;

public class UserStateResultData extends BaseResultData {

    /**
     * A String here, unlike the int field of the same name in SignetBaseResultData, so the JSON
     * value is a string.
     */
    private String  userStateCode;

    public UserStateResultData(UserStateResult userStateResult) {
        setErrCode(userStateResult.getErrCode());
        setErrMsg(userStateResult.getErrMsg());
        userStateCode = userStateResult.getUserStateCode();
        System.out.println("mylog:::result.getErrCode():::"+userStateResult.getErrCode());
        System.out.println("mylog:::result.getErrMsg():::"+userStateResult.getErrMsg());
        System.out.println("mylog:::result.getUserStateCode():::"+userStateResult.getUserStateCode());
    }

    @Override
    public void putData(JSONObject data) {
        data.put("userStateCode", userStateCode);
        System.out.println("mylog:::UserStateResultData:::"+data.toString());

    }
}
