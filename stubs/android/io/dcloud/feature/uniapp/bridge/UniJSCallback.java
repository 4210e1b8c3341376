// Stand-in for the uni-app runtime (not part of this plug-in): hands one result back to JavaScript.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
