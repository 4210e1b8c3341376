/*
 * Wraps the SDK enterprise seal total info by turning its nested enterprise result into an
 * EnterpriseResultInfoData, whose toJson object putData nests under enterPriseResultInfo.
 */
package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealTotalInfo;

import com.alibaba.fastjson.JSONObject;

public class EnterpriseSealTotalInfoResultData extends BaseResultData {

    private EnterpriseResultInfoData enterPriseResultInfo;

    public EnterpriseSealTotalInfoResultData(EnterpriseSealTotalInfo enterpriseSealTotalInfo) {
        setErrCode(enterpriseSealTotalInfo.getErrCode());
        setErrMsg(enterpriseSealTotalInfo.getErrMsg());
        // A null nested result throws here, because the EnterpriseResultInfoData constructor reads
        // its name unchecked.
        enterPriseResultInfo = new EnterpriseResultInfoData(enterpriseSealTotalInfo.getEnterPriseResultInfo());
    }

    @Override
    public void putData(JSONObject data) {
        data.put("enterPriseResultInfo",enterPriseResultInfo.toJson());
    }


}
