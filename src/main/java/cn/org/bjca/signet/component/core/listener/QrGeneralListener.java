/*
 * Receives the QR content with its QrGeneralType, or an error code and message.
 */
package cn.org.bjca.signet.component.core.listener;

import cn.org.bjca.signet.component.core.enums.QrGeneralType;

public interface QrGeneralListener {
    void onQrGeneralResult(QrGeneralType qrGeneralType, String content);
    void onError(String errCode, String errMsg);
}
