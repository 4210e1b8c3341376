/*
 * Reports activation either as a type, an ID and a code, or as an error code and message.
 */
package cn.org.bjca.signet.component.core.listener;

import cn.org.bjca.signet.component.core.enums.ActivateType;

public interface ActivateListener {
    void onActivated(ActivateType type,String mssp_id,String mssp_code);
    void onError(String errCode, String errMsg);
}
