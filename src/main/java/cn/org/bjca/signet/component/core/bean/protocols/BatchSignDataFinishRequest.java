/*
 * Request bean for finishing several sign data groups in one call. It extends RequestBase, so the
 * accessToken travels with the list. Each list entry names a group and holds exactly one
 * ClientSignDataDetailBean, a job id with its signature. Both nested types are static, so they can
 * be built without an outer instance.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

import java.util.List;

/**
 * Body of /m2/batchSignDataFinish: one signature per sign data group.
 */
public class BatchSignDataFinishRequest extends RequestBase {
    private List<SignDataFinishListBean> signDataFinishList;

    public List<SignDataFinishListBean> getSignDataFinishList() {
        return signDataFinishList;
    }

    public void setSignDataFinishList(List<SignDataFinishListBean> signDataFinishList) {
        this.signDataFinishList = signDataFinishList;
    }

    /**
     * One finished group: its signDataGroupId and the single signed item for it.
     */
    public static class SignDataFinishListBean {
        private String signDataGroupId;
        private ClientSignDataDetailBean clientSignDataDetail;

        public String getSignDataGroupId() {
            return signDataGroupId;
        }

        public void setSignDataGroupId(String signDataGroupId) {
            this.signDataGroupId = signDataGroupId;
        }

        public ClientSignDataDetailBean getClientSignDataDetail() {
            return clientSignDataDetail;
        }

        public void setClientSignDataDetail(ClientSignDataDetailBean clientSignDataDetail) {
            this.clientSignDataDetail = clientSignDataDetail;
        }

        /**
         * Only the job id and signature go back, not the data, document or error fields that
         * SignDataInfos holds.
         */
        public static class ClientSignDataDetailBean {
            private String signDataJobID;
            private String signature;

            public String getSignDataJobID() {
                return signDataJobID;
            }

            public void setSignDataJobID(String signDataJobID) {
                this.signDataJobID = signDataJobID;
            }

            public String getSignature() {
                return signature;
            }

            public void setSignature(String signature) {
                this.signature = signature;
            }
        }
    }
}
