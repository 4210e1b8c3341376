package cn.org.bjca.signet.component.seal.consts;

/**
 * Hand-over between the signature screen and the capture screen.
 */
public interface SetSignImgConst {
    String BUNDLE_KEY_SIGN_IMAGE = "BUNDLE_KEY_SIGN_IMAGE";
    String BUNDLE_KEY_EXCEPTION_MSG = "BUNDLE_KEY_EXCEPTION_MSG";
    int RESULT_SIGN_IMAGE = 18;
    int RESULT_CANCEL = 19;
}
