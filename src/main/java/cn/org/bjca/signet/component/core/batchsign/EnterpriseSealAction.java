/*
 * Fetches the enterprise seal list for a user and returns it to the calling activity. start
 * requests an access token first, and only on success does fetchEnterpriseSeal post to
 * m2/getenterpriseseal. The response is repackaged as an EnterpriseSealBaseInfo holding the
 * enterprise name and the seal list. Token failures, transport errors and non-zero server codes
 * all go to the activity's returnError with their original code and message.
 */
package cn.org.bjca.signet.component.core.batchsign;

import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.bean.protocols.EnterPriseSealRequest;
import cn.org.bjca.signet.component.core.bean.protocols.EnterPriseSealResponse;
import cn.org.bjca.signet.component.core.bean.protocols.RequestBase;
import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealBaseInfo;
import cn.org.bjca.signet.component.core.listener.ResultListener;
import cn.org.bjca.signet.component.core.listener.MessageListener;
import cn.org.bjca.signet.component.core.util.HttpUtil;

public class EnterpriseSealAction {

    private final SignetCoreApiActivity activity;
    private final String userId;

    public EnterpriseSealAction(SignetCoreApiActivity activity, String userId) {
        // The progress indicator appears as soon as the action is built, before start is called.
        activity.showProgress();
        this.activity=activity;
        this.userId=userId;
    }

    /**
     * 获取企业印章
     */
    private void fetchEnterpriseSeal(String accessToken) {

        RequestBase requestBase = new EnterPriseSealRequest();
        // Only the access token is set on the request here.
        requestBase.setAccessToken(accessToken);
        HttpUtil.request(activity, "m2/getenterpriseseal",
                requestBase, EnterPriseSealResponse.class,
                new ResultListener<EnterPriseSealResponse>() {

                    @Override
                    public void onResult(EnterPriseSealResponse sealResponse) {
                        String errCode = sealResponse.getErrCode();
                        // Server code "0" is success. The name and seal list are copied into the
                        // result object as they are, with no check for null or empty values.
                        if ("0".equalsIgnoreCase(errCode)) {
                            EnterpriseSealBaseInfo enterpriseSealBaseInfo = new EnterpriseSealBaseInfo();
                            enterpriseSealBaseInfo.setEnterpriseName(sealResponse.getName());
                            enterpriseSealBaseInfo.setList(sealResponse.getEnterpriseSeal());
                            // Success is reported through returnResult, and any other code through
                            // returnError. Each response therefore leads to exactly one of the two
                            // calls.
                            activity.returnResult(enterpriseSealBaseInfo);
                        } else {
                            activity.returnError(sealResponse.getErrCode(),
                                    sealResponse.getErrMsg());
                        }
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        // Errors reported by HttpUtil itself are passed through unchanged.
                        activity.returnError(errCode, errMsg);
                    }
                });

    }

    public void start() {
        new AccessTokenRequester(activity, userId, new MessageListener() {
            @Override
            public void onMessage(String accessToken) {
                fetchEnterpriseSeal(accessToken);
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                // A token failure ends the action here, so the seal request is never sent.
                activity.returnError(errCode, errMsg);
            }
        }).request();
    }

}
