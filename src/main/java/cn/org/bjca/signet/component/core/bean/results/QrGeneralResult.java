/*
 * Result of a QR code job, carrying a signing result and a registration result. Each nested result
 * has its own error code and message, separate from this object's own pair.
 */
package cn.org.bjca.signet.component.core.bean.results;

public class QrGeneralResult extends SignetBaseResult {
    private SignDataResult signResult;
    private RegisterResult registerResult;

    public SignDataResult getSignResult() {
        return signResult;
    }

    public void setSignResult(SignDataResult signResult) {
        this.signResult = signResult;
    }

    public RegisterResult getRegisterResult() {
        return registerResult;
    }

    public void setRegisterResult(RegisterResult registerResult) {
        this.registerResult = registerResult;
    }
}
