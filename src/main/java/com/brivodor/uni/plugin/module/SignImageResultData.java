/*
 * Wraps the SDK signature image result, copying the error code, message and signImageSrc, which
 * putData writes under the same key.
 */
package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.results.SignImageResult;

import com.alibaba.fastjson.JSONObject;

public class SignImageResultData extends BaseResultData {

    private String signImageSrc;

    public SignImageResultData(SignImageResult signImageResult) {
        setErrCode(signImageResult.getErrCode());
        setErrMsg(signImageResult.getErrMsg());
        signImageSrc = signImageResult.getSignImageSrc();
    }

    @Override
    public void putData(JSONObject data) {
        data.put("signImageSrc", signImageSrc);
    }

}
