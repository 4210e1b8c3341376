/*
 * Wraps the SDK device-id result, copying the error code, message and deviceId string, which
 * putData writes under the key deviceId.
 */
package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.results.GetDeviceIdResult;

import com.alibaba.fastjson.JSONObject;

public class GetDeviceIdResultData extends BaseResultData {

    private String deviceId;

    public GetDeviceIdResultData(GetDeviceIdResult getDeviceIdResult) {
        setErrCode(getDeviceIdResult.getErrCode());
        setErrMsg(getDeviceIdResult.getErrMsg());
        deviceId = getDeviceIdResult.getDeviceId();
    }

    @Override
    public void putData(JSONObject data) {
        data.put("deviceId", deviceId);
    }
}
