/*
 * Wraps a signing result from the SDK. The constructor copies the certificate and job id, and
 * wraps each SignDataInfos entry. putData writes cert, signDataJobId and a signDataInfos array.
 * QrGeneralResultData nests it as SignDataResult when a scan yields a signing result.
 */
package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SignDataResultData extends BaseResultData {

    private String cert;//签名证书
    private String signDataJobId;//签名ID
    private List<SignDataInfosData> signDataInfos;//签名所需的参数信息

    public SignDataResultData(SignDataResult signDataResult) {
        setErrCode(signDataResult.getErrCode());
        setErrMsg(signDataResult.getErrMsg());
        cert = signDataResult.getCert();
        signDataJobId = signDataResult.getSignDataJobId();
        // Starts empty and stays empty when the SDK list is null, so putData always emits an
        // array, [] in that case.
        signDataInfos = new ArrayList<>();
        System.out.println("mylog:::result.cert():::"+cert);
        System.out.println("mylog:::result.signDataJobId():::"+signDataJobId);
        System.out.println("mylog:::result.signDataInfos():::"+signDataInfos);
        // Entries keep the SDK order, so the JSON array lists them in the order the SDK list
        // iterates.
        if (signDataResult.getSignDataInfos() != null) {
            for (SignDataInfos signDataInfo : signDataResult.getSignDataInfos()) {
                signDataInfos.add(new SignDataInfosData(signDataInfo));
            }
        }
    }

    @Override
    public void putData(JSONObject data) {
        data.put("cert", cert);
        data.put("signDataJobId", signDataJobId);
        JSONArray datas = new JSONArray();
        for (SignDataInfosData signDataInfosData : signDataInfos) {
            datas.add(signDataInfosData.toJson());
        }
        data.put("signDataInfos", datas);
    }


    /**
     * Its fields have no constructor or setter, so toJson writes signCert and signatrue as null
     * unless the enclosing class sets them.
     */
    class OfflineSignResult {
        private String signCert;
        private String signatrue;

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            json.put("signCert", signCert);
            json.put("signatrue", signatrue);
            return json;
        }
    }
}
