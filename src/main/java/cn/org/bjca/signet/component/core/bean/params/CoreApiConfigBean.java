/*
 * An application id and a server address held as two string properties, filled by JSON property
 * name.
 */
package cn.org.bjca.signet.component.core.bean.params;

/**
 * Contents of assets/signet_config.json.
 */
public class CoreApiConfigBean {
    private String appId;
    private String serverUrl;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
