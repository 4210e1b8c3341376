package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.params.EnterpriseResultInfo;
import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealTotalInfo;

import com.alibaba.fastjson.JSONObject;

public class EnterpriseSealTotalInfoResultData extends BaseResultData {

    private EnterpriseResultInfoData enterPriseResultInfo;

    public EnterpriseSealTotalInfoResultData(EnterpriseSealTotalInfo enterpriseSealTotalInfo) {
        setErrCode(enterpriseSealTotalInfo.getErrCode());
        setErrMsg(enterpriseSealTotalInfo.getErrMsg());
        // A failure carries no EnterpriseResultInfo; it becomes an empty one, since the
        // EnterpriseResultInfoData constructor dereferences it. The JSON key keeps the capital P.
        EnterpriseResultInfo resultInfo = enterpriseSealTotalInfo.getEnterPriseResultInfo();
        enterPriseResultInfo = new EnterpriseResultInfoData(resultInfo != null ? resultInfo : new EnterpriseResultInfo());
    }

    @Override
    public void putData(JSONObject data) {
        data.put("enterPriseResultInfo",enterPriseResultInfo.toJson());
    }


}
