/*
 * Checked exception that carries an error code. The message-only constructor keeps
 * ERR_CODE_EXCEPTION, and the two-argument constructor replaces it.
 */
package cn.org.bjca.signet.component.core.exception;

import cn.org.bjca.signet.component.core.consts.ErrCodeConsts;

public class SignetException extends Exception {

    private String errCode = ErrCodeConsts.ERR_CODE_EXCEPTION;

    private SignetException(){

    }

    public SignetException(String message) {
        super(message);
    }

    public SignetException(String errCode,String message) {
        super(message);
        this.errCode = errCode;
    }

    public String getErrCode() {
        return errCode;
    }
}
