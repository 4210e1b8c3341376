/*
 * Result of finding a user back (1102): the user's msspID, next to the inherited error code and
 * message.
 */
package cn.org.bjca.signet.component.core.bean.results;

public class FindBackUserResult extends SignetBaseResult {
    private String msspID;

    public String getMsspID() {
        return msspID;
    }

    public void setMsspID(String msspID) {
        this.msspID = msspID;
    }
}
