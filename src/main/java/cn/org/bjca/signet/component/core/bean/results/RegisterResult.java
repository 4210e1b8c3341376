/*
 * Result of registration (1101): the user's msspID, name and mobile, next to the inherited error
 * fields. RegisterCallBack's failure path sets only the error fields, so these three stay null
 * there.
 */
package cn.org.bjca.signet.component.core.bean.results;

public class RegisterResult extends SignetBaseResult {
    private String msspID;
    private String userName;
    private String userMobile;

    public String getMsspID() {
        return msspID;
    }

    public void setMsspID(String msspID) {
        this.msspID = msspID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserMobile() {
        return userMobile;
    }

    public void setUserMobile(String userMobile) {
        this.userMobile = userMobile;
    }
}
