/*
 * Converts the SDK certificate map, keyed by the CertType enum, into a map keyed by plain strings,
 * so that putData can write userCertMap with readable names as its keys.
 */
package com.brivodor.uni.plugin.module;

import cn.org.bjca.signet.component.core.bean.results.GetCertResult;
import cn.org.bjca.signet.component.core.enums.CertType;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;

public class GetCertResultData extends BaseResultData {

    private HashMap<String, String> userCertMap;

    public GetCertResultData(GetCertResult getCertResult) {
        setErrCode(getCertResult.getErrCode());
        setErrMsg(getCertResult.getErrMsg());
        // Always a fresh map, empty when the SDK map is null, so userCertMap is never null when
        // putData runs.
        userCertMap = new HashMap<>();
        if (getCertResult.getUserCertMap() != null) {
            for (CertType certType : getCertResult.getUserCertMap().keySet()) {
                // Any CertType other than the four named below, and ALL_CERT itself, falls back to
                // this key; for example SM2_SIGN_CERT maps to "SM2_SIGN_CERT".
                String key = "ALL_CERT";
                if (CertType.ALL_CERT != certType) {
                    if (CertType.RSA_SIGN_CERT == certType) {
                        key = "RSA_SIGN_CERT";
                    } else if (CertType.RSA_AUTH_CERT == certType) {
                        key = "RSA_AUTH_CERT";
                    } else if (CertType.SM2_SIGN_CERT == certType) {
                        key = "SM2_SIGN_CERT";
                    } else if (CertType.SM2_AUTH_CERT == certType) {
                        key = "SM2_AUTH_CERT";
                    }
                }
                // If two source types both fall back to ALL_CERT, the one later in key-set
                // iteration overwrites the earlier value.
                userCertMap.put(key, getCertResult.getUserCertMap().get(certType));
            }

        }

    }

    @Override
    public void putData(JSONObject data) {
        data.put("userCertMap",userCertMap);
    }
}
