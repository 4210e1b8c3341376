/*
 * Answers queries and updates on the spot, without a screen: parsing a certificate, clearing or
 * reading a user's stored certificates, the signature image, the user list and a device id. Each
 * method reports through errCode and errMsg, set by the result and success helpers, instead of
 * throwing. Every method other than analyzeCert and getDeviceId first calls
 * SignetCoreApi.getConfig, which saves the app id the store reads, so an unreadable config file
 * surfaces from them as IllegalStateException.
 */
package cn.org.bjca.signet.component.core.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.org.bjca.signet.component.core.bean.results.AnalyzeCertResult;
import cn.org.bjca.signet.component.core.bean.results.GetCertResult;
import cn.org.bjca.signet.component.core.bean.results.GetDeviceIdResult;
import cn.org.bjca.signet.component.core.bean.results.GetUserListResult;
import cn.org.bjca.signet.component.core.bean.results.SignImageResult;
import cn.org.bjca.signet.component.core.bean.results.SignetBaseResult;
import cn.org.bjca.signet.component.core.consts.ErrCodeConsts;
import cn.org.bjca.signet.component.core.enums.CertType;
import cn.org.bjca.signet.component.core.storage.UserInfoStore;
import cn.org.bjca.signet.component.core.util.CryptoUtil;
import cn.org.bjca.signet.component.core.util.PrefsUtil;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Jobs that answer at once, without a screen.
 */
public class SignetToolApi {

    /**
     * Sets code and message on the given result and returns it, keeping the concrete result type
     * for the caller.
     */
    private static <T extends SignetBaseResult> T result(T result, String errCode, String errMsg) {
        result.setErrCode(errCode);
        result.setErrMsg(errMsg);
        return result;
    }

    private static <T extends SignetBaseResult> T success(T result) {
        return result(result, ErrCodeConsts.SUCCESS_CODE, ErrCodeConsts.SUCCESS_MSG);
    }

    /**
     * Reads a Base64 certificate: subject, issuer, serial number, validity and signature algorithm.
     */
    public static AnalyzeCertResult analyzeCert(String cert) {
        AnalyzeCertResult result = new AnalyzeCertResult();
        try {
            // Decoding or parsing failures land in the catch below as PARAM_EXCEPTION, with the
            // exception's message appended to the standard text.
            X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509", CryptoUtil.BC)
                    .generateCertificate(new ByteArrayInputStream(Base64.decode(cert, Base64.DEFAULT)));
            // The locale fixes only the text form; times are shown in the device's default time
            // zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            HashMap<String, String> infoMap = new HashMap<>();
            infoMap.put("subject", certificate.getSubjectX500Principal().getName());
            infoMap.put("issuer", certificate.getIssuerX500Principal().getName());
            // Lowercase hex without padding: a serial of 4096 becomes "1000".
            infoMap.put("serialNumber", certificate.getSerialNumber().toString(16));
            infoMap.put("notBefore", format.format(certificate.getNotBefore()));
            infoMap.put("notAfter", format.format(certificate.getNotAfter()));
            infoMap.put("algorithm", certificate.getSigAlgName());
            result.setInfoMap(infoMap);
            return success(result);
        } catch (Exception e) {
            return result(result, ErrCodeConsts.PARAM_EXCEPTION, ErrCodeConsts.PARAM_EXCEPTION_MSG + e.getMessage());
        }
    }

    /**
     * Store field for a certificate type: an underscore plus the constant's name, so a type X maps
     * to "_X".
     */
    private static String certField(CertType certType) {
        return "_" + certType.name();
    }

    /**
     * ALL_CERT removes the user from this device; one type drops that certificate and its key.
     */
    public static SignetBaseResult clearCert(Context context, String msspID, CertType certType) {
        SignetCoreApi.getConfig(context);
        // A blank id is rejected before the store is touched.
        if (TextUtils.isEmpty(msspID)) {
            return result(new SignetBaseResult(), ErrCodeConsts.PARAM_EXCEPTION, ErrCodeConsts.PARAM_EXCEPTION_MSG);
        }
        UserInfoStore store = UserInfoStore.getInstance(context);
        try {
            if (certType == CertType.ALL_CERT) {
                store.deleteUser(msspID);
            } else {
                store.updateField(msspID, certField(certType), "");
                // The key field is the certificate field with "_CERT" replaced by "_RANDOM", so a
                // type named X_CERT blanks _X_CERT and _X_RANDOM; for a name without "_CERT" the
                // same field is blanked twice.
                store.updateField(msspID, certField(certType).replace("_CERT", "_RANDOM"), "");
            }
            return success(new SignetBaseResult());
        } catch (Exception e) {
            return result(new SignetBaseResult(), ErrCodeConsts.ERR_CODE_EXCEPTION, ErrCodeConsts.ERR_MSG_EXCEPTION + e.getMessage());
        }
    }

    /**
     * A random id made once and kept in the settings.
     */
    public static GetDeviceIdResult getDeviceId(Context context) {
        String deviceId = PrefsUtil.getString(context, "DEVICE_ID");
        // The id is made on the first call only; later calls return the stored one.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            PrefsUtil.putString(context, "DEVICE_ID", deviceId);
        }
        GetDeviceIdResult result = new GetDeviceIdResult();
        result.setDeviceId(deviceId);
        return success(result);
    }

    public static SignImageResult getSignImage(Context context, String msspID) {
        SignetCoreApi.getConfig(context);
        SignImageResult result = new SignImageResult();
        // No error case here: the result carries whatever the store returns for the field, always
        // with success codes.
        result.setSignImageSrc(UserInfoStore.getInstance(context).getField(msspID, "_HANDWRITE_IMG"));
        return success(result);
    }

    /**
     * ALL_CERT gives every certificate the user holds; none at all is NO_CERT.
     */
    public static GetCertResult getUserCert(Context context, String msspID, CertType certType) {
        SignetCoreApi.getConfig(context);
        UserInfoStore store = UserInfoStore.getInstance(context);
        HashMap<CertType, String> userCertMap = new HashMap<>();
        for (CertType type : CertType.values()) {
            // ALL_CERT itself is never read as a field; for a single type only that type passes.
            // Empty fields are skipped, so the map never holds an empty certificate.
            if (type != CertType.ALL_CERT && (certType == CertType.ALL_CERT || certType == type)) {
                String cert = store.getField(msspID, certField(type));
                if (!TextUtils.isEmpty(cert)) {
                    userCertMap.put(type, cert);
                }
            }
        }
        GetCertResult result = new GetCertResult();
        if (userCertMap.isEmpty()) {
            return result(result, ErrCodeConsts.NO_CERT, ErrCodeConsts.NO_CERT_MSG);
        }
        result.setUserCertMap(userCertMap);
        return success(result);
    }

    public static GetUserListResult getUserList(Context context) {
        SignetCoreApi.getConfig(context);
        GetUserListResult result = new GetUserListResult();
        result.setUserListMap(UserInfoStore.getInstance(context).getUserNames(context));
        return success(result);
    }
}
