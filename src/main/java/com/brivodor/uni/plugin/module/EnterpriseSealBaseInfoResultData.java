/*
 * Wraps the SDK enterprise seal base info. The constructor copies the error code, message and
 * enterprise name, and wraps each seal as an EnterpriseSealData. putData writes the name and a
 * list array built from each seal's imageID and name.
 */
package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.params.EnterpriseSeal;
import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealBaseInfo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseSealBaseInfoResultData extends BaseResultData {

    /**
     * 公司名
     */
    private String enterpriseName;

    /**
     * 印章头
     */
    private List<EnterpriseSealData> list;

    public EnterpriseSealBaseInfoResultData(EnterpriseSealBaseInfo enterpriseSealBaseInfo) {
        setErrCode(enterpriseSealBaseInfo.getErrCode());
        setErrMsg(enterpriseSealBaseInfo.getErrMsg());
        this.enterpriseName = enterpriseSealBaseInfo.getEnterpriseName();
        // Starting from an empty list and skipping a null source means putData always writes a
        // list array: two seals give two objects, and none gives [].
        this.list = new ArrayList<>();
        if (enterpriseSealBaseInfo.getList() != null) {
            for (EnterpriseSeal enterpriseSeal : enterpriseSealBaseInfo.getList()) {
                this.list.add(new EnterpriseSealData(enterpriseSeal));
            }
        }
    }

    @Override
    public void putData(JSONObject data) {
        JSONArray datas = new JSONArray();
        for (EnterpriseSealData sealData : list) {
            datas.add(sealData.toJson());
        }
        data.put("list",datas);
        data.put("enterpriseName",enterpriseName);
    }
}
