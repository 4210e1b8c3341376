/*
 * Lists the sign data group ids to open in one call. RequestBase adds the accessToken.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

import java.util.List;

public class BatchSignInitRequest extends RequestBase {
    private List<String> signDataGroupIdList;

    public List<String> getSignDataGroupIdList() {
        return signDataGroupIdList;
    }

    public void setSignDataGroupIdList(List<String> signDataGroupIdList) {
        this.signDataGroupIdList = signDataGroupIdList;
    }
}
