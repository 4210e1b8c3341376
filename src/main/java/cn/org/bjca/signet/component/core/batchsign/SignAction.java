/*
 * Runs a collaborative signing round, then either hands the signed data back to the activity or
 * uses the confirmed PIN to set up fingerprint unlocking. execute first checks the stored app
 * policy for a COORDINATION certificate that requires a PIN, and refuses requests that don't fit a
 * no-PIN policy. It then drives SignFlow, whose listener receives either an error or the signed
 * entries with the certificate and PIN. The type value picks the outcome: 1208 returns the signing
 * result, while 1302 encrypts the PIN with the user's fingerprint key and stores it.
 */
package cn.org.bjca.signet.component.core.batchsign;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Base64;

import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.bean.params.AppPolicy;
import cn.org.bjca.signet.component.core.bean.params.CertPolicy;
import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.bean.results.SignDataResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.consts.ErrCodeConsts;
import cn.org.bjca.signet.component.core.listener.SignDataListener;
import cn.org.bjca.signet.component.core.storage.UserInfoStore;
import cn.org.bjca.signet.component.core.util.FingerprintHelper;
import cn.org.bjca.signet.component.core.util.JsonUtil;
import cn.org.bjca.signet.component.core.util.PrefsUtil;

import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

public class SignAction {

    private final SignetCoreApiActivity activity;
    private int type;
    private final String userId;
    private String pin;

    public SignAction(SignetCoreApiActivity activity, int type, String userId, String pin) {
        // The progress indicator is shown at construction, before execute runs any check.
        activity.showProgress();
        this.activity = activity;
        this.type = type;
        this.userId = userId;
        this.pin = pin;
    }

    /**
     * Reads the app policy JSON stored under APP_POLICY_ plus the saved APP_ID. It returns false
     * as soon as one COORDINATION policy uses USE_PIN; with no such policy, including an empty
     * policy list, it returns true.
     */
    private boolean hasNoPinPolicy() {

        String appId = PrefsUtil.getString(activity, "APP_ID");
        String appPolicyKey = "APP_POLICY_" + appId;

        String appPolicyJson = PrefsUtil.getString(activity, appPolicyKey);

        AppPolicy appPolicy = JsonUtil.fromJson(appPolicyJson, AppPolicy.class);

        boolean hasNoPin = true;

        for (CertPolicy certPolicy : appPolicy.getCertPolicys()) {
            // 只获取协同证书密码信息
            if ("COORDINATION".equalsIgnoreCase(certPolicy.getCertGenType())
                    && "USE_PIN".equalsIgnoreCase(certPolicy.getUsePINPolicy())) {
                hasNoPin = false;
                break;
            }
        }
        return hasNoPin;

    }


    @SuppressLint("NewApi")
    public void execute() {


        if (hasNoPinPolicy()) {
            // 无Pin策略下不支持开启指纹
            if (type == 1302) {

                activity.returnError(ErrCodeConsts.ERR_CODE_EXCEPTION, ErrCodeConsts.NO_LIBS_MSG);
                return;
            }

            // Under a no-PIN policy, a non-empty PIN from the caller is refused with
            // PARAM_EXCEPTION before any network call is made.
            if (!TextUtils.isEmpty(pin)) {
                activity.returnError(ErrCodeConsts.PARAM_EXCEPTION, ErrCodeConsts.NO_PIN_ERR_MSG);
                return;
            }

        }

        // 启动签名流程
        new SignFlow(activity, userId, pin, new SignDataListener() {
            @Override
            public void onError(String code, String message) {
                activity.returnError(code, message);
            }

            @Override
            public void onSignDataInfos(List<SignDataInfos> signDataInfos, String cert, String pin) {
                // The job ID is taken from the first entry only, so the list must hold at least
                // one entry.
                String signDataJobId=signDataInfos.get(0).getSignDataJobID();
                // Only types 1208 and 1302 are handled here, so the type decides whether the round
                // ends by returning data or by storing the encrypted PIN.
                switch (type) {
                    case 1208: {
                        SignDataResult signDataResult = new SignDataResult();
                        signDataResult.setCert(cert);
                        signDataResult.setPin(pin);
                        signDataResult.setSignDataInfos(signDataInfos);
                        signDataResult.setSignDataJobId(signDataJobId);
                        activity.returnResult(signDataResult);
                        break;
                    }

                    case 1302: {
                        try {
                            String appId = PrefsUtil.getString(activity, "APP_ID");
                            // The fingerprint key is looked up per user and per app, so the same
                            // user under a different APP_ID uses a different key.
                            SecretKey key = FingerprintHelper.getKey(userId, appId);
                            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                            // 用指纹密钥加密pin，并保存密文和向量iv
                            cipher.init(Cipher.ENCRYPT_MODE, key);
                            // This encrypts the pin that SignFlow actually signed with, whether
                            // the caller supplied it, the user typed it or fingerprint unlocked
                            // it, not the PIN given to the constructor.
                            byte[] encrypted = cipher.doFinal(pin.getBytes());
                            byte[] iv = cipher.getIV();

                            String encryptedPin = Base64.encodeToString(encrypted, Base64.NO_WRAP);
                            String ivStr = Base64.encodeToString(iv, Base64.NO_WRAP);

                            UserInfoStore userInfoStore = UserInfoStore.getInstance(activity);
                            // Both values are written under the user's ID. SignFlow checks
                            // _FINGER_IV to decide whether to try fingerprint before asking for a
                            // PIN.
                            userInfoStore.updateField(userId, "_FINGER_ENC_RESULT", encryptedPin);
                            userInfoStore.updateField(userId, "_FINGER_IV", ivStr);

                            activity.returnResult(new SignetBaseResult());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure in the key lookup, cipher setup, encryption or storage
                            // ends the round with ERR_CODE_EXCEPTION and the exception's message.
                            activity.returnError(ErrCodeConsts.ERR_CODE_EXCEPTION, e.getMessage());
                        }
                        break;
                    }
                }

            }
        }).start();
    }

}
