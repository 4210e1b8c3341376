/*
 * Removes a device from the user's account on the server and reports the outcome to the calling
 * activity. start first obtains an access token through AccessTokenRequester, and only then does
 * deleteDevice post a removal request to m2/removeuserdevice. Each path, whether a token failure,
 * a transport error, a server error or success, ends in a returnError or returnResult call on the
 * activity.
 */
package cn.org.bjca.signet.component.core.batchsign;

import android.content.Intent;

import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.bean.protocols.DeleteDeviceRequest;
import cn.org.bjca.signet.component.core.bean.protocols.MsspResponseBase;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.callback.ResponseCallback;
import cn.org.bjca.signet.component.core.callback.TokenCallback;
import cn.org.bjca.signet.component.core.util.RequestSender;

public class DeleteDeviceAction {

    private final SignetCoreApiActivity activity;
    private final String userId;

    public DeleteDeviceAction(SignetCoreApiActivity activity, String userId) {
        // The loading indicator is shown as soon as the action is built, so it is already visible
        // before start issues any network call.
        activity.showLoading();
        this.activity=activity;
        this.userId=userId;
    }

    private void deleteDevice(String accessToken) {
        DeleteDeviceRequest deleteDeviceRequest = new DeleteDeviceRequest();
        deleteDeviceRequest.setAccessToken(accessToken);
        deleteDeviceRequest.setVersion("2.0");
        Intent intent = activity.getIntent();
        // The device to remove is not a constructor argument; it is read from the extra named
        // DEL_DEVIVE_ID on the intent that launched the activity.
        deleteDeviceRequest.setDeviceID(intent.getStringExtra("DEL_DEVIVE_ID"));
        RequestSender.send(activity, "m2/removeuserdevice", deleteDeviceRequest,
                MsspResponseBase.class, new ResponseCallback<MsspResponseBase>() {
                    @Override
                    public void onResult(MsspResponseBase msspResponseBase) {
                        // An errCode of "0" means the server removed the device, and success
                        // carries an empty SignetBaseResult; any other code is forwarded together
                        // with the server's message.
                        if ("0".equalsIgnoreCase(msspResponseBase.getErrCode())){
                            activity.returnResult(new SignetBaseResult());
                        }else
                            activity.returnError(msspResponseBase.getErrCode(), msspResponseBase.getErrMsg());
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                            activity.returnError(errCode, errMsg);
                    }
                });

    }

    public void start() {

        new AccessTokenRequester(activity, userId, new TokenCallback() {
            @Override
            public void onMessage(String accessToken) {
                deleteDevice(accessToken);
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                // A token failure ends the action here, so no removal request is sent.
                activity.returnError(errCode, errMsg);
            }
        }).request();
    }

}
