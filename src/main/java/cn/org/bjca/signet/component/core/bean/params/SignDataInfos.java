/*
 * Plain getter and setter bean. BatchSignInitResponse's SignDataDetailBean extends it, while
 * SignFinishRequest and SignInitResponse carry lists of it. No setter checks or changes its value,
 * so every field is exactly what was last set or mapped from JSON.
 */
package cn.org.bjca.signet.component.core.bean.params;

/**
 * One item of a signing job, as the server sends it and as it is signed.
 */
public class SignDataInfos {
    /**
     * Identifies the item. BatchSignDataFinishRequest's ClientSignDataDetailBean pairs the same
     * kind of job id with a signature.
     */
    private String signDataJobID;
    private String data;
    private String signParame;
    private String docuName;
    private String docuUrl;
    /**
     * The only field that carries the item's signed output.
     */
    private String signature;
    private String businessId;
    private String serialNum;
    /**
     * A per-item result, separate from the response-level errCode and errMsg in MsspResponseBase.
     */
    private String errCode;
    private String errMsg;

    public String getSignDataJobID() {
        return signDataJobID;
    }

    public void setSignDataJobID(String signDataJobID) {
        this.signDataJobID = signDataJobID;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSignParame() {
        return signParame;
    }

    public void setSignParame(String signParame) {
        this.signParame = signParame;
    }

    public String getDocuName() {
        return docuName;
    }

    public void setDocuName(String docuName) {
        this.docuName = docuName;
    }

    public String getDocuUrl() {
        return docuUrl;
    }

    public void setDocuUrl(String docuUrl) {
        this.docuUrl = docuUrl;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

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
