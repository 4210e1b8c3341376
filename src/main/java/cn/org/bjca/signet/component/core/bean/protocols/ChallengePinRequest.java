/*
 * Carries an algoPolicy and signType pair, the same two fields CertPolicy holds, plus a memo. The
 * accessToken comes from RequestBase.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class ChallengePinRequest extends RequestBase {
    private String algoPolicy;
    private String signType;
    private String memo;

    public String getAlgoPolicy() {
        return algoPolicy;
    }

    public void setAlgoPolicy(String algoPolicy) {
        this.algoPolicy = algoPolicy;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
