/*
 * Fetches one enterprise seal image, chosen by the image ID given at construction, and returns it
 * to the calling activity. start requests an access token first, and only on success does
 * fetchEnterpriseSealImage post the token and image ID to m2/getenterprisesealimage. A successful
 * reply is wrapped in an EnterpriseSealImg. Token failures, transport errors and non-zero server
 * codes all go to returnError with their original code and message.
 */
package cn.org.bjca.signet.component.core.batchsign;

import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.bean.protocols.EnterPriseSealImageRequest;
import cn.org.bjca.signet.component.core.bean.protocols.EnterPriseSealImageResponse;
import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealImg;
import cn.org.bjca.signet.component.core.listener.ResultListener;
import cn.org.bjca.signet.component.core.listener.MessageListener;
import cn.org.bjca.signet.component.core.util.HttpUtil;

public class EnterpriseSealImageAction {

    private final SignetCoreApiActivity activity;
    private final String userId;
    private final String imageId;

    public EnterpriseSealImageAction(SignetCoreApiActivity activity, String userId, String imageId) {
        // The progress indicator appears as soon as the action is built, before start is called.
        activity.showProgress();
        this.activity=activity;
        this.userId=userId;
        this.imageId=imageId;
    }

    /**
     * 获取企业印章图像
     */
    private void fetchEnterpriseSealImage(String accessToken) {

        EnterPriseSealImageRequest imageRequest = new EnterPriseSealImageRequest();
        imageRequest.setAccessToken(accessToken);
        // The image ID is passed through exactly as the caller supplied it, with no check for null
        // or empty.
        imageRequest.setImageID(imageId);

        HttpUtil.request(activity, "m2/getenterprisesealimage",
                imageRequest, EnterPriseSealImageResponse.class,
                new ResultListener<EnterPriseSealImageResponse>() {

                    @Override
                    public void onResult(EnterPriseSealImageResponse imageResponse) {
                        String errCode = imageResponse.getErrCode();
                        // Server code "0" is success. The image value from the response is placed
                        // into the result unchanged, without decoding or validation.
                        if ("0".equalsIgnoreCase(errCode)) {
                            EnterpriseSealImg enterpriseSealImg = new EnterpriseSealImg();
                            enterpriseSealImg.setEnterpriseImage(imageResponse.getImage());
                            // Success is reported through returnResult, and any other code through
                            // returnError with the server's message.
                            activity.returnResult(enterpriseSealImg);
                        } else {
                            activity.returnError(imageResponse.getErrCode(),
                                    imageResponse.getErrMsg());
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
                fetchEnterpriseSealImage(accessToken);
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                // A token failure ends the action here, so no image request is made.
                activity.returnError(errCode, errMsg);
            }
        }).request();
    }

}
