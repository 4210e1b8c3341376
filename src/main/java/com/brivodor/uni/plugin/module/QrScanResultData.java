/*
 * Adapts a QR scan result for JSON output by copying its error code, message and scanned code.
 */
package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.results.QrScanResult;

import com.alibaba.fastjson.JSONObject;

public class QrScanResultData extends BaseResultData{
    private String scanCode;

    /**
     * The result must be non-null, since its getters are called directly.
     */
    public QrScanResultData(QrScanResult result) {
        setErrCode(result.getErrCode());
        setErrMsg(result.getErrMsg());
        this.scanCode = result.getScanCode();
    }

    @Override
    public void putData(JSONObject json) {
        json.put("scanCode",scanCode);
    }
}
