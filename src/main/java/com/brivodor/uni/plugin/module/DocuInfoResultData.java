/*
 * Copies a document-info SDK result into four string fields plus the error code and message;
 * putData writes the four under keys matching the field names.
 */
package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.results.DocuInfoResult;

import com.alibaba.fastjson.JSONObject;

public class DocuInfoResultData extends BaseResultData {

    private String docuURL;

    private String docuStatus;

    private String location;

    private String persionSignImage;

    public DocuInfoResultData(DocuInfoResult docuInfoResult) {
        setErrCode(docuInfoResult.getErrCode());
        setErrMsg(docuInfoResult.getErrMsg());
        docuURL = docuInfoResult.getDocuURL();
        docuStatus = docuInfoResult.getDocuStatus();
        location = docuInfoResult.getLocation();
        // Read through getPersionSingImage; the key that putData writes is persionSignImage.
        persionSignImage = docuInfoResult.getPersionSingImage();
    }


    /**
     * Null fields are still put, so all four keys are present in the object even when their values
     * are null.
     */
    @Override
    public void putData(JSONObject data) {
        data.put("docuURL",docuURL);
        data.put("docuStatus",docuStatus);
        data.put("location",location);
        data.put("persionSignImage",persionSignImage);
    }
}
