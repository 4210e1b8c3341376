/*
 * Checks the PIN argument against the stored app policy, then runs a SignInFlow for one job. It
 * converts the signed data into the result object chosen by resultType and hands that, or any
 * error, back to the activity. The constructor shows progress at once, and SignInFlow hides it
 * before any prompt. Construct the task, then call start.
 */
package cn.org.bjca.signet.component.core.batchsign;

import android.text.TextUtils;

import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.bean.params.AppPolicy;
import cn.org.bjca.signet.component.core.bean.params.CertPolicy;
import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.results.LoginResult;
import cn.org.bjca.signet.component.core.bean.results.QrGeneralResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataPinResult;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.consts.ErrCodeConsts;
import cn.org.bjca.signet.component.core.listener.SignDataListener;
import cn.org.bjca.signet.component.core.util.JsonUtil;
import cn.org.bjca.signet.component.core.util.PrefsUtil;

import java.util.List;

/**
 * 签名任务类
 */
public class SignTask {

    private final SignetCoreApiActivity activity;
    private final String appId;
    private final String jobId;
    /**
     * Chooses which result object start builds; a value not listed in the switch produces no
     * result.
     */
    private final int resultType;
    private String pin;

    public SignTask(SignetCoreApiActivity activity, int resultType, String appId, String jobId, String pin) {
        this.activity = activity;
        // Progress appears at construction, before start is called.
        this.activity.showProgress();
        this.resultType = resultType;
        this.appId = appId;
        this.jobId = jobId;
        this.pin = pin;
    }


    /**
     * True unless some COORDINATION cert policy uses USE_PIN, whatever its algorithm or sign type;
     * an empty policy list gives true. The policy is read for the APP_ID saved in preferences, not
     * for this task's appId.
     */
    private boolean isPinFree() {
        boolean pinFree = true;
        String appid = PrefsUtil.getString(this.activity, "APP_ID");
        AppPolicy appPolicy = JsonUtil.fromJson(PrefsUtil.getString(this.activity, String.format("%s_%s", "APP_POLICY", appid)), AppPolicy.class);
        for (CertPolicy certPolicy : appPolicy.getCertPolicys()) {
            if ((!"COORDINATION".equalsIgnoreCase(certPolicy.getCertGenType())) || (!"USE_PIN".equalsIgnoreCase(certPolicy.getUsePINPolicy()))) {
                continue;
            }
            pinFree = false;
            break;
        }
        return pinFree;
    }

    /**
     * 开始签名任务
     */
    public void start() {
        // A PIN given for an app whose policies are PIN-free is rejected as a parameter error
        // before any network request.
        if ((isPinFree()) && (!TextUtils.isEmpty(pin))) {
            activity.returnError(ErrCodeConsts.PARAM_EXCEPTION, ErrCodeConsts.NO_PIN_ERR_MSG);
        } else {
            // ORG_ID comes from the activity's launching intent; when it is non-empty SignInFlow
            // binds the job to that organisation before signing.
            String orgId = activity.getIntent().getStringExtra("ORG_ID");
            // The job id is passed as SignInFlow's authId, which becomes the sign data group id in
            // signinit.
            new SignInFlow(activity, appId, jobId, pin, orgId, new SignDataListener() {

                @Override
                public void onError(String code, String message) {
                    activity.returnError(code, message);
                }

                @Override
                public void onSignDataInfos(List<SignDataInfos> signDataInfosList, String cert, String pinValue) {
                    // pinValue is null when SignInFlow hid the PIN, as with the no-PIN confirm
                    // path, so the PIN set on these results can be null.
                    switch (resultType) {
                        case 1201:
                        case 1203:
                            SignDataResult signDataResult = new SignDataResult();
                            signDataResult.setCert(cert);
                            signDataResult.setPin(pinValue);
                            signDataResult.setSignDataInfos(signDataInfosList);
                            signDataResult.setSignDataJobId(jobId);
                            activity.returnResult(signDataResult);
                            break;
                        case 1204:
                        case 1205:
                            // This result type carries the certificate and signed data but no PIN.
                            LoginResult loginResult = new LoginResult();
                            loginResult.setCert(cert);
                            loginResult.setSignDataInfos(signDataInfosList);
                            loginResult.setSignDataJobId(jobId);
                            activity.returnResult(loginResult);
                            break;
                        case 1206:
                            SignDataPinResult signDataPinResult = new SignDataPinResult();
                            signDataPinResult.setPin(pinValue);
                            signDataPinResult.setCert(cert);
                            signDataPinResult.setSignDataInfos(signDataInfosList);
                            signDataPinResult.setSignDataJobId(jobId);
                            activity.returnResult(signDataPinResult);
                            break;
                        case 1207:
                            // The sign result is built as for 1201 and wrapped inside the QR
                            // result.
                            QrGeneralResult qrGeneralResult = new QrGeneralResult();
                            SignDataResult innerSignDataResult = new SignDataResult();
                            innerSignDataResult.setCert(cert);
                            innerSignDataResult.setSignDataInfos(signDataInfosList);
                            innerSignDataResult.setPin(pinValue);
                            innerSignDataResult.setSignDataJobId(jobId);
                            qrGeneralResult.setSignResult(innerSignDataResult);
                            activity.returnResult(qrGeneralResult);
                            break;
                        // Any other resultType builds no result and calls no activity method.
                        default:
                            break;
                    }

                }
            }).onBegin();
        }
    }
}
