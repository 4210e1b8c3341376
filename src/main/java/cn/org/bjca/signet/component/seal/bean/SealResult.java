/*
 * Plain holder of the error code, the message and the image text, with a getter and setter for
 * each and no checks.
 */
package cn.org.bjca.signet.component.seal.bean;

/**
 * What the signature screen reports: the Base64 PNG image on success.
 */
public class SealResult {
    private String errCode;
    private String errMsg;
    /**
     * Nothing here checks that this is valid Base64.
     */
    private String signImageSrc;

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getSignImageSrc() {
        return signImageSrc;
    }

    public void setSignImageSrc(String signImageSrc) {
        this.signImageSrc = signImageSrc;
    }
}
