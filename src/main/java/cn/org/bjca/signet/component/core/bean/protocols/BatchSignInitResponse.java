/*
 * Response bean for opening several sign data groups at once. Each entry gives its group id, the
 * algoPolicy and signType pair, a dataType, and one item. That single item is the difference from
 * SignInitResponse, which lists all of a group's items. The nested types are static so they can be
 * built on their own.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;

import java.util.List;

/**
 * Answer of /m2/batchSignInit: one entry per requested sign data group, each with its first item.
 */
public class BatchSignInitResponse extends MsspResponseBase {
    private List<BatchUserSignDataGroupInitListBean> batchUserSignDataGroupInitList;

    public List<BatchUserSignDataGroupInitListBean> getBatchUserSignDataGroupInitList() {
        return batchUserSignDataGroupInitList;
    }

    public void setBatchUserSignDataGroupInitList(List<BatchUserSignDataGroupInitListBean> batchUserSignDataGroupInitList) {
        this.batchUserSignDataGroupInitList = batchUserSignDataGroupInitList;
    }

    public static class BatchUserSignDataGroupInitListBean {
        private String signDataGroupId;
        /**
         * The same algoPolicy and signType pair that RegisterAction passes to keyField to name a
         * stored key.
         */
        private String algoPolicy;
        private String signType;
        private String dataType;
        /**
         * A single item rather than a list, unlike SignInitResponse.signDataInfos.
         */
        private SignDataDetailBean signDataInfo;

        public String getSignDataGroupId() {
            return signDataGroupId;
        }

        public void setSignDataGroupId(String signDataGroupId) {
            this.signDataGroupId = signDataGroupId;
        }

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

        public String getDataType() {
            return dataType;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public SignDataDetailBean getSignDataInfo() {
            return signDataInfo;
        }

        public void setSignDataInfo(SignDataDetailBean signDataInfo) {
            this.signDataInfo = signDataInfo;
        }

        /**
         * Adds no members. It is SignDataInfos under a nested name, and any change to
         * SignDataInfos changes it too.
         */
        public static class SignDataDetailBean extends SignDataInfos {
        }
    }
}
