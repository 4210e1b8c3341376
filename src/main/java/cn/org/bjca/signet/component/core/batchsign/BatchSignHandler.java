/*
 * Runs a batch signing job for one user against a server, from token retrieval to submitting the
 * signatures. startSign checks the supplied PIN against the stored app policy, obtains an access
 * token, checks the key state and then calls the batch init endpoint with the data group ids.
 * Depending on whether a PIN was supplied and on each group's cert policy, the user is asked for a
 * fingerprint, a PIN or a plain confirmation, and signData then signs every group and posts the
 * results. The access token and PIN are held in fields shared across these asynchronous callbacks,
 * so each step runs only after the previous one succeeds, and every failure ends in
 * activity.returnError.
 */
package cn.org.bjca.signet.component.core.batchsign;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;

import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.bean.params.AppPolicy;
import cn.org.bjca.signet.component.core.bean.params.CertPolicy;
import cn.org.bjca.signet.component.core.bean.protocols.BatchSignDataFinishRequest;
import cn.org.bjca.signet.component.core.bean.protocols.BatchSignDataFinishResponse;
import cn.org.bjca.signet.component.core.bean.protocols.BatchSignInitRequest;
import cn.org.bjca.signet.component.core.bean.protocols.BatchSignInitResponse;
import cn.org.bjca.signet.component.core.bean.protocols.GetKeyStateRequest;
import cn.org.bjca.signet.component.core.bean.protocols.GetKeyStateResponse;
import cn.org.bjca.signet.component.core.bean.protocols.RequestBase;
import cn.org.bjca.signet.component.core.bean.results.BatchSignResult;
import cn.org.bjca.signet.component.core.consts.ErrCodeConsts;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.listener.MessageListener;
import cn.org.bjca.signet.component.core.listener.ResultListener;
import cn.org.bjca.signet.component.core.listener.StatusListener;
import cn.org.bjca.signet.component.core.storage.UserInfoStore;
import cn.org.bjca.signet.component.core.util.CryptoUtil;
import cn.org.bjca.signet.component.core.util.FingerprintHelper;
import cn.org.bjca.signet.component.core.util.HttpUtil;
import cn.org.bjca.signet.component.core.util.JsonUtil;
import cn.org.bjca.signet.component.core.util.PinInputHelper;
import cn.org.bjca.signet.component.core.util.PrefsUtil;
import cn.org.bjca.signet.component.core.util.TimeUtil;
import cn.org.bjca.signet.component.core.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class BatchSignHandler {

    /**
     * Host activity used for progress display, dialogs, preference reads and delivering the final
     * result or error.
     */
    final SignetCoreApiActivity activity;
    final String userId;
    /**
     * Group ids sent unchanged to the batch init endpoint; the server answers with one init entry
     * per group it returns.
     */
    private final ArrayList<String> signDataGroupIds;
    final UserInfoStore dataStore;
    /**
     * Null until AccessTokenRequester succeeds in startSign; every later request copies it, so
     * none of them may run before that callback.
     */
    private String accessToken;
    /**
     * May be empty when the caller supplies none; the prompt callbacks overwrite it with the
     * entered PIN before signData reads it for USE_PIN groups.
     */
    String pin;

    public BatchSignHandler(SignetCoreApiActivity activity, String userId, ArrayList<String> signDataGroupIdList, String pin) {
        // Progress is shown as soon as the handler exists, covering the token, key state and init
        // requests; requestBatchSignInit dismisses it before any prompt.
        activity.showProgress();

        this.activity = activity;
        this.userId = userId;
        this.signDataGroupIds = signDataGroupIdList;
        this.pin = pin;

        dataStore = UserInfoStore.getInstance(activity);
    }

    /**
     * Signs every group in the init response and posts them in one finish request; a result or
     * error reaches the activity only through the HTTP callback or the exception handler below.
     */
    final void signData(BatchSignInitResponse resp) {

        // Shown again because requestBatchSignInit dismissed the progress before prompting the
        // user.
        activity.showProgress();

        try {

            List<BatchSignDataFinishRequest.SignDataFinishListBean> signDataFinishListBeanList =
                    new ArrayList<>();

            // One finish entry is built per init entry, in the same order, each pairing the group
            // id with the signed job id.
            for (BatchSignInitResponse.BatchUserSignDataGroupInitListBean bean : resp.getBatchUserSignDataGroupInitList()) {
                BatchSignInitResponse.BatchUserSignDataGroupInitListBean.SignDataDetailBean item =
                        bean.getSignDataInfo();

                final String algoPolicy = bean.getAlgoPolicy();
                final String signType = bean.getSignType();
                final String dataType = bean.getDataType();
                final String signDataGroupId = bean.getSignDataGroupId();

                // Policy is read again on each iteration: the stored APP_ID selects the preference
                // key, e.g. APP_ID a1 reads APP_POLICY_a1, whose JSON is parsed into AppPolicy.
                final String appId = PrefsUtil.getString(activity, "APP_ID");
                final AppPolicy appPolicy = JsonUtil.fromJson(PrefsUtil.getString(activity,
                        "APP_POLICY_" + appId), AppPolicy.class);

                // the last matching policy decides between the user's PIN and the stored random PIN
                String signPin = null;
                for (CertPolicy policy : appPolicy.getCertPolicys()) {
                    if (policy.getCertGenType().equalsIgnoreCase("COORDINATION")) {

                        // Matching is a substring test on the algorithm policy, so a group
                        // algorithm X_Y matches a policy algorithm X; sign type must match
                        // ignoring case. If no policy matches, signPin stays null and is passed to
                        // the signer as null.
                        if (algoPolicy.contains(policy.getAlgoPolicy()) &&
                                signType.equalsIgnoreCase(policy.getSignType())) {
                            signPin = policy.getUsePINPolicy().equalsIgnoreCase("USE_PIN") ?
                                    pin :
                                    dataStore.getField(userId, "_RANDOM_PIN");
                        }
                    }
                }

                // A SignetException thrown for any group ends the whole batch in the catch below,
                // so no finish request is sent and entries built for earlier groups are discarded.
                String signature = CryptoUtil
                        .sign(activity,
                                item,
                                algoPolicy,
                                signType,
                                dataType,
                                userId,
                                signPin
                        );

                BatchSignDataFinishRequest.SignDataFinishListBean.ClientSignDataDetailBean clientSignDataDetailBean =
                        new BatchSignDataFinishRequest.SignDataFinishListBean.ClientSignDataDetailBean();
                clientSignDataDetailBean.setSignDataJobID(item.getSignDataJobID());
                clientSignDataDetailBean.setSignature(signature);

                BatchSignDataFinishRequest.SignDataFinishListBean signDataFinishListBean =
                        new BatchSignDataFinishRequest.SignDataFinishListBean();
                signDataFinishListBean.setSignDataGroupId(signDataGroupId);
                signDataFinishListBean.setClientSignDataDetail(clientSignDataDetailBean);

                signDataFinishListBeanList.add(signDataFinishListBean);
            }

            BatchSignDataFinishRequest signDataFinishRequest =
                    new BatchSignDataFinishRequest();
            signDataFinishRequest.setAccessToken(accessToken);
            signDataFinishRequest.setSignDataFinishList(signDataFinishListBeanList);

            HttpUtil.request(activity, "/m2/batchSignDataFinish", signDataFinishRequest,
                    BatchSignDataFinishResponse.class, new ResultListener<BatchSignDataFinishResponse>() {
                        @Override
                        public void onResult(BatchSignDataFinishResponse resp) {

                            // The server reports success with errCode 0, compared ignoring case;
                            // an empty BatchSignResult is returned because the signatures were
                            // already submitted.
                            if ("0".equalsIgnoreCase(resp.getErrCode())) {
                                activity.returnResult(new BatchSignResult());
                            } else {
                                activity.returnError(resp.getErrCode(), resp.getErrMsg());
                            }
                        }

                        @Override
                        public void onError(String errCode, String errMsg) {
                            activity.returnError(errCode, errMsg);
                        }
                    });

        } catch (SignetException e) {

            activity.returnError(ErrCodeConsts.ERR_CODE_EXCEPTION, e.getMessage());
        }
    }

    /**
     * Reports whether any COORDINATION policy matching this algorithm and sign type is marked
     * NO_PIN; it returns on the first such hit and false when none match.
     */
    final boolean isNoPinPolicy(String algoPolicy, String signType) {

        final String appId = PrefsUtil.getString(activity, "APP_ID");
        final AppPolicy appPolicy = JsonUtil.fromJson(PrefsUtil.getString(activity,
                "APP_POLICY_" + appId), AppPolicy.class);

        for (CertPolicy policy : appPolicy.getCertPolicys()) {
            if ("COORDINATION".equalsIgnoreCase(policy.getCertGenType())) {
                if (algoPolicy.contains(policy.getAlgoPolicy()) &&
                        signType.equalsIgnoreCase(policy.getSignType())) {
                    if ("NO_PIN".equalsIgnoreCase(policy.getUsePINPolicy())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Checks the server-side key state before init; a locked key ends the flow with a message
     * built from the formatted lock time, and init is requested only when the state is not locked
     * and errCode is 0.
     */
    private void queryKeyState() {
        RequestBase getKeyStateRequest = new GetKeyStateRequest();
        getKeyStateRequest.setAccessToken(this.accessToken);

        HttpUtil.request(activity,
                "m2/getuserkeystate",
                getKeyStateRequest,
                GetKeyStateResponse.class,
                new ResultListener<GetKeyStateResponse>() {
                    @Override
                    public void onResult(GetKeyStateResponse response) {

                        // The lock state is tested before errCode, so a locked key gives this
                        // message even if errCode is 0.
                        if ("PIN_LOCKED".equalsIgnoreCase(response.getState())) {

                            String lockTime = TimeUtil.formatLockTime(response.getLockTime());
                            activity.returnError(ErrCodeConsts.ERR_CODE_EXCEPTION,
                                    "密钥已冻结,请 " + lockTime + "后重试");
                        } else {

                            if ("0".equalsIgnoreCase(response.getErrCode())) {
                                requestBatchSignInit();
                            } else {
                                activity.returnError(response.getErrCode(), response.getErrMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        activity.returnError(errCode, errMsg);
                    }
                });
    }

    /**
     * Same matching as isNoPinPolicy but looks for USE_PIN; the caller treats a true result for
     * any group as a need to collect a PIN.
     */
    final boolean isPinPolicy(String algoPolicy, String signType) {
        final String appId = PrefsUtil.getString(activity, "APP_ID");
        final AppPolicy appPolicy = JsonUtil.fromJson(PrefsUtil.getString(activity,
                "APP_POLICY_" + appId), AppPolicy.class);

        for (CertPolicy policy : appPolicy.getCertPolicys()) {
            if ("COORDINATION".equalsIgnoreCase(policy.getCertGenType())) {
                if (algoPolicy.contains(policy.getAlgoPolicy()) &&
                        signType.equalsIgnoreCase(policy.getSignType())) {
                    if ("USE_PIN".equalsIgnoreCase(policy.getUsePINPolicy())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    @SuppressLint("NewApi")
    private void requestBatchSignInit() {
        // The init request carries the token from startSign and the caller's group ids; its
        // response drives both the prompt choice and signData.
        BatchSignInitRequest batchSignInitRequest = new BatchSignInitRequest();
        batchSignInitRequest.setAccessToken(accessToken);
        batchSignInitRequest.setSignDataGroupIdList(this.signDataGroupIds);

        HttpUtil.request(activity,
                "/m2/batchSignInit",
                batchSignInitRequest,
                BatchSignInitResponse.class,
                new ResultListener<BatchSignInitResponse>() {
                    @Override
                    public void onResult(BatchSignInitResponse resp) {

                        if ("0".equalsIgnoreCase(resp.getErrCode())) {

                            // 用户是否携带了pin值
                            if ((TextUtils.isEmpty(pin))) {
                                // Progress is hidden here because every path below either shows a
                                // fingerprint, PIN or confirm prompt, or ends later in signData,
                                // which shows it again.
                                activity.dismissProgress();

                                List<BatchSignInitResponse.BatchUserSignDataGroupInitListBean>
                                        dataGroupInitListBeans = resp.getBatchUserSignDataGroupInitList();

                                boolean requirePIN = false;
                                // Stops at the first group needing a PIN, e.g. groups [NO_PIN,
                                // USE_PIN] give false at index 0 and true at index 1, then break;
                                // an empty list leaves requirePIN false and leads to the confirm
                                // dialog.
                                for (int i = 0; i < dataGroupInitListBeans.size(); i++) {
                                    requirePIN = isPinPolicy(dataGroupInitListBeans.get(i).getAlgoPolicy(),
                                            dataGroupInitListBeans.get(i).getSignType());
                                    if (requirePIN) {
                                        break;
                                    }
                                }

                                if (requirePIN) {
                                    // A stored _FINGER_IV value for this user selects the
                                    // fingerprint path; without it the user goes straight to PIN
                                    // input.
                                    if (!TextUtils.isEmpty(dataStore.getField(userId, "_FINGER_IV"))) {
                                        FingerprintHelper.authenticate(activity, userId, new StatusListener() {
                                            @Override
                                            public void onBegin() {
                                                // This callback is handled as a user cancel and ends
                                                // the flow.
                                                activity.returnError(ErrCodeConsts.USER_CANCEL,
                                                        ErrCodeConsts.USER_CANCEL_MSG);
                                            }

                                            @Override
                                            public void onBeginMessage(String inputPin) {
                                                // The PIN delivered through the fingerprint path is
                                                // stored in the field so signData uses it for
                                                // USE_PIN groups.
                                                pin = inputPin;
                                                signData(resp);
                                            }

                                            @Override
                                            public void onEnd() {
                                                // This callback falls back to manual PIN entry,
                                                // which leads to the same signData call as a direct
                                                // PIN input.
                                                PinInputHelper.showPinInput(activity,
                                                        new PinInputHelper.PinInputListener() {
                                                            @Override
                                                            public void onCancel() {
                                                                activity.returnError(ErrCodeConsts.USER_CANCEL,
                                                                        ErrCodeConsts.USER_CANCEL_MSG);
                                                            }

                                                            @Override
                                                            public void onPinInput(String inputPin) {
                                                                pin = inputPin;
                                                                signData(resp);
                                                            }
                                                        });
                                            }

                                            @Override
                                            public void onEndMessage(String errMsg) {
                                                activity.returnError(ErrCodeConsts.ERR_CODE_EXCEPTION, errMsg);
                                            }
                                        });
                                    } else {
                                        // Without fingerprint data, the typed PIN replaces the
                                        // empty field before signing; cancelling ends the flow
                                        // with the user cancel code.
                                        PinInputHelper.showPinInput(activity,
                                                new PinInputHelper.PinInputListener() {
                                                    @Override
                                                    public void onCancel() {
                                                        activity.returnError(ErrCodeConsts.USER_CANCEL,
                                                                ErrCodeConsts.USER_CANCEL_MSG);
                                                    }

                                                    @Override
                                                    public void onPinInput(String inputPin) {
                                                        pin = inputPin;
                                                        signData(resp);
                                                    }
                                                });
                                    }
                                } else {

                                    // When no group needs a PIN, signing still waits for the user
                                    // to confirm in a two-button dialog; the button handlers are
                                    // the method references below.
                                    ConfirmDialog tipsDialog = new ConfirmDialog(activity, "",
                                            "请本人确认并点击按钮继续签名操作",
                                            "取消",
                                            "确定",
                                            this::cancelSign,
                                            v -> this.confirmSign(resp, v));
                                    tipsDialog.show();
                                }
                            } else {

                                List<BatchSignInitResponse.BatchUserSignDataGroupInitListBean>
                                        dataGroupInitListBeans = resp.getBatchUserSignDataGroupInitList();

                                // With a caller-supplied PIN, the batch is rejected only when
                                // every group is NO_PIN: 3 of 3 NO_PIN groups gives 3 == 3 and an
                                // error, 2 of 3 signs the batch. An empty list also gives 0 == 0
                                // and the error.
                                int noPinPolicyCount = 0;
                                for (int i = 0; i < dataGroupInitListBeans.size(); i++) {
                                    if (isNoPinPolicy(dataGroupInitListBeans.get(i).getAlgoPolicy(),
                                            dataGroupInitListBeans.get(i).getSignType())) {
                                        ++noPinPolicyCount;
                                    }
                                }

                                if (noPinPolicyCount == dataGroupInitListBeans.size()) {

                                    activity.returnError(ErrCodeConsts.PARAM_EXCEPTION,
                                            ErrCodeConsts.NO_PIN_ERR_MSG);

                                } else {
                                    signData(resp);
                                }
                            }

                        } else {
                            activity.returnError(resp.getErrCode(), resp.getErrMsg());
                        }
                    }

                    // Click handler for the confirm button; the View is unused and only matches
                    // the listener signature.
                    private void confirmSign(BatchSignInitResponse resp, View v) {
                        signData(resp);
                    }

                    // Click handler for the cancel button, ending the flow with the user cancel
                    // code.
                    private void cancelSign(View v) {
                        activity.returnError(ErrCodeConsts.USER_CANCEL,
                                ErrCodeConsts.USER_CANCEL_MSG);
                    }

                    @Override
                    public void onError(String errCode, String errMsg) {
                        activity.returnError(errCode, errMsg);
                    }
                });
    }

    /**
     * Returns false as soon as any COORDINATION policy is USE_PIN, whatever its algorithm or sign
     * type; with no such policy, including an empty list, it returns true.
     */
    private boolean noPinRequired() {

        final String appId = PrefsUtil.getString(activity, "APP_ID");
        final AppPolicy appPolicy = JsonUtil.fromJson(PrefsUtil.getString(activity,
                "APP_POLICY_" + appId), AppPolicy.class);

        for (CertPolicy policy : appPolicy.getCertPolicys()) {
            if ("COORDINATION".equalsIgnoreCase(policy.getCertGenType())) {
                if ("USE_PIN".equalsIgnoreCase(policy.getUsePINPolicy())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Entry point; nothing runs until this is called after construction, and each later step is
     * chained through callbacks.
     */
    public void startSign() {

        // A supplied PIN is rejected up front only when no COORDINATION policy uses a PIN at all;
        // mixed policies are checked per group after init.
        if (noPinRequired() && !TextUtils.isEmpty(pin)) {
            activity.returnError(ErrCodeConsts.PARAM_EXCEPTION,
                    ErrCodeConsts.NO_PIN_ERR_MSG);
            return;
        }

        new AccessTokenRequester(activity, userId, new MessageListener() {
            @Override
            public void onMessage(String acToken) {
                // The token must be stored before queryKeyState, which copies it into its request
                // and hands it on through init to the finish request.
                accessToken = acToken;
                queryKeyState();
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                activity.returnError(errCode, errMsg);
            }
        }).request();
    }
}
