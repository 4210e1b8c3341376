/*
 * Wraps the SDK login result. The constructor copies the certificate and sign job id, and wraps
 * each SignDataInfos entry as a SignDataInfosData. putData writes cert, signDataJobId and a
 * signDataInfos array of each entry's toJson object.
 */
package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.results.LoginResult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LoginResultData extends BaseResultData {

    private String cert;

    private String signDataJobId;

    private List<SignDataInfosData> signDataInfos;

    public LoginResultData(LoginResult loginResult) {
        setErrCode(loginResult.getErrCode());
        setErrMsg(loginResult.getErrMsg());
        cert = loginResult.getCert();
        signDataJobId = loginResult.getSignDataJobId();
        // Kept non-null and empty when the SDK returns no list, so putData emits signDataInfos as
        // [] instead of failing in its loop.
        signDataInfos = new ArrayList<>();
        if (loginResult.getSignDataInfos() != null) {
            for (SignDataInfos signDataInfo : loginResult.getSignDataInfos()) {
                signDataInfos.add(new SignDataInfosData(signDataInfo));
            }
        }
    }


    @Override
    public void putData(JSONObject data) {
        data.put("cert",cert);
        data.put("signDataJobId",signDataJobId);
        JSONArray datas = new JSONArray();
        for (SignDataInfosData signDataInfosData : signDataInfos) {
            datas.add(signDataInfosData.toJson());
        }
        data.put("signDataInfos",datas);
    }

}
