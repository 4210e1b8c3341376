package com.brivodor.uni.plugin.module;

import com.alibaba.fastjson.JSONObject;

/**
 * Base of every result handed to JavaScript: errCode and errMsg first, then what putData adds.
 */
public abstract class BaseResultData {

    private String errCode;

    private String errMsg;

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public abstract void putData(JSONObject data);

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        data.put("errCode", errCode);
        data.put("errMsg", errMsg);
        putData(data);
        return data;
    }
}
