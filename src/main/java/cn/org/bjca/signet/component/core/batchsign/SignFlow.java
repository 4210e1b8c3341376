/*
 * Carries out one collaborative signing round and reports a single outcome to a SignDataListener.
 * start obtains an access token, fetchKeyState stops if the key is PIN-locked, and startSign picks
 * the algorithm and sign type from the stored app policy and obtains a PIN. requestSignChallenge
 * then asks m2/reqchallengesign for the data to sign, and signData signs it through CryptoUtil,
 * uploads it to m2/signdatafinish and merges the server's results. The steps share the
 * accessToken, algoPolicy, signType and pin fields, each set by an earlier step. Failures and
 * cancels go to listener.onError, and the context must be a SignetCoreApiActivity because the
 * progress calls cast it.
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
import cn.org.bjca.signet.component.core.bean.protocols.ChallengePinRequest;
import cn.org.bjca.signet.component.core.bean.protocols.GetKeyStateRequest;
import cn.org.bjca.signet.component.core.bean.protocols.GetKeyStateResponse;
import cn.org.bjca.signet.component.core.bean.protocols.RequestBase;
import cn.org.bjca.signet.component.core.bean.protocols.SignFinishRequest;
import cn.org.bjca.signet.component.core.bean.protocols.SignFinishResponse;
import cn.org.bjca.signet.component.core.bean.protocols.SignInitResponse;
import cn.org.bjca.signet.component.core.consts.ErrCodeConsts;
import cn.org.bjca.signet.component.core.listener.StatusListener;
import cn.org.bjca.signet.component.core.listener.ResultListener;
import cn.org.bjca.signet.component.core.listener.SignDataListener;
import cn.org.bjca.signet.component.core.listener.MessageListener;
import cn.org.bjca.signet.component.core.widget.ConfirmDialog;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.storage.UserInfoStore;
import cn.org.bjca.signet.component.core.util.CryptoUtil;
import cn.org.bjca.signet.component.core.util.FingerprintHelper;
import cn.org.bjca.signet.component.core.util.JsonUtil;
import cn.org.bjca.signet.component.core.util.PinInputHelper;
import cn.org.bjca.signet.component.core.util.PrefsUtil;
import cn.org.bjca.signet.component.core.util.HttpUtil;
import cn.org.bjca.signet.component.core.util.TimeUtil;

import java.util.List;

public class SignFlow {

    private final Context context;
    /**
     * Set by the token callback in start and reused by every later request in the round, so none
     * of the private steps may run before start has received a token.
     */
    private String accessToken;
    /**
     * Chosen in startSign from the app policy and null until then; startSign relies on that null
     * to detect that no usable policy exists.
     */
    private String algoPolicy;
    private String signType;

    /**
     * Starts as the caller's PIN and may be replaced by a typed PIN, a fingerprint-unlocked PIN or
     * the stored random PIN before the challenge request. Its final value is used for signing and
     * is also handed to the listener.
     */
    private String pin;
    private final String userId;
    private SignDataListener listener;
    /**
     * Per-user store that this flow reads for the random PIN, the fingerprint IV and the
     * certificate returned with the result.
     */
    private final UserInfoStore pinStore;


    public SignFlow(Context context,
                    String userId,
                    String pin,
                    SignDataListener listener) {
        this.context = context;
        this.userId = userId;
        this.pin = pin;
        this.listener = listener;
        pinStore = UserInfoStore.getInstance(context);
    }


    /**
     * 获取协同证书的签名数据
     */
    private void signData(SignInitResponse signInitResponse) {

            // Algorithm and sign type come from the server's challenge reply, not from the policy
            // chosen in startSign. They decide both how the data is signed and which stored
            // certificate is returned.
            String chosenAlgoPolicy = signInitResponse.getAlgoPolicy();
            String chosenSignType = signInitResponse.getSignType();
            // 本次服务器下发的数据类型
            String dataType = signInitResponse.getDataType();
            // 本次的批量签名组Id，用于在接口m2/signdatafinish中的签名请求组id
            String signDataGroupId = signInitResponse.getSignDataGroupId();
            // 本次签名数据的列表
            List<SignDataInfos> signDataInfos = signInitResponse
                    .getSignDataInfos();


        // The same signDataInfos list goes to sign and then into the finish request, so the
        // upload carries the signatures sign leaves in it.
        try {
            // 签名所需要的参数，用户sdk进行数据签名
            CryptoUtil.sign(context, signDataInfos, chosenAlgoPolicy,
                    chosenSignType, dataType, userId, pin);
        } catch (SignetException e) {
            e.printStackTrace();
            // A local signing failure ends the round before anything is uploaded.
            listener.onError(ErrCodeConsts.ERR_CODE_EXCEPTION, e.getMessage());
            return;
        }

        // 上传签名后数据
        final SignFinishRequest signFinishRequest = new SignFinishRequest();
        signFinishRequest.setAccessToken(accessToken);
        signFinishRequest.setSignDataGroupId(signDataGroupId);
        signFinishRequest.setSignDataInfos(signDataInfos);

        HttpUtil.request(context, "m2/signdatafinish",
                signFinishRequest, SignFinishResponse.class, new ResultListener<SignFinishResponse>() {
                    @Override
                    public void onResult(SignFinishResponse signFinishResponse) {
                        // Only errCode "0" leads to merging and a result; any other code ends the
                        // round with the server's code and message.
                        String ret = signFinishResponse.getErrCode();

                        // 本次返回成功
                        if ("0".equalsIgnoreCase(ret)) {
                            // 获取base64的签名证书
                            String requestCertId = "";

                            // The stored certificate field follows the algorithm and the sign
                            // type. For example, an algorithm containing SM2 with sign type auth
                            // reads _SM2_AUTH_CERT, and any other SM2 sign type reads
                            // _SM2_SIGN_CERT. RSA is tested first, so a value containing both
                            // names picks an RSA field.
                            if (chosenAlgoPolicy.contains("RSA")) {
                                requestCertId = "AUTH".equalsIgnoreCase(chosenSignType) ? "_RSA_AUTH_CERT" : "_RSA_SIGN_CERT";
                            } else if (chosenAlgoPolicy.contains("SM2")) {
                                requestCertId = "AUTH".equalsIgnoreCase(chosenSignType) ? "_SM2_AUTH_CERT" : "_SM2_SIGN_CERT";
                            }

                            String signCertB64 = pinStore.getField(userId,
                                    requestCertId);

                            // 获取服务器成功返回的数据
                            List<SignDataInfos> finishSignDataInfos = signFinishResponse
                                    .getSignDataInfos();

                            // 将服务器返回的数据赋值给 请求数据，这里可以结构化数据
                            for (int i = 0; i < signDataInfos.size(); i++) {
                                // Each local entry is matched to the server's results by job ID,
                                // ignoring case. signature, errCode and businessId are overwritten
                                // from the match, while signParame is copied only if the local one
                                // is empty. An entry with no match keeps its values, and if
                                // several results share its ID the last one wins.
                                SignDataInfos signDataInfo = signDataInfos.get(i);
                                for (int j = 0; j < finishSignDataInfos.size(); j++) {
                                    SignDataInfos result = finishSignDataInfos
                                            .get(j);
                                    if (signDataInfo.getSignDataJobID()
                                            .equalsIgnoreCase(
                                                    result.getSignDataJobID())) {
                                        signDataInfo.setSignature(result.getSignature());
                                        signDataInfo.setErrCode(result.getErrCode());
                                        signDataInfo.setBusinessId(result.getBusinessId());
                                        if (TextUtils.isEmpty(signDataInfo.getSignParame())) {
                                            signDataInfo.setSignParame(result.getSignParame());
                                        }
                                    }
                                }
                            }
                            // The listener gets the same list that was signed and uploaded, now
                            // merged with the server's results, together with the certificate and
                            // the PIN that was used.
                            listener.onSignDataInfos(signDataInfos,signCertB64,pin);
                        } else {
                            listener.onError(ret, signFinishResponse.getErrMsg());
                        }
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        listener.onError(errCode, errMsg);
                    }
                });
    }

    /**
     * 通知云端已经获取了pin码，并获取签名挑战码
     */
    private void requestSignChallenge(String accessToken, String algoPolicy, String signType) {
        ((SignetCoreApiActivity) context).showProgress();

        // The name is mapped to the form the challenge request carries. For example, " rsa "
        // becomes SHA256WITHRSA after uppercasing and trimming, "sm2_256" becomes SM3WITHSM2, and
        // any other value is sent unchanged. Only the parameter is rewritten, so the algoPolicy
        // field keeps the policy's value.
        if (algoPolicy.toUpperCase().trim().startsWith("RSA")) {
            algoPolicy = "SHA256WITHRSA";
        } else if (algoPolicy.toUpperCase().trim().startsWith("SM2")) {
            algoPolicy = "SM3WITHSM2";
        }
        ChallengePinRequest request = new ChallengePinRequest();

        request.setAlgoPolicy(algoPolicy);
        request.setMemo("");
        request.setSignType(signType);
        request.setAccessToken(accessToken);

        HttpUtil.request(context, "m2/reqchallengesign", request,
                SignInitResponse.class, new ResultListener<SignInitResponse>() {
                    @Override
                    public void onResult(SignInitResponse signInitResponse) {
                        String ret = signInitResponse.getErrCode();
                        // Only a success code moves on to signing; any other code ends the round
                        // with the server's code and message.
                        if ("0".equalsIgnoreCase(ret)) {
                            signData(signInitResponse);
                        } else {
                            listener.onError(ret, signInitResponse.getErrMsg());
                        }
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        listener.onError(errCode, errMsg);
                    }
                });

    }

    /**
     * 判断协同密钥状态
     */
    private void fetchKeyState() {
        final RequestBase keyRequest = new GetKeyStateRequest();

        keyRequest.setAccessToken(accessToken);

        HttpUtil.request(context, "m2/getuserkeystate", keyRequest,
                GetKeyStateResponse.class, new ResultListener<GetKeyStateResponse>() {

                    @Override
                    public void onResult(GetKeyStateResponse keyStateResponse) {
                        String ret = keyStateResponse.getErrCode();
                        // The lock check applies only to a successful reply. A PIN_LOCKED state
                        // ends the round with a message built from TimeUtil.formatLockTime and the
                        // lock time, and any other state goes on to startSign.
                        if ("0".equals(ret)) {
                            // 用户密钥被锁了，通知用户返回重试时间
                            if ("PIN_LOCKED".equalsIgnoreCase(keyStateResponse.getState())) {
                                // 返回锁定剩余时间
                                String remainTime = "密钥已冻结,请 " + TimeUtil.formatLockTime(keyStateResponse.getLockTime()) + "后重试";

                                listener.onError(ErrCodeConsts.ERR_CODE_EXCEPTION,
                                        remainTime);
                                return;
                            }

                            startSign();
                        } else {
                            listener.onError(ret,
                                    keyStateResponse.getErrMsg());
                        }

                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        listener.onError(errCode, errMsg);
                    }
                });
    }

    /**
     * Cancel button of the no-PIN confirmation dialog, which ends the round as a user cancel.
     */
    private void onCancel(View v) {
        listener.onError(ErrCodeConsts.USER_CANCEL, ErrCodeConsts.USER_CANCEL_MSG);
    }

    /**
     * Confirm button of the no-PIN dialog. The PIN is replaced by the per-user _RANDOM_PIN value,
     * so any PIN set earlier is not used for signing.
     */
    private void onRandomPinRequested(View view) {
        pin = pinStore.getField(userId,
                "_RANDOM_PIN");
        requestSignChallenge(accessToken,algoPolicy,signType);
    }

    /**
     * The first COORDINATION policy using USE_PIN sets algorithm and sign type. Only when none
     * exists is the first COORDINATION NO_PIN policy used, and then the user must confirm before
     * signing with the random PIN. If neither matches, the round ends with NO_CERT.
     */
    @SuppressLint("NewApi")
    private void startSign() {

        boolean isExistUserPinPolicy = false;

        String appId = PrefsUtil.getString(context, "APP_ID");
        String appPolicyKey = "APP_POLICY_" + appId;

        String appPolicyJson = PrefsUtil.getString(context, appPolicyKey);

        AppPolicy appPolicy = JsonUtil.fromJson(
                appPolicyJson, AppPolicy.class);

        // The first loop scans the whole list for USE_PIN before NO_PIN is considered at all. For
        // example, with the policies [COORDINATION NO_PIN RSA, COORDINATION USE_PIN SM2], the SM2
        // one is chosen.
        for (CertPolicy certPolicy : appPolicy.getCertPolicys()) {
            // 只获取协同证书密码信息
            if ("COORDINATION".equalsIgnoreCase(certPolicy.getCertGenType())
                    && "USE_PIN".equalsIgnoreCase(certPolicy
                    .getUsePINPolicy())) {
                isExistUserPinPolicy = true;

                // 选中对应算法策略和签名类型
                algoPolicy = certPolicy.getAlgoPolicy();
                signType = certPolicy.getSignType();
                break;
            }
        }

        if (!isExistUserPinPolicy) {
            for (CertPolicy certPolicy : appPolicy.getCertPolicys()) {
                if ("COORDINATION".equalsIgnoreCase(certPolicy.getCertGenType())
                        && "NO_PIN".equalsIgnoreCase(certPolicy
                        .getUsePINPolicy())) {
                    // 选中对应算法策略和签名类型
                    algoPolicy = certPolicy.getAlgoPolicy();
                    signType = certPolicy.getSignType();

                    break;
                }
            }
            // algoPolicy is only assigned in startSign, so null here means no COORDINATION NO_PIN
            // policy supplied one, and the round ends with NO_CERT.
            if (algoPolicy == null) {
                listener.onError(ErrCodeConsts.NO_CERT, ErrCodeConsts.NO_CERT_MSG);
                return;
            }

            // 无Pin策略下由用户确认后使用随机pin签名
            ConfirmDialog confirmDialog = new ConfirmDialog(context,
                    "", "请本人确认并点击按钮继续签名操作", "取消", "确定",
                    (view) -> onCancel(view),
                    (view) -> onRandomPinRequested(view));
            // Showing the dialog ends this call. The round resumes only when a dialog button is
            // pressed, through onCancel or onRandomPinRequested.
            confirmDialog.show();
            return;
        }
        // With no PIN yet, the progress indicator is hidden so the user can enter one, and
        // requestSignChallenge shows it again afterwards. A stored _FINGER_IV means a
        // fingerprint-encrypted PIN exists, so fingerprint is tried first; otherwise the PIN
        // dialog opens directly.
        if (TextUtils.isEmpty(pin)) {
            ((SignetCoreApiActivity) context).dismissProgress();
            if (TextUtils.isEmpty(pinStore.getField(userId, "_FINGER_IV"))) {
                PinInputHelper.showPinInput(context, new PinInputHelper.PinInputListener() {
                    @Override
                    public void onCancel() {
                        listener.onError(ErrCodeConsts.USER_CANCEL, ErrCodeConsts.USER_CANCEL_MSG);
                    }

                    @Override
                    public void onPinInput(String inputPin) {
                        pin = inputPin;
                        requestSignChallenge(accessToken,algoPolicy,signType);
                    }
                });
            } else {
                // onBeginMessage delivers the unlocked PIN and continues the round. onEnd falls
                // back to the PIN dialog, onBegin ends the round as a user cancel, and
                // onEndMessage ends it with the given message.
                FingerprintHelper.authenticate(context, userId, new StatusListener() {
                    @Override
                    public void onBegin() {
                        listener.onError(ErrCodeConsts.USER_CANCEL, ErrCodeConsts.USER_CANCEL_MSG);
                    }

                    @Override
                    public void onBeginMessage(String pin) {
                        SignFlow.this.pin = pin;
                        requestSignChallenge(accessToken,algoPolicy,signType);
                    }

                    @Override
                    public void onEnd() {
                        PinInputHelper.showPinInput(context,
                                new PinInputHelper.PinInputListener() {
                                    @Override
                                    public void onCancel() {
                                        listener.onError(ErrCodeConsts.USER_CANCEL, ErrCodeConsts.USER_CANCEL_MSG);
                                    }

                                    @Override
                                    public void onPinInput(String inputPin) {
                                        pin = inputPin;
                                        requestSignChallenge(accessToken,algoPolicy,signType);
                                    }
                                });
                    }

                    @Override
                    public void onEndMessage(String message) {
                        listener.onError(ErrCodeConsts.ERR_CODE_EXCEPTION, message);
                    }
                });
            }
        } else {
            // A PIN supplied by the caller skips every prompt and goes straight to the challenge
            // request.
            requestSignChallenge(accessToken,algoPolicy,signType);
        }
    }

    /**
     * 开始签名流程
     */
    public void start() {

        new AccessTokenRequester(context, userId, new MessageListener() {
            @Override
            public void onMessage(String message) {
                // The token is stored in the field before the key state check, because that check
                // and every later request read it from there.
                accessToken = message;
                fetchKeyState();
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                listener.onError(errCode, errMsg);
            }
        }).request();
    }
}
