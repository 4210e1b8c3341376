/*
 * Receives either a loaded list of EnterPriseImage items or an error code and message.
 */
package cn.org.bjca.signet.component.core.listener;

import cn.org.bjca.signet.component.core.bean.params.EnterPriseImage;

import java.util.List;

public interface EnterPriseImageListener {
    void onError(String errCode, String errMsg);
    void onImagesLoaded(List<EnterPriseImage> list);
}
