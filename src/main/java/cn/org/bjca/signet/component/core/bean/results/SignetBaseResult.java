package cn.org.bjca.signet.component.core.bean.results;

/**
 * Error code and message shared by every SDK result; returnResult fills in the success pair.
 */
public class SignetBaseResult {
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
