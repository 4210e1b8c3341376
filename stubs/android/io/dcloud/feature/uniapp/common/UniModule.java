// Stand-in for the uni-app runtime (not part of this plug-in): the base of a native module. The host
// sets mUniSDKInstance when it loads the module.
package io.dcloud.feature.uniapp.common;

import android.content.Context;

public abstract class UniModule {

    public UniSDKInstance mUniSDKInstance;

    /** The running page instance; it gives the module its context. */
    public static class UniSDKInstance {
        private final Context context;

        public UniSDKInstance(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }
    }
}
