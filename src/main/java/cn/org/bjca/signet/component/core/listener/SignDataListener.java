package cn.org.bjca.signet.component.core.listener;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;

import java.util.List;

public interface SignDataListener {
    void onError(String errCode, String errMsg);
    /**
     * Along with the signed list, the success path carries the certificate and the PIN used.
     */
    void onSignDataInfos(List<SignDataInfos> list, String cert, String pin);
}
