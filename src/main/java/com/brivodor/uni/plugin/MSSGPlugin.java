/*
 * Bridges a digital-signing SDK to the uni-app JavaScript layer. Each script-callable method takes
 * plain strings from script and turns any type string into an SDK enum through one of the private
 * get...Type helpers. Tool operations on SignetToolApi run directly and answer at once. Core
 * operations go through SignetCoreApi.useCoreFunc, with an anonymous callback subclass whose
 * overridden result hook receives the SDK's answer. On both paths the SDK result is wrapped in a
 * module ...ResultData object and passed to invokeCall, which serializes it with toJson and hands
 * it to the script callback. The class holds no field besides the log tag and reads the context
 * from mUniSDKInstance on every call.
 */
package com.brivodor.uni.plugin;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import cn.org.bjca.signet.component.core.activity.SignetCoreApi;
import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.results.AnalyzeCertResult;
import cn.org.bjca.signet.component.core.bean.results.DocuInfoResult;
import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealBaseInfo;
import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealImg;
import cn.org.bjca.signet.component.core.bean.results.EnterpriseSealTotalInfo;
import cn.org.bjca.signet.component.core.bean.results.FindBackUserResult;
import cn.org.bjca.signet.component.core.bean.results.GetCertResult;
import cn.org.bjca.signet.component.core.bean.results.GetDeviceIdResult;
import cn.org.bjca.signet.component.core.bean.results.GetUserListResult;
import cn.org.bjca.signet.component.core.bean.results.LoginResult;
import cn.org.bjca.signet.component.core.bean.results.QrGeneralResult;
import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataPinResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.bean.results.SignImageResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.bean.results.UserStateResult;
import cn.org.bjca.signet.component.core.callback.CheckStateCallBack;
import cn.org.bjca.signet.component.core.callback.DocuInfoCallBack;
import cn.org.bjca.signet.component.core.callback.EnterpriseSealBaseCallBack;
import cn.org.bjca.signet.component.core.callback.EnterpriseSealImgCallBack;
import cn.org.bjca.signet.component.core.callback.EnterpriseSealTotalCallBack;
import cn.org.bjca.signet.component.core.callback.FindBackUserCallBack;
import cn.org.bjca.signet.component.core.callback.LoginCallBack;
import cn.org.bjca.signet.component.core.callback.OcrCallBack;
import cn.org.bjca.signet.component.core.callback.QrGeneralCallBack;
import cn.org.bjca.signet.component.core.callback.RegisterCallBack;
import cn.org.bjca.signet.component.core.callback.SetFingerCallBack;
import cn.org.bjca.signet.component.core.callback.SetSignImageCallBack;
import cn.org.bjca.signet.component.core.callback.SignDataBindOrgIdCallBack;
import cn.org.bjca.signet.component.core.callback.SignDataCallBack;
import cn.org.bjca.signet.component.core.callback.SignDataWithPinCallBack;
import cn.org.bjca.signet.component.core.consts.ErrCodeConsts;
import cn.org.bjca.signet.component.core.enums.CertType;
import cn.org.bjca.signet.component.core.enums.FindBackType;
import cn.org.bjca.signet.component.core.enums.IdCardType;
import cn.org.bjca.signet.component.core.enums.OcrOperType;
import cn.org.bjca.signet.component.core.enums.RegisterType;
import cn.org.bjca.signet.component.core.enums.SetFingerOperType;
import cn.org.bjca.signet.component.core.enums.SetSignImgType;

import com.lormevo.util.MyLog;
import com.brivodor.uni.plugin.module.AnalyzeCertResultData;
import com.brivodor.uni.plugin.module.BaseResultData;
import com.brivodor.uni.plugin.module.CommonResultData;
import com.brivodor.uni.plugin.module.DocuInfoResultData;
import com.brivodor.uni.plugin.module.EnterpriseSealBaseInfoResultData;
import com.brivodor.uni.plugin.module.EnterpriseSealImgResultData;
import com.brivodor.uni.plugin.module.EnterpriseSealTotalInfoResultData;
import com.brivodor.uni.plugin.module.FindBackResultData;
import com.brivodor.uni.plugin.module.GetCertResultData;
import com.brivodor.uni.plugin.module.GetDeviceIdResultData;
import com.brivodor.uni.plugin.module.GetUserListResultData;
import com.brivodor.uni.plugin.module.LoginResultData;
import com.brivodor.uni.plugin.module.OcrResultData;
import com.brivodor.uni.plugin.module.QrGeneralResultData;
import com.brivodor.uni.plugin.module.RegisterResultData;
import com.brivodor.uni.plugin.module.SignDataResultData;
import com.brivodor.uni.plugin.module.SignDataPinResultData;
import com.brivodor.uni.plugin.module.SignImageResultData;
import com.brivodor.uni.plugin.module.UserStateResultData;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.Map;

/**
 * Public methods return void, so results reach script only through the UniJSCallback argument,
 * which the anonymous SDK callbacks capture and use when they are called. Most catch blocks only
 * log the exception and never invoke the callback, so script sees no answer on a failure there.
 * clearCert is the one method whose catch block builds an error result for the caller.
 */
public class MSSGPlugin extends UniModule {

    /**
     * Tag for android.util.Log. Only findBackByUserInfo writes with it; all other logging goes
     * through MyLog.
     */
    private static final String TAG = "debug";

    /***
     * 获取证书类型枚举
     * @param type
     * @return
     */
    private CertType getCertType(String type) {
        // A missing type falls back to ALL_CERT. Upper-casing lets script pass any letter case, so
        // "sm2_sign_cert" becomes SM2_SIGN_CERT.
        type = null == type ? "ALL_CERT" : type;
        type = type.toUpperCase();
        // Preset to ALL_CERT, so any string matching none of the branches, such as "RSA", also
        // yields ALL_CERT rather than an error.
        CertType result = CertType.ALL_CERT;
        if ("ALL_CERT".equals(type)) {
            result = CertType.ALL_CERT;
        } else if ("RSA_SIGN_CERT".equals(type)) {
            result = CertType.RSA_SIGN_CERT;
        } else if ("RSA_AUTH_CERT".equals(type)) {
            result = CertType.RSA_AUTH_CERT;
        } else if ("SM2_SIGN_CERT".equals(type)) {
            result = CertType.SM2_SIGN_CERT;
        } else if ("SM2_AUTH_CERT".equals(type)) {
            result = CertType.SM2_AUTH_CERT;
        }
        return result;
    }

    /**
     * 获取上下文
     *
     * @return
     */
    private Context getContext() {
        // The context is read from the running uni-app instance on each call rather than cached in
        // a field.
        Context context = this.mUniSDKInstance.getContext();
        // Both log lines are diagnostic only. The application-level context printed first is not
        // what this method returns.
        MyLog.log("getContext():::" + MSSGApplication.getContext());
        MyLog.log("getContext():::" + this.mUniSDKInstance.getContext());
        return context;
    }

    /***
     * 找回类型
     * @param type
     * @return
     */
    private FindBackType getFindBackType(String type) {
        // Null defaults to user recovery. After upper-casing, only "FINDBACK_ENTERPRISE" switches
        // to the enterprise type, and every other string stays FINDBACK_USER.
        type = type == null ? "FINDBACK_USER" : type;
        type = type.toUpperCase();
        FindBackType result = FindBackType.FINDBACK_USER;
        if ("FINDBACK_USER".equals(type)) {
            result = FindBackType.FINDBACK_USER;
        } else if ("FINDBACK_ENTERPRISE".equals(type)) {
            result = FindBackType.FINDBACK_ENTERPRISE;
        }
        return result;
    }

    /**
     * 证件类型
     * @param id
     * @return
     */
    private IdCardType getIdCardType(String id) {
        // Null or unrecognized codes resolve to SF. Matching uses the upper-cased code, so "hk"
        // gives HK.
        id = id == null ? "SF" : id;
        id = id.toUpperCase();
        IdCardType result = IdCardType.SF;
        if ("HK".equals(id)) {
            result = IdCardType.HK;
        } else if ("HZ".equals(id)) {
            result = IdCardType.HZ;
        } else if ("JG".equals(id)) {
            result = IdCardType.JG;
        } else if ("JI".equals(id)) {
            result = IdCardType.JI;
        } else if ("JL".equals(id)) {
            result = IdCardType.JL;
        } else if ("SB".equals(id)) {
            result = IdCardType.SB;
        } else if ("SF".equals(id)) {
            result = IdCardType.SF;
        } else if ("SG".equals(id)) {
            result = IdCardType.SG;
        } else if ("WZ".equals(id)) {
            result = IdCardType.WZ;
        } else if ("GA".equals(id)) {
            result = IdCardType.GA;
        } else if ("XJ".equals(id)) {
            result = IdCardType.XJ;
        }
        return result;
    }

    /**
     * SDK OCR 操作
     *
     * @param type
     * @return
     */
    private OcrOperType getOcrOperType(String type) {
        // Null becomes "GET_INFO", which matches neither branch below, so the result stays at the
        // REGISTER preset. Only "REGISTER_BACKINFO", in any case, selects the other operation.
        type = type == null ? "GET_INFO" : type;
        type = type.toUpperCase();
        OcrOperType result = OcrOperType.REGISTER;
        if ("REGISTER".equals(type)) {
            result = OcrOperType.REGISTER;
        } else if ("REGISTER_BACKINFO".equals(type)) {
            result = OcrOperType.REGISTER_BACKINFO;
        }
        return result;
    }

    /**
     * 指纹启用方式
     *
     * @param type
     * @return
     */
    private SetFingerOperType getSetFingerOperType(String type) {
        // Null or any unknown string gives ENABLE_FINGER. Only "DISABLE_FINGER", in any letter
        // case, selects the disabling operation.
        type = type == null ? "ENABLE_FINGER" : type;
        type = type.toUpperCase();
        SetFingerOperType result = SetFingerOperType.ENABLE_FINGER;
        if ("ENABLE_FINGER".equals(type)) {
            result = SetFingerOperType.ENABLE_FINGER;
        } else if ("DISABLE_FINGER".equals(type)) {
            result = SetFingerOperType.DISABLE_FINGER;
        }
        return result;
    }

    /**
     * Maps the script's type string to the way the signature image is set. Null or unmatched input
     * gives SET_HANDWRITING, and only "PICTURE_HANDWRITING", in any case, selects the other mode.
     */
    private SetSignImgType getSetSignImgType(String type) {
        type = null == type ? "SET_HANDWRITING" : type;
        type = type.toUpperCase();
        SetSignImgType result = SetSignImgType.SET_HANDWRITING;
        if ("SET_HANDWRITING".equals(type)) {
            result = SetSignImgType.SET_HANDWRITING;
        } else if ("PICTURE_HANDWRITING".equals(type)) {
            result = SetSignImgType.PICTURE_HANDWRITING;
        }
        return result;
    }

    /**
     * Single exit point for every SDK result in this class: the wrapper is serialized with toJson
     * and the value handed to script. A null callback is skipped silently, so script may call any
     * method without one and only the SDK's own effects happen.
     */
    private void invokeCall(UniJSCallback cb, BaseResultData result) {
        if (cb != null) {
            // Every call site passes a freshly constructed wrapper, so result is never null here.
            cb.invoke(result.toJson());
        }
    }

    /***
     * 分析证书
     * @param cert
     * @param cb
     */
    @UniJSMethod
    public void analyzeCert(String cert, UniJSCallback cb) {
        try {
            // Synchronous tool call: the certificate string is parsed at once, and the callback is
            // invoked before this method returns.
            AnalyzeCertResult certResult = SignetToolApi.analyzeCert(cert);
            AnalyzeCertResultData resultData = new AnalyzeCertResultData(certResult);
            invokeCall(cb, resultData);
        } catch (Exception ex) {
            // If parsing throws, the exception is only logged and cb is never invoked.
            MyLog.printStackTrace(ex);
        }
    }

    /**
     * 校验用户状态
     *
     * @param param
     * @param cb
     */
    @UniJSMethod
    public void checkState(String param, UniJSCallback cb) {
        try {
            // useCoreFunc takes the callback object itself as the request. The constructor
            // arguments carry the inputs, and the overridden onCheckKeyStateResult receives the
            // answer. Every core method below repeats this pattern with a different callback
            // class.
            SignetCoreApi.useCoreFunc(new CheckStateCallBack(getContext(), param) {
                @Override
                public void onCheckKeyStateResult(UserStateResult result) {
                    UserStateResultData resultData = new UserStateResultData(result);
                    invokeCall(cb, resultData);
                }
            });
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /**
     * 清除证书
     *
     * @param userId
     * @param type
     * @param cb
     */
    @UniJSMethod
    public void clearCert(String userId, String type, UniJSCallback cb) {
        try {
            // The type string goes through getCertType, so a null or unknown type clears with
            // ALL_CERT.
            SignetBaseResult result = SignetToolApi.clearCert(getContext(), userId, getCertType(type));
            CommonResultData resultData = new CommonResultData(result);
            invokeCall(cb, resultData);
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
            // The SDK can throw before it clears anything, e.g. without its config; the caller
            // still gets an answer.
            SignetBaseResult result = new SignetBaseResult();
            // The code and message come from the SDK's constants, with the exception text appended
            // so script can see what failed. An exception without a message appends the text
            // "null".
            result.setErrCode(ErrCodeConsts.ERR_CODE_EXCEPTION);
            result.setErrMsg(ErrCodeConsts.ERR_MSG_EXCEPTION + ex.getMessage());
            // Wrapped in the same CommonResultData as the success path, so script parses one shape
            // whether the call succeeded or threw.
            invokeCall(cb, new CommonResultData(result));
        }
    }

    /***
     * 企业--找回
     * @param orgName
     * @param licenseNo
     * @param createUserName
     * @param cb
     */
    @UniJSMethod
    public void findBackByCorporate(String orgName, String licenseNo, String createUserName, UniJSCallback cb) {
        try {
            // Enterprise recovery by organization name, license number and creator name. This is
            // the same request as findBackByCorporatePin, except that no PIN is passed to the
            // constructor.
            SignetCoreApi.useCoreFunc(new FindBackUserCallBack(getContext(), orgName, licenseNo, createUserName) {
                @Override
                public void onFindBackResult(FindBackUserResult result) {
                    FindBackResultData resultData = new FindBackResultData(result);
                    invokeCall(cb, resultData);
                }
            });
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /***
     * 企业--找回--指定PIN
     * @param orgName
     * @param licenseNo
     * @param createUserName
     * @param userPin
     * @param cb
     */
    @UniJSMethod
    public void findBackByCorporatePin(String orgName, String licenseNo, String createUserName, String userPin, UniJSCallback cb) {
        try {
            // Adds userPin as a fifth constructor argument. The result goes through the same
            // FindBackResultData wrapper as the other recovery methods.
            SignetCoreApi.useCoreFunc(new FindBackUserCallBack(getContext(), orgName, licenseNo, createUserName, userPin) {
                @Override
                public void onFindBackResult(FindBackUserResult result) {
                    FindBackResultData resultData = new FindBackResultData(result);
                    invokeCall(cb, resultData);
                }
            });
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /***
     * 通过SDK找回
     * @param type
     * @param cb
     */
    @UniJSMethod
    public void findBackByUI(String type, UniJSCallback cb) {
        try {
            // Only the recovery type is supplied; no user or enterprise details come from script
            // here. A null type means user recovery.
            SignetCoreApi.useCoreFunc(new FindBackUserCallBack(getContext(), getFindBackType(type)) {
                @Override
                public void onFindBackResult(FindBackUserResult result) {
                    FindBackResultData resultData = new FindBackResultData(result);
                    invokeCall(cb, resultData);
                }
            });
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /***
     * 用户找回
     * @param userName
     * @param idCard
     * @param idCardType
     * @param cb
     */
    @UniJSMethod
    public void findBackByUserInfo(String userName, String idCard, String idCardType, UniJSCallback cb) {
        try {
            // String.valueOf keeps this log call from failing on a null name and prints "null"
            // instead.
            Log.d(TAG, String.valueOf(userName));
            // The ID-card type string is mapped with getIdCardType, so null or unknown codes are
            // sent as SF.
            SignetCoreApi.useCoreFunc(new FindBackUserCallBack(getContext(), userName, idCard, getIdCardType(idCardType)) {
                @Override
                public void onFindBackResult(FindBackUserResult result) {
                    FindBackResultData resultData = new FindBackResultData(result);
                    invokeCall(cb, resultData);
                }
            });
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /***
     * 用户新密码找回
     * @param userName
     * @param idCard
     * @param idCardType
     * @param userPin
     * @param cb
     */
    @UniJSMethod
    public void findBackByUserPin(String userName, String idCard, String idCardType, String userPin, UniJSCallback cb) {
        try {
            // Same request as findBackByUserInfo, with the new PIN as the last constructor
            // argument.
            SignetCoreApi.useCoreFunc(new FindBackUserCallBack(getContext(), userName, idCard, getIdCardType(idCardType), userPin) {
                @Override
                public void onFindBackResult(FindBackUserResult result) {
                    FindBackResultData resultData = new FindBackResultData(result);
                    invokeCall(cb, resultData);
                }
            });
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /***
     * 获取设备号
     * @param cb
     */
    @UniJSMethod
    public void getDeviceId(UniJSCallback cb) {
        try {
            // Synchronous: the device identifier is read with the instance context, and the
            // callback is invoked before returning.
            GetDeviceIdResult result = SignetToolApi.getDeviceId(getContext());
            GetDeviceIdResultData resultData = new GetDeviceIdResultData(result);
            invokeCall(cb, resultData);
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /***
     * 获取文档信息
     * @param docId
     * @param docPwd
     * @param cb
     */
    @UniJSMethod
    public void getDocuInfo(String docId, String docPwd, UniJSCallback cb) {
        try {
            // docPwd is passed through unchanged alongside docId. The document details arrive
            // later in onGetDocuInfo.
            SignetCoreApi.useCoreFunc(new DocuInfoCallBack(getContext(), docId, docPwd) {
                @Override
                public void onGetDocuInfo(DocuInfoResult docuInfoResult) {
                    DocuInfoResultData resultData = new DocuInfoResultData(docuInfoResult);
                    invokeCall(cb, resultData);
                }
            });
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /**
     * Fetches enterprise seal images. sealIds and sealTimes are forwarded as raw strings, with no
     * splitting or validation in this class.
     */
    @UniJSMethod
    public void getEnterpriseSealImg(String sealIds, String sealTimes, UniJSCallback cb) {
        try {
            SignetCoreApi.useCoreFunc(new EnterpriseSealImgCallBack(getContext(), sealIds, sealTimes) {
                @Override
                public void onGetEnterpriseSealImgResult(EnterpriseSealImg enterpriseSealImg) {
                    EnterpriseSealImgResultData resultData = new EnterpriseSealImgResultData(enterpriseSealImg);
                    invokeCall(cb, resultData);
                }
            });
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /***
     * 获取签章图片信息
     * @param userId
     * @param cb
     */
    @UniJSMethod
    public void getSignImage(String userId, UniJSCallback cb) {
        try {
            // Synchronous read of the stored signature image for userId, wrapped in the same
            // SignImageResultData that setSignImage uses.
            SignImageResult result = SignetToolApi.getSignImage(getContext(), userId);
            SignImageResultData resultData = new SignImageResultData(result);
            invokeCall(cb, resultData);
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /***
     * 获取证书信息
     * @param userId
     * @param certType
     * @param cb
     */
    @UniJSMethod
    public void getUserCert(String userId, String certType, UniJSCallback cb) {
        try {
            // Trace log only; it marks that the script call reached the native side.
            MyLog.log("getUserCert---call---ok");

            // certType is resolved with getCertType, so null or unknown text asks for ALL_CERT.
            GetCertResult result = SignetToolApi.getUserCert(getContext(), userId, getCertType(certType));
            GetCertResultData resultData = new GetCertResultData(result);
            invokeCall(cb, resultData);
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }

    }

    /***
     * 获取用户列表
     * @param cb
     */
    @UniJSMethod
    public void getUserList(UniJSCallback cb) {
        try {
            // Synchronous: only the context is passed, and the user-list result is wrapped and
            // sent before returning.
            GetUserListResult result = SignetToolApi.getUserList(getContext());
            GetUserListResultData resultData = new GetUserListResultData(result);
            invokeCall(cb, resultData);
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /***
     * 登录授权
     * @param appId
     * @param appKey
     * @param cb
     */
    @UniJSMethod
    public void loginApp(String appId, String appKey, UniJSCallback cb) {
        try {
            // App-level login with appId and appKey. LoginResult goes through the same
            // LoginResultData wrapper as loginByScan, so script sees one shape for both.
            SignetCoreApi.useCoreFunc(new LoginCallBack(getContext(), appId, appKey) {
                @Override
                public void onLoginResult(LoginResult result) {
                    LoginResultData resultData = new LoginResultData(result);
                    invokeCall(cb, resultData);
                }
            });
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /***
     * 扫描登录
     * @param qr
     * @param cb
     */
    @UniJSMethod
    public void loginByScan(String qr, UniJSCallback cb) {
        try {
            // Same LoginCallBack class, built with only the QR content in place of appId and
            // appKey.
            SignetCoreApi.useCoreFunc(new LoginCallBack(getContext(), qr) {
                @Override
                public void onLoginResult(LoginResult result) {
                    LoginResultData resultData = new LoginResultData(result);
                    invokeCall(cb, resultData);
                }
            });

        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /***
     * OCR操作
     * @param type
     * @param cb
     */
    @UniJSMethod
    public void ocr(String type, UniJSCallback cb) {
        try {
            // The OCR type is mapped through getOcrOperType, so a null type results in REGISTER,
            // as traced there. The raw map from the SDK is wrapped as it is in OcrResultData.
            SignetCoreApi.useCoreFunc(new OcrCallBack(getContext(), getOcrOperType(type)) {
                @Override
                public void onOcrResult(Map<String, String> result) {
                    OcrResultData resultData = new OcrResultData(result);
                    invokeCall(cb, resultData);
                }
            });

        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /***
     *  签名:绑定组织信息
     * @param data
     * @param orgId
     * @param pin
     * @param cb
     */
    @UniJSMethod
    public void orgByScan(String data, String orgId, String pin, UniJSCallback cb) {
        try {
            // Logs the whole data string before the signing request is made.
            MyLog.log("orgByScan():::" + data);
            // The SDK constructor takes the QR data first, then the orgId, as this method does.
            SignetCoreApi.useCoreFunc(new SignDataBindOrgIdCallBack(getContext(), data, orgId, pin) {
                @Override
                public void onSignDataResult(SignDataResult result) {
                    SignDataResultData resultData = new SignDataResultData(result);
                    invokeCall(cb, resultData);
                }
            });

        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /***
     * 签名：扫描并Pin码输入
     * @param qr
     * @param pin
     * @param cb
     */
    @UniJSMethod
    public void pinByScan(String qr, String pin, UniJSCallback cb) {
        try {
            MyLog.log("pinByScan():::" + qr);
            // The QR string comes before the context in this constructor, followed by the PIN.
            // Other SignDataCallBack uses put the context first, so positions select a different
            // overload.
            SignetCoreApi.useCoreFunc(new SignDataCallBack(qr, getContext(), pin) {
                @Override
                public void onSignDataResult(SignDataResult result) {
                    SignDataResultData resultData = new SignDataResultData(result);
                    invokeCall(cb, resultData);
                }
            });
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /***
     * 按激活码注册
     * @param qr
     * @param cb
     */
    @UniJSMethod
    public void registerByActiveCode(String qr, UniJSCallback cb) {
        try {
            // Activation-code registration uses RegisterType.COORDINATE with the qr string.
            // registerByPin builds the same request with a PIN added.
            SignetCoreApi.useCoreFunc(new RegisterCallBack(getContext(), qr, RegisterType.COORDINATE) {
                @Override
                public void onRegisterResult(RegisterResult result) {
                    RegisterResultData resultData = new RegisterResultData(result);
                    invokeCall(cb, resultData);


                }
            });
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /**
     * Registers with the same qr string and COORDINATE type as registerByActiveCode, passing pin
     * as the fourth constructor argument.
     */
    @UniJSMethod
    public void registerByPin(String qr, String pin, UniJSCallback cb) {
        try {
            SignetCoreApi.useCoreFunc(new RegisterCallBack(getContext(), qr, RegisterType.COORDINATE, pin) {
                @Override
                public void onRegisterResult(RegisterResult result) {
                    RegisterResultData resultData = new RegisterResultData(result);
                    invokeCall(cb, resultData);
                }
            });
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /***
     * 扫描注册
     * @param cb
     */
    @UniJSMethod
    public void registerByScan(UniJSCallback cb) {
        try {
            // Only the context is passed, so nothing from script goes into this registration
            // request.
            SignetCoreApi.useCoreFunc(new RegisterCallBack(getContext()) {
                @Override
                public void onRegisterResult(RegisterResult result) {
                    RegisterResultData resultData = new RegisterResultData(result);
                    invokeCall(cb, resultData);
                }
            });

        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /***
     * 识别二维码
     * @param qr
     * @param cb
     */
    @UniJSMethod
    public void scanQrGeneral(String qr, UniJSCallback cb) {
        try {
            // The QR content is handed to the SDK unparsed. The generic result comes back in
            // onQrGeneralResult.
            SignetCoreApi.useCoreFunc(new QrGeneralCallBack(getContext(), qr) {
                @Override
                public void onQrGeneralResult(QrGeneralResult result) {
                    QrGeneralResultData resultData = new QrGeneralResultData(result);
                    invokeCall(cb, resultData);
                }
            });
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /***
     * 获取电子印章信息
     * @param keyword
     * @param cb
     */
    @UniJSMethod
    public void searchEnterpriseSealBase(String keyword, UniJSCallback cb) {
        try {
            // keyword is forwarded as the search term. Basic seal info comes back in
            // onGetEnterpriseSealBase.
            SignetCoreApi.useCoreFunc(new EnterpriseSealBaseCallBack(getContext(), keyword) {
                @Override
                public void onGetEnterpriseSealBase(EnterpriseSealBaseInfo enterpriseSealBaseInfo) {
                    EnterpriseSealBaseInfoResultData resultData = new EnterpriseSealBaseInfoResultData(enterpriseSealBaseInfo);
                    invokeCall(cb, resultData);
                }
            });
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /**
     * Same keyword search as searchEnterpriseSealBase, but through EnterpriseSealTotalCallBack.
     * The total-info result gets its own wrapper type.
     */
    @UniJSMethod
    public void searchEnterpriseSealTotal(String keyword, UniJSCallback cb) {
        try {
            SignetCoreApi.useCoreFunc(new EnterpriseSealTotalCallBack(getContext(), keyword) {
                @Override
                public void onEnterpriseSealTotal(EnterpriseSealTotalInfo enterpriseSealTotalInfo) {
                    EnterpriseSealTotalInfoResultData resultData = new EnterpriseSealTotalInfoResultData(enterpriseSealTotalInfo);
                    invokeCall(cb, resultData);
                }
            });
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /***
     * 启用或禁用指纹认证
     * @param userId
     * @param type
     * @param cb
     */
    @UniJSMethod
    public void setFinger(String userId, String type, UniJSCallback cb) {
        try {
            // Fingerprint support on Android starts at API 23 (M). On older devices nothing is
            // requested, and the callback answers FINGER_NOT_SUPPORT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The type string maps through getSetFingerOperType, so a null type enables
                // fingerprint.
                SignetCoreApi.useCoreFunc(new SetFingerCallBack(getContext(), userId, getSetFingerOperType(type)) {
                    @Override
                    public void onSetFingerResult(SignetBaseResult result) {
                        CommonResultData commonResultData = new CommonResultData(result);
                        invokeCall(cb, commonResultData);
                    }
                });
            } else {
                // Built by hand so script receives the same CommonResultData shape as the SDK path
                // gives.
                SignetBaseResult result = new SignetBaseResult();
                result.setErrCode(ErrCodeConsts.FINGER_NOT_SUPPORT);
                result.setErrMsg(ErrCodeConsts.FINGER_NOT_SUPPORT_MSG);
                invokeCall(cb, new CommonResultData(result));
            }
        } catch (Exception ex) {
            // Exceptions on either branch are only logged, and no callback is made.
            MyLog.printStackTrace(ex);
        }
    }

    /***
     * 设置用户隐私模式
     * @param mode
     */
    @UniJSMethod
    public void setShowPrivacyMode(String mode) {
        try {
            // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text
            // such as "on". The catch below swallows it, so the SDK setter is never reached. The
            // method has no callback, so script gets no confirmation either way.
            SignetCoreApi.setShowPrivacyMode(getContext(), Integer.parseInt(mode));
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /***
     * 设置印章图片
     * @param userId
     * @param type
     * @param cb
     */
    @UniJSMethod
    public void setSignImage(String userId, String type, UniJSCallback cb) {
        try {
            // The type is mapped with getSetSignImgType, so null gives SET_HANDWRITING. The result
            // arrives as SignImageResult, the same type getSignImage returns.
            SignetCoreApi.useCoreFunc(new SetSignImageCallBack(getContext(), userId, getSetSignImgType(type)) {
                @Override
                public void onSetSignImageResult(SignImageResult result) {
                    SignImageResultData resultData = new SignImageResultData(result);
                    invokeCall(cb, resultData);
                }
            });
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }


    /***
     * 签名
     * @param signData
     * @param userId
     * @param cb
     */
    @UniJSMethod
    public void signData(String signData, String userId, UniJSCallback cb) {
        try {
            // Signs signData for userId, using the constructor that takes the context first and
            // then the two strings.
            SignetCoreApi.useCoreFunc(new SignDataCallBack(getContext(), signData, userId) {
                @Override
                public void onSignDataResult(SignDataResult result) {
                    SignDataResultData resultData = new SignDataResultData(result);
                    invokeCall(cb, resultData);
                }
            });
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /***
     * 扫描后二维码签名
     * @param signData
     * @param cb
     */
    @UniJSMethod
    public void signDataByScan(String signData, UniJSCallback cb) {
        try {
            // Only the scanned data is passed, with no user id.
            SignetCoreApi.useCoreFunc(new SignDataCallBack(getContext(), signData) {
                @Override
                public void onSignDataResult(SignDataResult result) {
                    SignDataResultData resultData = new SignDataResultData(result);
                    invokeCall(cb, resultData);
                }
            });
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /***
     * 获取pin密码授权签名
     * @param signData
     * @param userId
     * @param cb
     */
    @UniJSMethod
    public void signDataGetPin(String signData, String userId, UniJSCallback cb) {
        try {
            // Uses the same constructor and arguments as signData, so both methods send an
            // identical request and return the same result shape.
            SignetCoreApi.useCoreFunc(new SignDataCallBack(getContext(), signData, userId) {
                @Override
                public void onSignDataResult(SignDataResult result) {
                    SignDataResultData resultData = new SignDataResultData(result);
                    invokeCall(cb, resultData);
                }
            });
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /***
     * 输入pin码授权签名
     * @param signData
     * @param userId
     * @param pin
     * @param cb
     */
    @UniJSMethod
    public void signDataWithPin(String signData, String userId, String pin, UniJSCallback cb) {
        try {
            // The PIN is the fourth argument. The answer arrives in onSignDataPinResult with its
            // own result type, not in onSignDataResult.
            SignetCoreApi.useCoreFunc(new SignDataWithPinCallBack(getContext(), signData, userId, pin) {
                @Override
                public void onSignDataPinResult(SignDataPinResult result) {
                    // The PIN-based result is wrapped in SignDataPinResultData, which adds the PIN
                    // to the shape of the other signing results.
                    SignDataPinResultData resultData = new SignDataPinResultData(result);
                    invokeCall(cb, resultData);
                }
            });
        } catch (Exception ex) {
            MyLog.printStackTrace(ex);
        }
    }

    /**
     * Writes a fixed integer straight to the callback without calling the SDK or invokeCall, so
     * nothing is serialized with toJson.
     */
    @UniJSMethod
    public void testone(String name, UniJSCallback cb) {
        MyLog.log("testone:::");
        // Same null guard as invokeCall, so calling this method without a callback only writes the
        // log line.
        if (cb != null) {
            cb.invoke(8888);
        }

    }
}
