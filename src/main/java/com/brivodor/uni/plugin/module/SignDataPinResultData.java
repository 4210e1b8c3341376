/*
 * Wraps a signing result that also carries a PIN. The constructor copies the certificate, job id
 * and PIN, and wraps each SignDataInfos entry. putData writes all of them, the PIN included, into
 * the output object. Both the constructor and putData also print values to standard output.
 */
package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.results.SignDataPinResult;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SignDataPinResultData extends BaseResultData {

    private String cert;

    private String signDataJobId;

    private List<SignDataInfosData> signDataInfos;

    private String pin;

    public SignDataPinResultData(SignDataPinResult signDataPinResult) {
        setErrCode(signDataPinResult.getErrCode());
        setErrMsg(signDataPinResult.getErrMsg());
        cert = signDataPinResult.getCert();
        signDataJobId = signDataPinResult.getSignDataJobId();
        pin = signDataPinResult.getPin();
        // Empty rather than null when the SDK gives no list, so the putData loop never meets null
        // and always emits an array.
        signDataInfos = new ArrayList<>();
        System.out.println("mylog:::result.getErrCode():::"+signDataPinResult.getErrCode());
        System.out.println("mylog:::result.getErrMsg():::"+signDataPinResult.getErrMsg());
        if (signDataPinResult.getSignDataInfos() != null) {
            for (SignDataInfos signDataInfo : signDataPinResult.getSignDataInfos()) {
                signDataInfos.add(new SignDataInfosData(signDataInfo));
            }
        }
    }

    @Override
    public void putData(JSONObject data) {
        data.put("pin", pin);
        data.put("cert", cert);
        data.put("signDataJobId", signDataJobId);
        JSONArray datas = new JSONArray();
        for (SignDataInfosData signDataInfosData : signDataInfos) {
            datas.add(signDataInfosData.toJson());
        }
        data.put("signDataInfos", datas);
        // the PIN is left out of the log output
        JSONObject logData = (JSONObject) data.clone();
        // clone copies the map, so removing pin from logData leaves it in data; the clone must
        // come after all puts so that the printed copy matches the output.
        logData.remove("pin");
        System.out.println("mylog:::signDataPinResultData:::"+logData.toString());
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
