/*
 * Result of a signing job: signer certificate, job id, the per-item SignDataInfos and a PIN, next
 * to the inherited error fields. The failure paths of both signing callbacks set only the error
 * pair, so every field here is null then.
 */
package cn.org.bjca.signet.component.core.bean.results;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import java.util.List;

public class SignDataResult extends SignetBaseResult {
    private String cert;
    private String signDataJobId;
    /**
     * Kept by reference; a caller that changes the list changes this result.
     */
    private List<SignDataInfos> signDataInfos;
    private String pin;

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public String getSignDataJobId() {
        return signDataJobId;
    }

    public void setSignDataJobId(String signDataJobId) {
        this.signDataJobId = signDataJobId;
    }

    public List<SignDataInfos> getSignDataInfos() {
        return signDataInfos;
    }

    public void setSignDataInfos(List<SignDataInfos> signDataInfos) {
        this.signDataInfos = signDataInfos;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
