/*
 * Holds an accessToken, the value AccessTokenRequester hands its listener; every request bean
 * extending it sends one.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class RequestBase extends MsspRequestBase {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
