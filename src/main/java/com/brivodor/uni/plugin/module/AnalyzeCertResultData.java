/*
 * Wraps a certificate-analysis SDK result: the constructor copies its error code, message and info
 * map, and putData writes that map under the key infoMap with no reshaping.
 */
package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.results.AnalyzeCertResult;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

public class AnalyzeCertResultData extends BaseResultData {

    private HashMap<String, String> infoMap;

    public AnalyzeCertResultData(AnalyzeCertResult analyzeCertResult){
        setErrCode(analyzeCertResult.getErrCode());
        setErrMsg(analyzeCertResult.getErrMsg());
        infoMap = analyzeCertResult.getInfoMap();
    }


    @Override
    public void putData(JSONObject data) {
        data.put("infoMap",infoMap);
    }
}
