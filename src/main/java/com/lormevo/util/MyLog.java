/*
 * Writes debug messages and exception stack traces to the Android log under the tag MSSG.
 */
package com.lormevo.util;

import android.util.Log;

public class MyLog {

    private static final String TAG = "MSSG";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void printStackTrace(Exception ex) {
        Log.e(TAG, ex.getMessage(), ex);
    }
}
