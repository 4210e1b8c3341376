/*
 * Wraps the SDK user-list result: the constructor copies the error code, message and the user list
 * map as returned, and putData writes it under userListMap without reshaping.
 */
package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.results.GetUserListResult;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

public class GetUserListResultData extends BaseResultData {

    private HashMap<String, String> userListMap;

    public GetUserListResultData(GetUserListResult getUserListResult) {
        setErrCode(getUserListResult.getErrCode());
        setErrMsg(getUserListResult.getErrMsg());
        userListMap = getUserListResult.getUserListMap();
    }


    @Override
    public void putData(JSONObject data) {
        data.put("userListMap",userListMap);
    }
}
