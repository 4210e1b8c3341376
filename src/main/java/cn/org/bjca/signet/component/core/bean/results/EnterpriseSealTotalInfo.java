/*
 * Result of the 1603 seal listing: one EnterpriseResultInfo with the company details, next to the
 * inherited error code and message.
 */
package cn.org.bjca.signet.component.core.bean.results;

import cn.org.bjca.signet.component.core.bean.params.EnterpriseResultInfo;

public class EnterpriseSealTotalInfo extends SignetBaseResult {
    /**
     * EnterpriseSealTotalCallBack sets an empty EnterpriseResultInfo here on failure, so a handler
     * sees a non-null value on that path too.
     */
    private EnterpriseResultInfo enterPriseResultInfo;

    public EnterpriseResultInfo getEnterPriseResultInfo() {
        return enterPriseResultInfo;
    }

    public void setEnterPriseResultInfo(EnterpriseResultInfo enterPriseResultInfo) {
        this.enterPriseResultInfo = enterPriseResultInfo;
    }
}
