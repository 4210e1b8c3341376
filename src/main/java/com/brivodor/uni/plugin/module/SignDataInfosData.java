/*
 * Flattens one SDK SignDataInfos entry into ten string fields, and toJson writes them back out
 * under keys that match the field names. Its per-entry errCode and errMsg are separate from the
 * error values of the result holding the list. LoginResultData, SignDataPinResultData and
 * SignDataResultData each build an array from these objects.
 */
package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;

import com.alibaba.fastjson.JSONObject;

public class SignDataInfosData {

    /**
     * Spelled with an upper-case ID, unlike the signDataJobId key of the results that contain this
     * entry.
     */
    private String signDataJobID;

    /**
     * 待签名数据
     */
    private String data;

    /**
     * 签名参数
     */
    private String signParame;

    /**
     * 文件名
     */
    private String docuName;
    /**
     * 文件下载地址
     */
    private String docuUrl;

    /**
     * 签名值
     */
    private String signature;
    /**
     * 业务ID
     */
    private String businessId;
    /**
     * 序列号
     */
    private String serialNum;

    /**
     * 错误码
     */
    private String errCode;
    /**
     * 错误消息
     */
    private String errMsg;

    public SignDataInfosData(SignDataInfos signDataInfos) {
        this.signDataJobID = signDataInfos.getSignDataJobID();
        this.data = signDataInfos.getData();
        this.signParame = signDataInfos.getSignParame();
        this.docuName = signDataInfos.getDocuName();
        this.docuUrl = signDataInfos.getDocuUrl();
        this.signature = signDataInfos.getSignature();
        this.businessId = signDataInfos.getBusinessId();
        this.serialNum = signDataInfos.getSerialNum();
        this.errCode = signDataInfos.getErrCode();
        this.errMsg = signDataInfos.getErrMsg();
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        data.put("signDataJobID", signDataJobID);
        // this.data is needed because the local JSONObject is also named data and hides the field.
        data.put("data", this.data);
        data.put("signParame", signParame);
        data.put("docuName", docuName);
        data.put("docuUrl", docuUrl);
        data.put("signature", signature);
        data.put("businessId", businessId);
        data.put("serialNum", serialNum);
        data.put("errCode", errCode);
        data.put("errMsg", errMsg);
        return data;
    }

}
