package cn.org.bjca.signet.component.core.util;

import android.content.Context;

/**
 * The SDK's key-value settings (app id, app policy, privacy mode, device id). A missing key reads as "".
 */
public class PrefsUtil {

    private static final String PREFS_NAME = "signet_prefs";

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
