package cn.org.bjca.signet.component.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.org.bjca.signet.component.core.bean.params.CoreApiConfigBean;
import cn.org.bjca.signet.component.core.callback.SignetBaseCallBack;
import cn.org.bjca.signet.component.core.state.ComponentState;
import cn.org.bjca.signet.component.core.util.JsonUtil;
import cn.org.bjca.signet.component.core.util.PrefsUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Entry of the jobs that need a screen: each callback carries its request code and is run by
 * SignetCoreApiActivity.
 */
public class SignetCoreApi {

    /**
     * Nothing happens when the callback has already reported (bad parameters, no certificate) or
     * another job is still running.
     */
    public static void useCoreFunc(SignetBaseCallBack callBack) {
        if (callBack.isDone() || ComponentState.busy) {
            return;
        }
        ComponentState.busy = true;
        Context context = callBack.getContext();
        SignetCoreApiActivity.coreCallback = callBack;
        Intent intent = new Intent(context, SignetCoreApiActivity.class);
        intent.putExtras(callBack.getBundle());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Mode 1 asks the user to accept the privacy notice before registration and find back.
     */
    public static void setShowPrivacyMode(Context context, int mode) {
        String appId = getConfig(context).getAppId();
        PrefsUtil.putString(context, "SHOW_PRIVACY_MODE_" + appId, String.valueOf(mode));
    }

    /**
     * Reads assets/signet_config.json and keeps its app id as APP_ID, which the store reads.
     */
    public static CoreApiConfigBean getConfig(Context context) {
        try (InputStream in = context.getAssets().open("signet_config.json")) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            CoreApiConfigBean config = JsonUtil.fromJson(buffer.toString("UTF-8"), CoreApiConfigBean.class);
            PrefsUtil.putString(context, "APP_ID", config.getAppId());
            return config;
        } catch (Exception e) {
            throw new IllegalStateException("assets/signet_config.json", e);
        }
    }
}
