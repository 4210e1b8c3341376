/*
 * Copies only the error code and message from an SDK base result; putData adds no keys, so nothing
 * beyond those two values is carried.
 */
package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;

import com.alibaba.fastjson.JSONObject;

public class CommonResultData extends BaseResultData {

    public CommonResultData(SignetBaseResult signetBaseResult) {
        this.setErrCode(signetBaseResult.getErrCode());
        this.setErrMsg(signetBaseResult.getErrMsg());
    }

    /**
     * Left empty because this type has no fields beyond the error code and message.
     */
    @Override
    public void putData(JSONObject data) {

    }

}
