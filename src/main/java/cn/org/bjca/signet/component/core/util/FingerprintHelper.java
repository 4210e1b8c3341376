package cn.org.bjca.signet.component.core.util;

import android.content.Context;

import cn.org.bjca.signet.component.core.consts.ErrCodeConsts;
import cn.org.bjca.signet.component.core.listener.StatusListener;

import javax.crypto.SecretKey;

/**
 * Fingerprint unlock of the stored PIN.
 */
public class FingerprintHelper {

    public static SecretKey getKey(String msspID, String appId) throws Exception {
        throw new Exception(ErrCodeConsts.NO_LIBS_MSG);
    }

    public static void authenticate(Context context, String msspID, StatusListener listener) {
        listener.onEndMessage(ErrCodeConsts.NO_LIBS_MSG);
    }
}
