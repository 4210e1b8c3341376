/*
 * Runs registration as a chain of asynchronous steps, each started from the previous step's
 * callback. register, or askIdentity then findBack, enters through withPrivacy; activate posts
 * m2/activate and may prompt for a PIN; createKeys generates keys and posts m2/requestcert;
 * saveUser writes the store. Any failure goes to listener.onError and ends the chain, and only
 * saveUser calls onResult. The pin and privacyRead fields carry state between steps: each is set
 * in an earlier callback and read in a later one.
 */
package cn.org.bjca.signet.component.core.batchsign;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.org.bjca.signet.component.core.activity.SignetCoreApiActivity;
import cn.org.bjca.signet.component.core.activity.SignetToolApi;
import cn.org.bjca.signet.component.core.bean.params.AppPolicy;
import cn.org.bjca.signet.component.core.bean.params.CertPolicy;
import cn.org.bjca.signet.component.core.bean.results.RegisterResult;
import cn.org.bjca.signet.component.core.consts.ErrCodeConsts;
import cn.org.bjca.signet.component.core.enums.FindBackType;
import cn.org.bjca.signet.component.core.listener.ResultListener;
import cn.org.bjca.signet.component.core.storage.UserInfoStore;
import cn.org.bjca.signet.component.core.util.CryptoUtil;
import cn.org.bjca.signet.component.core.util.HttpUtil;
import cn.org.bjca.signet.component.core.util.JsonUtil;
import cn.org.bjca.signet.component.core.util.PinInputHelper;
import cn.org.bjca.signet.component.core.util.PrefsUtil;
import cn.org.bjca.signet.component.core.widget.ConfirmDialog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.KeyPair;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers a user on this device: activation, the app policy, the PIN, one key pair per
 * COORDINATION policy and its certificate. Find back asks the server for a fresh activation code
 * first. With privacy mode 1 the user accepts the privacy notice before anything else.
 */
public class RegisterAction {

    private final SignetCoreApiActivity activity;
    private final String appId;
    private final String deviceId;
    /**
     * Not final: when the constructor got an empty PIN and a policy needs one, activate replaces
     * it with what the user types.
     */
    private String pin;
    private final ResultListener<RegisterResult> listener;
    /**
     * Set only when the user accepts the privacy dialog; saveUser then records
     * _PRIVACY_READ_STATUS as "1".
     */
    private boolean privacyRead;

    public RegisterAction(SignetCoreApiActivity activity, String pin, ResultListener<RegisterResult> listener) {
        this.activity = activity;
        // Read once here. withPrivacy builds the pref key SHOW_PRIVACY_MODE_<appId> from it, and
        // activate builds APP_POLICY_<appId>.
        this.appId = PrefsUtil.getString(activity, "APP_ID");
        this.deviceId = SignetToolApi.getDeviceId(activity).getDeviceId();
        this.pin = pin;
        this.listener = listener;
    }

    /**
     * The authCode goes straight to activate, after the privacy check when that is on.
     */
    public void register(String authCode) {
        withPrivacy(() -> activate(authCode));
    }

    /**
     * identity holds USER_NAME, ID_CARD_NUM, ID_CARD_TYPE for a person, or ORG_NAME, LICENSE_NO,
     * CREATE_USER_NAME for an enterprise.
     */
    public void findBack(JSONObject identity) {
        withPrivacy(() -> {
            activity.showProgress();
            // A person's identity has no ORG_NAME, LICENSE_NO or CREATE_USER_NAME, and an
            // enterprise's has no person fields, so getString returns null for those keys.
            JSONObject request = new JSONObject();
            request.put("appId", appId);
            request.put("userName", identity.getString("USER_NAME"));
            request.put("idCardNum", identity.getString("ID_CARD_NUM"));
            request.put("idCardType", identity.getString("ID_CARD_TYPE"));
            request.put("orgName", identity.getString("ORG_NAME"));
            request.put("licenseNo", identity.getString("LICENSE_NO"));
            request.put("createUserName", identity.getString("CREATE_USER_NAME"));
            HttpUtil.request(activity, "m2/findback", request, JSONObject.class, new ResultListener<JSONObject>() {
                @Override
                public void onResult(JSONObject response) {
                    // The server's fresh authCode then takes the same activate path that register
                    // uses. The privacy check is not repeated, because this callback already runs
                    // inside withPrivacy.
                    if ("0".equals(response.getString("errCode"))) {
                        activate(response.getString("authCode"));
                    } else {
                        listener.onError(response.getString("errCode"), response.getString("errMsg"));
                    }
                }

                @Override
                public void onError(String errCode, String errMsg) {
                    listener.onError(errCode, errMsg);
                }
            });
        });
    }

    /**
     * A small form asks who is to be found: name and ID card number, or for an enterprise its
     * name, licence number and the name of the user who created it.
     */
    public void askIdentity(FindBackType findBackType) {
        // Any type other than FINDBACK_ENTERPRISE gets the two-field person form. keys and hints
        // are matched by index, so the two arrays must stay the same length and order.
        boolean enterprise = findBackType == FindBackType.FINDBACK_ENTERPRISE;
        String[] keys = enterprise ? new String[]{"ORG_NAME", "LICENSE_NO", "CREATE_USER_NAME"} : new String[]{"USER_NAME", "ID_CARD_NUM"};
        String[] hints = enterprise ? new String[]{"企业名称", "营业执照号", "创建人姓名"} : new String[]{"姓名", "身份证号"};
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        EditText[] fields = new EditText[keys.length];
        for (int i = 0; i < keys.length; i++) {
            fields[i] = new EditText(activity);
            fields[i].setHint(hints[i]);
            form.addView(fields[i]);
        }
        // Not cancelable, so the form ends only through one of its buttons: the negative button
        // reports USER_CANCEL, and the positive button goes on to findBack.
        new AlertDialog.Builder(activity)
                .setTitle("找回用户")
                .setView(form)
                .setCancelable(false)
                .setNegativeButton("取消", (dialog, which) -> listener.onError(ErrCodeConsts.USER_CANCEL, ErrCodeConsts.USER_CANCEL_MSG))
                .setPositiveButton("确定", (dialog, which) -> {
                    JSONObject identity = new JSONObject();
                    for (int i = 0; i < keys.length; i++) {
                        identity.put(keys[i], fields[i].getText().toString());
                    }
                    // Person forms add the fixed ID_CARD_TYPE "SF"; the enterprise form sends no
                    // card type.
                    if (!enterprise) {
                        identity.put("ID_CARD_TYPE", "SF");
                    }
                    // The typed values are passed on as entered, with no check for empty fields.
                    findBack(identity);
                })
                .show();
    }

    /**
     * The privacy dialog shows only when the stored mode is exactly "1"; any other value, or none,
     * runs next at once and leaves privacyRead false.
     */
    private void withPrivacy(Runnable next) {
        if (!"1".equals(PrefsUtil.getString(activity, "SHOW_PRIVACY_MODE_" + appId))) {
            next.run();
            return;
        }
        // Refusing reports PRIVACY_DENEY and never runs next, so nothing reaches the server.
        new ConfirmDialog(activity, "隐私政策", "为完成注册，将在本设备生成密钥并保存您的姓名、证件号码和手机号，是否同意？", "不同意", "同意",
                view -> listener.onError(ErrCodeConsts.PRIVACY_DENEY, ErrCodeConsts.PRIVACY_DENEY_MSG),
                view -> {
                    privacyRead = true;
                    next.run();
                }).show();
    }

    private void activate(String authCode) {
        activity.showProgress();
        JSONObject request = new JSONObject();
        request.put("appId", appId);
        request.put("authCode", authCode);
        request.put("deviceID", deviceId);
        HttpUtil.request(activity, "m2/activate", request, JSONObject.class, new ResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject user) {
                // A non-"0" errCode stops here, before anything is stored.
                if (!"0".equals(user.getString("errCode"))) {
                    listener.onError(user.getString("errCode"), user.getString("errMsg"));
                    return;
                }
                // The policy is saved to prefs before keys are made, so it stays stored even if a
                // later step fails.
                AppPolicy appPolicy = user.getObject("appPolicy", AppPolicy.class);
                PrefsUtil.putString(activity, "APP_POLICY_" + appId, JsonUtil.toJson(appPolicy));
                // usePin becomes true if any policy is both COORDINATION and USE_PIN. For example,
                // COORDINATION/NO_PIN plus COORDINATION/USE_PIN gives true; a USE_PIN policy that
                // is not COORDINATION counts for nothing.
                boolean usePin = false;
                for (CertPolicy certPolicy : appPolicy.getCertPolicys()) {
                    usePin |= "COORDINATION".equalsIgnoreCase(certPolicy.getCertGenType())
                            && "USE_PIN".equalsIgnoreCase(certPolicy.getUsePINPolicy());
                }
                // A PIN given to the constructor skips the prompt. No PIN is needed when no key
                // will use one.
                if (!usePin || !TextUtils.isEmpty(pin)) {
                    createKeys(user, appPolicy);
                    return;
                }
                // The progress indicator is hidden while the PIN pad is up and shown again once a
                // PIN arrives.
                activity.dismissProgress();
                PinInputHelper.showPinInput(activity, new PinInputHelper.PinInputListener() {
                    @Override
                    public void onCancel() {
                        listener.onError(ErrCodeConsts.USER_CANCEL, ErrCodeConsts.USER_CANCEL_MSG);
                    }

                    @Override
                    public void onPinInput(String inputPin) {
                        pin = inputPin;
                        activity.showProgress();
                        createKeys(user, appPolicy);
                    }
                });
            }

            @Override
            public void onError(String errCode, String errMsg) {
                listener.onError(errCode, errMsg);
            }
        });
    }

    /**
     * USE_PIN keys are locked with the user's PIN, NO_PIN keys with a random PIN kept in _RANDOM_PIN.
     */
    private void createKeys(JSONObject user, AppPolicy appPolicy) {
        // One random PIN serves every NO_PIN key in this call, so a single _RANDOM_PIN entry
        // unlocks all of them.
        String randomPin = CryptoUtil.randomPin();
        Map<String, String> fields = new HashMap<>();
        JSONArray certs = new JSONArray();
        try {
            for (CertPolicy certPolicy : appPolicy.getCertPolicys()) {
                // Only COORDINATION policies get a key here; the rest are neither generated nor
                // sent in certs.
                if (!"COORDINATION".equalsIgnoreCase(certPolicy.getCertGenType())) {
                    continue;
                }
                boolean usePin = "USE_PIN".equalsIgnoreCase(certPolicy.getUsePINPolicy());
                KeyPair keyPair = CryptoUtil.generateKeyPair(certPolicy.getAlgoPolicy());
                // The stored key is named by keyField(algoPolicy, signType). Two policies with the
                // same pair would write the same field, and the later one wins.
                fields.put(CryptoUtil.keyField(certPolicy.getAlgoPolicy(), certPolicy.getSignType()),
                        CryptoUtil.encryptPrivateKey(keyPair.getPrivate(), usePin ? pin : randomPin));
                if (!usePin) {
                    fields.put("_RANDOM_PIN", randomPin);
                }
                JSONObject cert = new JSONObject();
                cert.put("algoPolicy", certPolicy.getAlgoPolicy());
                cert.put("signType", certPolicy.getSignType());
                // Only the public key leaves the device, as Base64 with no line breaks; the
                // private key stays in fields, encrypted.
                cert.put("publicKey", Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP));
                certs.add(cert);
            }
        } catch (Exception e) {
            // Any failure in key generation or encryption ends the chain before the network call,
            // so nothing is written to the store.
            listener.onError(ErrCodeConsts.ERR_CODE_EXCEPTION, ErrCodeConsts.ERR_MSG_EXCEPTION + e.getMessage());
            return;
        }
        // Uses the msspID and token from the activation answer; the user is not yet in the store
        // at this point.
        JSONObject request = new JSONObject();
        request.put("msspID", user.getString("msspID"));
        request.put("token", user.getString("token"));
        request.put("certs", certs);
        HttpUtil.request(activity, "m2/requestcert", request, JSONObject.class, new ResultListener<JSONObject>() {
            @Override
            public void onResult(JSONObject response) {
                if (!"0".equals(response.getString("errCode"))) {
                    listener.onError(response.getString("errCode"), response.getString("errMsg"));
                    return;
                }
                // Each returned certificate is stored under its key's field name with "_RANDOM"
                // replaced by "_CERT". This keeps it in a different field from the encrypted key
                // it belongs to.
                for (int i = 0; i < response.getJSONArray("certs").size(); i++) {
                    JSONObject cert = response.getJSONArray("certs").getJSONObject(i);
                    fields.put(CryptoUtil.keyField(cert.getString("algoPolicy"), cert.getString("signType")).replace("_RANDOM", "_CERT"),
                            cert.getString("cert"));
                }
                saveUser(user, fields);
            }

            @Override
            public void onError(String errCode, String errMsg) {
                listener.onError(errCode, errMsg);
            }
        });
    }

    /**
     * Runs only after m2/requestcert succeeds. fields then holds the encrypted keys, any
     * _RANDOM_PIN, and the certificates, to which the user profile is added.
     */
    private void saveUser(JSONObject user, Map<String, String> fields) {
        String msspID = user.getString("msspID");
        // This _TOKEN is what AccessTokenRequester later sends to get an access token.
        fields.put("_TOKEN", user.getString("token"));
        fields.put("_USER_NAME", user.getString("userName"));
        fields.put("_ID_CARD_NUM", user.getString("idCardNum"));
        fields.put("_USER_PHONE", user.getString("userPhone"));
        if (privacyRead) {
            fields.put("_PRIVACY_READ_STATUS", "1");
        }
        try {
            UserInfoStore store = UserInfoStore.getInstance(activity);
            // insertUser creates the user's entry first, and each field is then written on its own
            // with updateField.
            store.insertUser(msspID);
            for (Map.Entry<String, String> field : fields.entrySet()) {
                store.updateField(msspID, field.getKey(), field.getValue());
            }
        } catch (Exception e) {
            // A store failure reports ERR_CODE_EXCEPTION with the exception text, and onResult is
            // not called.
            listener.onError(ErrCodeConsts.ERR_CODE_EXCEPTION, ErrCodeConsts.ERR_MSG_EXCEPTION + e.getMessage());
            return;
        }
        RegisterResult result = new RegisterResult();
        result.setMsspID(msspID);
        result.setUserName(user.getString("userName"));
        result.setUserMobile(user.getString("userPhone"));
        listener.onResult(result);
    }
}
