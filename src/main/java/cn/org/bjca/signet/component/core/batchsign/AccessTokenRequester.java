/*
 * Builds one m2/getaccesstoken request from values kept for this user and device, and turns the
 * answer into a single callback. The caller's MessageListener gets onMessage with the access token
 * when errCode is "0". Otherwise it gets onFailure, with either the server's errCode and errMsg or
 * the transport error passed through unchanged.
 */
package cn.org.bjca.signet.component.core.batchsign;

import android.content.Context;

import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.listener.MessageListener;
import cn.org.bjca.signet.component.core.listener.ResultListener;
import cn.org.bjca.signet.component.core.storage.UserInfoStore;
import cn.org.bjca.signet.component.core.util.HttpUtil;

import com.alibaba.fastjson.JSONObject;

/**
 * Trades the user's stored token for an access token, which every signing server call carries.
 */
public class AccessTokenRequester {

    private final Context context;
    private final String msspID;
    private final MessageListener listener;

    public AccessTokenRequester(Context context, String msspID, MessageListener listener) {
        this.context = context;
        this.msspID = msspID;
        this.listener = listener;
    }

    public void request() {
        JSONObject request = new JSONObject();
        request.put("msspID", msspID);
        // Reads the _TOKEN field that RegisterAction.saveUser writes under the same msspID, so the
        // token sent is the one stored when this msspID was registered.
        request.put("token", UserInfoStore.getInstance(context).getField(msspID, "_TOKEN"));
        request.put("deviceID", SignetToolApi.getDeviceId(context).getDeviceId());
        HttpUtil.request(context, "m2/getaccesstoken", request, JSONObject.class, new ResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject response) {
                // Success is only the exact string "0"; a missing errCode also goes to onFailure.
                if ("0".equals(response.getString("errCode"))) {
                    listener.onMessage(response.getString("accessToken"));
                } else {
                    listener.onFailure(response.getString("errCode"), response.getString("errMsg"));
                }
            }

            @Override
            public void onError(String errCode, String errMsg) {
                listener.onFailure(errCode, errMsg);
            }
        });
    }
}
