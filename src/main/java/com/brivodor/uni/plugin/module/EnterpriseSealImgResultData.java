/*
 * Wraps an enterprise seal image SDK result, copying the error code, message and image string,
 * which putData writes under enterpriseImage.
 */
package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealImg;

import com.alibaba.fastjson.JSONObject;

public class EnterpriseSealImgResultData extends BaseResultData {

    private String enterpriseImage;

    public EnterpriseSealImgResultData(EnterpriseSealImg enterpriseSealImg) {
        setErrCode(enterpriseSealImg.getErrCode());
        setErrMsg(enterpriseSealImg.getErrMsg());
        this.enterpriseImage = enterpriseSealImg.getEnterpriseImage();
    }

    @Override
    public void putData(JSONObject data) {
        // The string is passed through as given, with no decoding or checking here.
        data.put("enterpriseImage",enterpriseImage);
    }

}
