/*
 * Holds an OCR result map passed in directly and writes it under ocrResultMap; no error code or
 * message is set here.
 */
package com.brivodor.uni.plugin.module;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

public class OcrResultData extends BaseResultData {

    private Map<String,String> ocrResultMap;

    public OcrResultData(Map<String,String> ocrResultMap){
        this.ocrResultMap = ocrResultMap;
    }
    @Override
    public void putData(JSONObject data) {
        data.put("ocrResultMap",ocrResultMap);

    }
}
