/*
 * Adapts a liveness-check result for JSON output by copying its error code, message and best-face
 * string.
 */
package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.results.LiveCheckResult;

import com.alibaba.fastjson.JSONObject;

public class LiveCheckResultData extends BaseResultData{
    private String bestFace;

    public LiveCheckResultData(LiveCheckResult result) {
        setErrCode(result.getErrCode());
        setErrMsg(result.getErrMsg());
        this.bestFace = result.getBestFace();
    }

    @Override
    public void putData(JSONObject json) {
        // Adds only bestFace; the error fields were handed to the base setters in the constructor.
        json.put("bestFace",bestFace);
    }
}
