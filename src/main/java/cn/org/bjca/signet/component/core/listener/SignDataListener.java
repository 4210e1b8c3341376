package cn.org.bjca.signet.component.core.listener;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;

import java.util.List;

public interface SignDataListener {
    void onError(String errCode, String errMsg);
    /**
     * Along with the list, the success path also carries an errCode and errMsg.
     */
    void onSignDataInfos(List<SignDataInfos> list, String errCode, String errMsg);
}
