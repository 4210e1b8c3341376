/*
 * putData writes the int field userStateCode, which stays at its default 0 because nothing here
 * assigns it.
 */
package com.brivodor.uni.plugin.module;

import com.alibaba.fastjson.JSONObject;

public class SignetBaseResultData extends BaseResultData {

    private int userStateCode;


    @Override
    public void putData(JSONObject data) {
        data.put("userStateCode", userStateCode);
    }
}
