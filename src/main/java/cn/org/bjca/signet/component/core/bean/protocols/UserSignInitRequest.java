/*
 * Names a single sign data group to open, the one-group form of BatchSignInitRequest's id list.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class UserSignInitRequest extends RequestBase {
    private String signDataGroupId;

    public String getSignDataGroupId() {
        return signDataGroupId;
    }

    public void setSignDataGroupId(String signDataGroupId) {
        this.signDataGroupId = signDataGroupId;
    }
}
