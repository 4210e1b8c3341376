/*
 * Holds the reply to a finished signing step: a group id for the signature data and a list of
 * SignDataInfos, extending MsspResponseBase. The setters keep the given list reference as it is,
 * and the getter returns that same reference.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;

import java.util.List;

public class SignFinishResponse extends MsspResponseBase {
    private String signDataGroupId;
    private List<SignDataInfos> signDataInfos;

    public String getSignDataGroupId() {
        return signDataGroupId;
    }

    public List<SignDataInfos> getSignDataInfos() {
        return signDataInfos;
    }

    public void setSignDataGroupId(String signDataGroupId) {
        this.signDataGroupId = signDataGroupId;
    }

    public void setSignDataInfos(List<SignDataInfos> signDataInfos) {
        this.signDataInfos = signDataInfos;
    }
}
