package cn.org.bjca.signet.component.core.util;

import android.content.Context;

import cn.org.bjca.signet.component.core.storage.UserInfoStore;

public class CertUtils {

    /**
     * True when the user holds every certificate the app policy asks for.
     */
    public static boolean hasCert(Context context, String msspID) {
        return UserInfoStore.getInstance(context).isCertComplete(msspID);
    }
}
