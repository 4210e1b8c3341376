package com.brivodor.uni.plugin;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no other context at hand.
 */
public class MSSGApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
