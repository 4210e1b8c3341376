/*
 * Bean for one certificate policy from AppPolicy. RegisterAction makes a key only when certGenType
 * is COORDINATION, ignoring case. It locks the key with the user's PIN when usePINPolicy is
 * USE_PIN, and with a random PIN otherwise.
 */
package cn.org.bjca.signet.component.core.bean.params;

public class CertPolicy {
    private String algoPolicy;
    private String signType;
    private String certGenType;
    private String usePINPolicy;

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

    public String getCertGenType() {
        return certGenType;
    }

    public void setCertGenType(String certGenType) {
        this.certGenType = certGenType;
    }

    public String getUsePINPolicy() {
        return usePINPolicy;
    }

    public void setUsePINPolicy(String usePINPolicy) {
        this.usePINPolicy = usePINPolicy;
    }
}
