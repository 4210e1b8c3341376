/*
 * Converts an SDK enterprise result info into a name plus a list of image wrappers, and renders it
 * as a JSONObject with gongsiname and a value array. It does not extend BaseResultData;
 * EnterpriseSealTotalInfoResultData nests its toJson output instead.
 */
package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.params.EnterPriseImage;
import cn.org.bjca.signet.component.core.bean.params.EnterpriseResultInfo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseResultInfoData {

    private String gongsiname;

    private List<EnterPriseImageData> value;

    public EnterpriseResultInfoData(EnterpriseResultInfo resultInfo) {
        // resultInfo must not be null, since it is dereferenced here without a check.
        this.gongsiname = resultInfo.getGongsiname();
        // A null source list leaves this empty rather than null, so toJson always emits a value
        // array, possibly [].
        this.value = new ArrayList<>();
        if (resultInfo.getValue() != null) {
            for (EnterPriseImage enterPriseImage : resultInfo.getValue()) {
                this.value.add(new EnterPriseImageData(enterPriseImage));
            }
        }
    }

    public JSONObject toJson() {
        JSONObject data = new JSONObject();
        data.put("gongsiname", gongsiname);
        JSONArray datas = new JSONArray();
        for (EnterPriseImageData enterPriseImageData : value) {
            datas.add(enterPriseImageData.toJson());
        }
        data.put("value", datas);
        return data;
    }

}
