/*
 * Carries an access token, an auth id and a unique number for a request, extending
 * MsspRequestBase. Its getters and setters store and return values with no checks.
 */
package cn.org.bjca.signet.component.core.bean.protocols;

public class BindOrgIdToAuthIdRequest extends MsspRequestBase{
    private String accessToken;
    private String authId;
    private String uniqueNum;


    public String getAccessToken() {
        return accessToken;
    }

    public String getAuthId() {
        return authId;
    }

    public String getUniqueNum() {
        return uniqueNum;
    }


    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAuthId(String authId) {
        this.authId = authId;
    }

    public void setUniqueNum(String uniqueNum) {
        this.uniqueNum = uniqueNum;
    }

}
