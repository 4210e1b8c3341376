/*
 * Shared error codes and user-facing messages, all kept as strings. Codes are written as
 * 0x-prefixed hex text. SignetException falls back to ERR_CODE_EXCEPTION when no code is given.
 */
package cn.org.bjca.signet.component.core.consts;

public interface ErrCodeConsts {

    String ERR_CODE_PERMISSION = "0x14100001";

    String ERR_CODE_EXCEPTION = "0x12200000";

    String PARAM_EXCEPTION = "0x12200001";
    String NO_CERT = "0x14300001";
    String NET_UNUSEABLE = "0x14000001";


    /**
     * The codes in this group all start with 0x8000, unlike the 0x1 codes above.
     */
    String AUTHCODE_ERR = "0x80001009";  //验证码错误
    String NO_USER = "0x8000100D";  //缺少用户
    String USER_UNACTIVE = "0x8000100C";  //用户未激活
    String DEVICE_EXIST = "0x80001008";  //设备已存在
    String USER_LOCKED = "0x8000100E";  //用户已锁定
    String NO_PERMISSION_SIGN = "0x8000300A";
    String USER_DOCUID_NOT_MATCH = "0x80004004";
    String USER_DOCUID_NOT_MATCH2 = "0x8000402C";

    String DEVICE_NO_FINGER = "0x14200007";
    String FINGER_NOT_SUPPORT= "0x14200004";

    String USER_CANCEL = "0x11000001";

    String PRIVACY_DENEY = "0x14100002";

    String QR_GENERAL_EXCEPTION = "0x12200020";



    /**
     * The success code is all zeros, which sets it apart from every error code here.
     */
    String SUCCESS_CODE = "0x00000000";

    /**
     * These two messages end in a colon, unlike the other messages.
     */
    String ERR_MSG_EXCEPTION = "异常:";
    String PARAM_EXCEPTION_MSG = "参数异常 : ";
    String NO_CERT_MSG = "本地无证书";
    String NET_UNUSEABLE_MSG = "网络不可用，请检查网络设置";

    String USER_CANCEL_MSG = "用户取消操作";
    String NO_PIN_ERR_MSG = "无Pin策略下请勿传Pin调用签名，以免造成集成误解";


    String SUCCESS_MSG = "成功";
    String NO_LIBS_MSG = "暂不支持此功能";

    String DEVICE_NO_FINGER_MSG = "设备内无指纹";
    String FINGER_NOT_SUPPORT_MSG = "设备不支持指纹";

    String NO_TRUST_CERTS_MSG = "assets目录下未设置可信证书";

    String PERMISSION_DENIED_CAMERA_MSG = "为正确使用功能，请开启相机权限";
    String PERMISSION_DENIED_PHNOE_STATE_MSG = "为正确使用功能，请开启设备信息或电话权限";
    String PRIVACY_DENEY_MSG = "用户不接受隐私协议，功能无法正常执行";
    String QR_GENERAL_EXCEPTION_MSG = "二维码格式不正确";

    String ENT_NO_FUNCTION_MSG = "企业用户不支持此功能";
}
