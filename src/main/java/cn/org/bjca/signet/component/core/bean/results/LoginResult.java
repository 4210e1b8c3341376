/*
 * Holds a login outcome: a sign-data job id, a certificate string and a list of SignDataInfos,
 * extending SignetBaseResult. Each field is filled through its own setter and stays null until it
 * is set.
 */
package cn.org.bjca.signet.component.core.bean.results;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;

import java.util.List;

public class LoginResult extends SignetBaseResult {
    private String signDataJobId;
    private String cert;
    private List<SignDataInfos> signDataInfos;

    public String getCert() {
        return cert;
    }

    public List<SignDataInfos> getSignDataInfos() {
        return signDataInfos;
    }

    public String getSignDataJobId() {
        return signDataJobId;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public void setSignDataInfos(List<SignDataInfos> signDataInfos) {
        this.signDataInfos = signDataInfos;
    }

    public void setSignDataJobId(String signDataJobId) {
        this.signDataJobId = signDataJobId;
    }

    @Override
    public String toString() {
        // Prints this class's fields first and then the parent's toString. A null field shows as
        // the text null, and the list prints through its own toString.
        return "LoginResult{" +
                "signDataJobId='" + signDataJobId + '\'' +
                ", cert='" + cert + '\'' +
                ", signDataInfos=" + signDataInfos +
                "} " + super.toString();
    }
}
