/*
 * Runs one batch signing job against the server as a chain of asynchronous requests. onBegin gets
 * an access token, checkKeyState stops on a frozen key, and requestSignInit fetches the data to
 * sign. bindAuthId can then link the job to an organisation, prepareSign picks where the PIN comes
 * from, and finishSign signs locally and submits the signatures. Each step starts the next only
 * from its success callback, so the accessToken and pin fields are set before the steps that read
 * them. Every failure ends in callback.onError and success ends in callback.onSignDataInfos. The
 * package-private pin, callback and context fields are shared with SignPinCallback and
 * SignPinFallbackCallback, which set pin and call finishSign.
 */
package cn.org.bjca.signet.component.core.batchsign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.bean.params.AppPolicy;
import cn.org.bjca.signet.component.core.bean.params.CertPolicy;
import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.protocols.BindOrgIdToAuthIdRequest;
import cn.org.bjca.signet.component.core.bean.protocols.GetKeyStateRequest;
import cn.org.bjca.signet.component.core.bean.protocols.GetKeyStateResponse;
import cn.org.bjca.signet.component.core.bean.protocols.MsspResponseBase;
import cn.org.bjca.signet.component.core.bean.protocols.RequestBase;
import cn.org.bjca.signet.component.core.bean.protocols.SignFinishRequest;
import cn.org.bjca.signet.component.core.bean.protocols.SignFinishResponse;
import cn.org.bjca.signet.component.core.bean.protocols.SignInitResponse;
import cn.org.bjca.signet.component.core.bean.protocols.UserSignInitRequest;
import cn.org.bjca.signet.component.core.consts.ErrCodeConsts;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.listener.MessageListener;
import cn.org.bjca.signet.component.core.listener.ResultListener;
import cn.org.bjca.signet.component.core.listener.SignDataListener;
import cn.org.bjca.signet.component.core.storage.UserInfoStore;
import cn.org.bjca.signet.component.core.util.CryptoUtil;
import cn.org.bjca.signet.component.core.util.FingerprintHelper;
import cn.org.bjca.signet.component.core.util.HttpUtil;
import cn.org.bjca.signet.component.core.util.JsonUtil;
import cn.org.bjca.signet.component.core.util.PinInputHelper;
import cn.org.bjca.signet.component.core.util.PrefsUtil;
import cn.org.bjca.signet.component.core.util.TimeUtil;
import cn.org.bjca.signet.component.core.widget.ConfirmDialog;

import java.util.List;

/**
 * 签名流程类
 */
public class SignInFlow {
    /**
     * Key for the local storage lookups and for local signing; isNoPinPolicy reads the APP_ID
     * saved in preferences instead of this field.
     */
    private final String appId;

    /**
     * Sent as the sign data group id in signinit and as the auth id in the bind request.
     */
    private final String authId;
    /**
     * Given by the caller, or filled later from PIN entry, fingerprint or the stored random PIN;
     * finishSign reads it, so it must be set before that call.
     */
    String pin;
    SignDataListener callback;
    Context context;
    private final UserInfoStore storage;
    /**
     * Set in onBegin from the token request and sent with every later server request in the chain.
     */
    private String accessToken;
    /**
     * When non-empty, signinit is followed by a bind request before prepareSign.
     */
    private String orgId;

    /**
     * context must be a SignetCoreApiActivity, because finishSign and prepareSign cast it to show
     * and hide progress.
     */
    public SignInFlow(Context context, String appId, String authId, String pin, String orgId, SignDataListener callback) {
        this.context = context;
        this.appId = appId;
        this.authId = authId;
        this.pin = pin;
        this.orgId = orgId;
        this.callback = callback;
        this.storage = UserInfoStore.getInstance(context);
    }

    /**
     * Reports a user cancellation from the confirm dialog's cancel button.
     */
    private void onCancel(View view) {
       callback.onError(ErrCodeConsts.USER_CANCEL, ErrCodeConsts.USER_CANCEL_MSG);
    }

    /**
     * 完成签名
     * @param signInitResponse 签名初始化结果
     * @param hidePin 为true时结果中不返回PIN
     */
     void finishSign(SignInitResponse signInitResponse, boolean hidePin) {
        ((SignetCoreApiActivity) context).showProgress();
        String algoPolicy = signInitResponse.getAlgoPolicy();
        String signType = signInitResponse.getSignType();
        String dataType = signInitResponse.getDataType();
        String signDataGroupId = signInitResponse.getSignDataGroupId();
        List<SignDataInfos> signDataInfosList = signInitResponse.getSignDataInfos();
        // If local signing throws, the error is reported and signdatafinish is never requested.
        try {
            // Signs the entries of signDataInfosList with the current pin; this same list instance
            // is then sent to signdatafinish and later receives the server's results.
            CryptoUtil.sign(context, signDataInfosList, algoPolicy, signType, dataType, appId, pin);
        } catch (SignetException signetException) {
            signetException.printStackTrace();
            callback.onError(ErrCodeConsts.ERR_CODE_EXCEPTION, signetException.getMessage());
            return;
        }
        SignFinishRequest signFinishRequest = new SignFinishRequest();
        signFinishRequest.setAccessToken(accessToken);
        signFinishRequest.setSignDataGroupId(signDataGroupId);
        signFinishRequest.setSignDataInfos(signDataInfosList);
        HttpUtil.request(context, "m2/signdatafinish", signFinishRequest, SignFinishResponse.class, new ResultListener<SignFinishResponse>() {
            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onResult(SignFinishResponse response) {
                String errCode = response.getErrCode();
                if ("0".equalsIgnoreCase(errCode)) {
                    boolean isAuth = "AUTH".equalsIgnoreCase(signType);
                    // Picks the stored certificate field from algorithm and sign type. RSA is
                    // tested before SM2, so a policy naming both maps to RSA. Example: algoPolicy
                    // "SM2" with signType "auth" gives "_SM2_AUTH_CERT"; a policy naming neither
                    // leaves the key empty.
                    String certKey = "";
                    if (algoPolicy.contains("RSA")) {
                        if (isAuth) {
                            certKey = "_RSA_AUTH_CERT";
                        } else {
                            certKey = "_RSA_SIGN_CERT";
                        }
                    } else if (algoPolicy.contains("SM2")) {
                        if (isAuth) {
                            certKey = "_SM2_AUTH_CERT";
                        } else {
                            certKey = "_SM2_SIGN_CERT";
                        }
                    }
                    String cert = storage.getField(appId, certKey);
                    List<SignDataInfos> resultInfosList = response.getSignDataInfos();
                    // Merges server results into the local list by job id, compared ignoring case.
                    // Each local entry scans every result, so a later duplicate id overwrites an
                    // earlier one, and an entry with no match keeps its local values.
                    for (int i = 0; i < signDataInfosList.size(); i++) {
                        SignDataInfos signDataInfos = signDataInfosList.get(i);
                        for (int j = 0; j < resultInfosList.size(); j++) {
                            SignDataInfos resultInfos = resultInfosList.get(j);
                            if (signDataInfos.getSignDataJobID().equalsIgnoreCase(resultInfos.getSignDataJobID())) {
                                signDataInfos.setSignature(resultInfos.getSignature());
                                signDataInfos.setErrCode(resultInfos.getErrCode());
                                signDataInfos.setBusinessId(resultInfos.getBusinessId());
                                // A signing parameter already set locally is kept; the server's
                                // value only fills an empty one.
                                if (TextUtils.isEmpty(signDataInfos.getSignParame())) {
                                    signDataInfos.setSignParame(resultInfos.getSignParame());
                                }
                            }
                        }
                    }
                    // Shadows the field, so hidePin yields a null PIN in the result without
                    // clearing the PIN held by the flow.
                    String pin = null;
                    if (!hidePin) {
                        pin = SignInFlow.this.pin;
                    }
                    callback.onSignDataInfos(signDataInfosList, cert, pin);
                } else {
                    // A non-zero errCode from signdatafinish is forwarded with the server's
                    // message.
                    callback.onError(errCode, response.getErrMsg());
                }
            }
        });
    }

    /**
     * 是否无pin策略
     * @param algoPolicy 算法策略
     * @param signType 签名类型
     * @return 是否为无pin策略
     */
    private boolean isNoPinPolicy(String algoPolicy, String signType) {
        boolean noPinPolicy = false;
        // The policy JSON is read under "APP_POLICY_" plus the APP_ID saved in preferences, not
        // under this flow's appId.
        String savedAppId = PrefsUtil.getString(this.context, "APP_ID");
        AppPolicy appPolicy = JsonUtil.fromJson(PrefsUtil.getString(this.context, String.format("%s_%s", "APP_POLICY", savedAppId)), AppPolicy.class);
        // True only when some cert policy is COORDINATION, has an algorithm that is a substring of
        // algoPolicy, a sign type equal ignoring case, and NO_PIN. Example: algoPolicy "SM2"
        // matches a policy algorithm "SM2". An empty policy list gives false.
        for (CertPolicy certPolicy : appPolicy.getCertPolicys()) {
            if ((!"COORDINATION".equalsIgnoreCase(certPolicy.getCertGenType()))
                    || (!algoPolicy.contains(certPolicy.getAlgoPolicy()))
                    || (!signType.equalsIgnoreCase(certPolicy.getSignType()))
                    || (!"NO_PIN".equalsIgnoreCase(certPolicy.getUsePINPolicy()))) {
                continue;
            }
            noPinPolicy = true;
            break;
        }
        return noPinPolicy;
    }

    /**
     * 查询密钥状态，未冻结时初始化签名
     */
    private void checkKeyState() {
        RequestBase getKeyStateRequest = new GetKeyStateRequest();
        getKeyStateRequest.setAccessToken(accessToken);
        HttpUtil.request(this.context, "m2/getuserkeystate", getKeyStateRequest, GetKeyStateResponse.class, new ResultListener<GetKeyStateResponse>() {

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onResult(GetKeyStateResponse response) {
                String errCode = response.getErrCode();
                // Only a PIN_LOCKED state stops the flow; any other state goes on to signinit.
                if ("0".equals(errCode)) {
                    if ("PIN_LOCKED".equalsIgnoreCase(response.getState())) {
                        // The error text includes the lock time formatted by TimeUtil.
                        callback.onError(ErrCodeConsts.ERR_CODE_EXCEPTION, "密钥已冻结,请 " + TimeUtil.formatLockTime(response.getLockTime()) + "后重试");
                    } else {
                        requestSignInit();
                    }
                } else {
                    callback.onError(errCode, response.getErrMsg());
                }
            }
        });
    }

    /**
     * 准备签名
     * @param signInitResponse 签名初始化结果
     */
    @SuppressLint("NewApi")
    private void prepareSign(SignInitResponse signInitResponse) {
        boolean noPinPolicy = isNoPinPolicy(signInitResponse.getAlgoPolicy(), signInitResponse.getSignType());
        // A PIN given by the caller skips every prompt, but it is rejected when the policy is
        // no-PIN.
        if (!TextUtils.isEmpty(pin)) {
            if (noPinPolicy) {
                callback.onError(ErrCodeConsts.PARAM_EXCEPTION, ErrCodeConsts.NO_PIN_ERR_MSG);
            } else {
                finishSign(signInitResponse, false);
            }
        } else {
            ((SignetCoreApiActivity) this.context).dismissProgress();
            // Progress was hidden just above because each branch below opens a dialog or prompt.
            StringBuilder messageBuilder;
            // No-PIN policy: the user only confirms, and the confirm button signs with the locally
            // stored random PIN.
            if (noPinPolicy) {
                messageBuilder = new StringBuilder().append("请本人确认并点击按钮继续签名操作")
                        .append("\n")
                        .append(signInitResponse.getMemo());
                new ConfirmDialog(context, "", messageBuilder.toString(), "取消", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SignInFlow.this.onCancel(view);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        useRandomPin(signInitResponse, view);
                    }
                }).show();
            } else if (TextUtils.isEmpty(storage.getField(appId, "_FINGER_IV"))) {
                // With no stored fingerprint IV the PIN is typed in, and finishSign is told to
                // return it to the caller.
                PinInputHelper.showPinInput(context, new PinInputHelper.PinInputListener() {
                    @Override
                    public void onCancel() {
                        callback.onError(ErrCodeConsts.USER_CANCEL, ErrCodeConsts.USER_CANCEL_MSG);
                    }

                    @Override
                    public void onPinInput(String inputPin) {
                        pin = inputPin;
                        finishSign(signInitResponse, false);
                    }
                });
            } else {
                // With a fingerprint IV stored, fingerprint authentication supplies the PIN
                // through SignPinCallback; noPinPolicy is always false on this branch.
                FingerprintHelper.authenticate(context, appId, new SignPinCallback(this, signInitResponse, noPinPolicy));
            }
        }
    }

    /**
     * 初始化签名
     */
    private void requestSignInit() {
        UserSignInitRequest userSignInitRequest = new UserSignInitRequest();
        userSignInitRequest.setAccessToken(accessToken);
        // The job id passed in as authId is sent as the sign data group id.
        userSignInitRequest.setSignDataGroupId(authId);
        HttpUtil.request(context, "m2/signinit", userSignInitRequest, SignInitResponse.class, new ResultListener<SignInitResponse>() {

            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onResult(SignInitResponse response) {
                String errCode = response.getErrCode();
                if ("0".equalsIgnoreCase(errCode)) {
                    // Only a non-empty orgId adds the bind step; both paths reach prepareSign with
                    // this same init response.
                    if (TextUtils.isEmpty(orgId)) {
                        prepareSign(response);
                    } else {
                        bindAuthId(response);
                    }
                } else {
                    callback.onError(errCode, response.getErrMsg());
                }
            }
        });
    }

    /**
     * 将授权id绑定到机构
     * @param signInitResponse 签名初始化结果
     */
    private void bindAuthId(SignInitResponse signInitResponse) {
        BindOrgIdToAuthIdRequest bindOrgIdToAuthIdRequest = new BindOrgIdToAuthIdRequest();
        bindOrgIdToAuthIdRequest.setAccessToken(accessToken);
        bindOrgIdToAuthIdRequest.setAuthId(authId);
        // orgId goes into the request's uniqueNum field.
        bindOrgIdToAuthIdRequest.setUniqueNum(orgId);
        HttpUtil.request(context, "m2/bindAuthIdToEntId", bindOrgIdToAuthIdRequest, MsspResponseBase.class, new ResultListener<MsspResponseBase>() {
            @Override
            public void onError(String code, String message) {
                callback.onError(code, message);
            }

            @Override
            public void onResult(MsspResponseBase response) {
                String errCode = response.getErrCode();
                if ("0".equalsIgnoreCase(errCode)) {
                    // The init response from signinit is carried through the bind so prepareSign
                    // works on it unchanged.
                    prepareSign(signInitResponse);
                } else {
                    callback.onError(errCode, response.getErrMsg());
                }
            }
        });
    }

    /**
     * 无pin策略下使用本地保存的随机PIN签名
     * @param signInitResponse 签名初始化结果
     * @param view 被点击的视图
     */
    private void useRandomPin(SignInitResponse signInitResponse, View view) {
        pin = storage.getField(appId, "_RANDOM_PIN");
        // hidePin is true, so the stored random PIN is not passed back to the caller.
        finishSign(signInitResponse, true);
    }

    /**
     * 获取accessToken后开始签名流程
     */
    public void onBegin() {
        // Entry point of the flow; the token is stored before checkKeyState because every later
        // request sends it.
        new AccessTokenRequester(context, appId, new MessageListener() {

            @Override
            public void onMessage(String message) {
                accessToken = message;
                checkKeyState();
            }

            @Override
            public void onFailure(String code, String message) {
                callback.onError(code, message);
            }
        }).request();
    }
}
