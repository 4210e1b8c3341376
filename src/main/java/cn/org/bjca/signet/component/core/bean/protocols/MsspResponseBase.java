/*
 * The response beans extend it, so a success check reads getErrCode and compares it with "0".
 * errMsg holds the reason when it is not.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

/**
 * Every server answer: errCode "0" on success.
 */
public class MsspResponseBase {
    private String errCode;
    private String errMsg;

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
}
