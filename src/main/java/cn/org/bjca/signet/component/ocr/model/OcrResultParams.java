/*
 * A plain holder for the eight text fields the engine reads from either side of an ID card. The
 * activity fills every field and passes the object to ParamValidator.hasEmptyField together with
 * the names of fields to skip. toString renders all eight in one line.
 */
package cn.org.bjca.signet.component.ocr.model;

public class OcrResultParams {

    /**
     * Every field is null until its setter runs; there are no defaults.
     */
    private String userName;

    private String userSex;

    private String userFolk;

    private String userBirthday;

    private String userAddress;

    private String userNum;

    /**
     * Comes only from the back of the card, so the front-side completeness check names this field
     * to skip.
     */
    private String userIDCardIssue;

    /**
     * Also back-side only, and skipped in the same way when a front is checked.
     */
    private String userIDCardPeriod;

    public String getUserName() {
        return userName;
    }

    public String getUserSex() {
        return userSex;
    }

    public String getUserFolk() {
        return userFolk;
    }

    public String getUserBirthday() {
        return userBirthday;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public String getUserNum() {
        return userNum;
    }

    public String getUserIDCardIssue() {
        return userIDCardIssue;
    }

    public String getUserIDCardPeriod() {
        return userIDCardPeriod;
    }

    @Override
    public String toString() {
        return "OcrResultParams{" +
                "userName='" + userName + '\'' +
                ", userSex='" + userSex + '\'' +
                ", userFolk='" + userFolk + '\'' +
                ", userBirthday='" + userBirthday + '\'' +
                ", userAddress='" + userAddress + '\'' +
                ", userNum='" + userNum + '\'' +
                ", userIDCardIssue='" + userIDCardIssue + '\'' +
                ", userIDCardPeriod='" + userIDCardPeriod + '\'' +
                '}';
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public void setUserFolk(String userFolk) {
        this.userFolk = userFolk;
    }

    public void setUserBirthday(String userBirthday) {
        this.userBirthday = userBirthday;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public void setUserNum(String userNum) {
        this.userNum = userNum;
    }

    public void setUserIDCardIssue(String userIDCardIssue) {
        this.userIDCardIssue = userIDCardIssue;
    }

    public void setUserIDCardPeriod(String userIDCardPeriod) {
        this.userIDCardPeriod = userIDCardPeriod;
    }
}
