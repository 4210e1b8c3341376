/*
 * Unlocks a stored PIN with a fingerprint. getKey finds or makes an AES/CBC/PKCS7 key under the
 * alias appId_msspID in the AndroidKeyStore. authenticate first runs checkSupport, then sets up a
 * decrypting cipher with that key and the IV from the user's _FINGER_IV column, and hands the
 * cipher to the fingerprint sensor. Only after a recognised finger does that cipher decrypt
 * _FINGER_ENC_RESULT into the PIN. The dialog buttons and the sensor callback share one
 * CancellationSignal, so a button press stops the sensor and keeps its later error from being
 * reported a second time.
 */
package cn.org.bjca.signet.component.core.util;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import cn.org.bjca.signet.component.core.consts.ErrCodeConsts;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.listener.StatusListener;
import cn.org.bjca.signet.component.core.storage.UserInfoStore;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Fingerprint unlock of the stored PIN: the PIN is kept encrypted under a key of the Android key
 * store, and a recognised finger decrypts it.
 */
public class FingerprintHelper {

    /**
     * The user's AES key in the AndroidKeyStore provider, made on first use.
     */
    public static SecretKey getKey(String msspID, String appId) throws Exception {
        // One alias for each app id and user, so every user of every app gets a separate key;
        // authenticate reads the app id from the settings.
        String alias = appId + "_" + msspID;
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The AndroidKeyStore must be loaded, with no stream, before any alias can be looked up.
        keyStore.load(null);
        // The key is made only once, so a PIN encrypted under it earlier can still be decrypted on
        // later calls.
        if (!keyStore.containsAlias(alias)) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // CBC with PKCS7 padding has to match the "AES/CBC/PKCS7Padding" cipher that
            // authenticate builds, or init fails.
            generator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            generator.generateKey();
        }
        return (SecretKey) keyStore.getKey(alias, null);
    }

    /**
     * Fails with FINGER_NOT_SUPPORT without a sensor and DEVICE_NO_FINGER without an enrolled finger.
     */
    public static FingerprintManager checkSupport(Context context) throws SignetException {
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        // The sensor is checked before enrolment, so a device with no sensor always reports
        // FINGER_NOT_SUPPORT.
        if (manager == null || !manager.isHardwareDetected()) {
            throw new SignetException(ErrCodeConsts.FINGER_NOT_SUPPORT, ErrCodeConsts.FINGER_NOT_SUPPORT_MSG);
        }
        if (!manager.hasEnrolledFingerprints()) {
            throw new SignetException(ErrCodeConsts.DEVICE_NO_FINGER, ErrCodeConsts.DEVICE_NO_FINGER_MSG);
        }
        return manager;
    }

    /**
     * A recognised finger gives the PIN (onBeginMessage); cancel gives onBegin, "use PIN" onEnd,
     * and a sensor error onEndMessage.
     */
    public static void authenticate(Context context, String msspID, StatusListener listener) {
        try {
            FingerprintManager manager = checkSupport(context);
            UserInfoStore store = UserInfoStore.getInstance(context);
            // The cipher must be initialised before authenticate, because the CryptoObject wraps
            // it; the IV has to be the one saved when the PIN was encrypted.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, getKey(msspID, PrefsUtil.getString(context, "APP_ID")),
                    new IvParameterSpec(Base64.decode(store.getField(msspID, "_FINGER_IV"), Base64.NO_WRAP)));
            byte[] encryptedPin = Base64.decode(store.getField(msspID, "_FINGER_ENC_RESULT"), Base64.NO_WRAP);
            CancellationSignal cancellation = new CancellationSignal();
            // The dialog can't be dismissed by tapping outside, so only its two buttons or the
            // sensor callbacks close it.
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("请验证指纹")
                    .setCancelable(false)
                    .setNegativeButton("取消", (d, which) -> {
                        // Cancelling first stops the sensor; the error that follows is then
                        // dropped by the isCanceled check below.
                        cancellation.cancel();
                        listener.onBegin();
                    })
                    .setPositiveButton("使用PIN码", (d, which) -> {
                        cancellation.cancel();
                        listener.onEnd();
                    })
                    .show();
            // A finger that isn't recognised reaches the default onAuthenticationFailed, which
            // does nothing, so the dialog stays open and the sensor keeps listening.
            manager.authenticate(new FingerprintManager.CryptoObject(cipher), cancellation, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    dialog.dismiss();
                    try {
                        // Decrypts the stored PIN bytes as UTF-8 text; bad stored data or a wrong
                        // IV makes doFinal throw, which is reported through onEndMessage.
                        listener.onBeginMessage(new String(cipher.doFinal(encryptedPin), "UTF-8"));
                    } catch (Exception e) {
                        listener.onEndMessage(e.getMessage());
                    }
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // Errors after a button press are skipped, because that button has already
                    // reported to the listener.
                    if (!cancellation.isCanceled()) {
                        dialog.dismiss();
                        listener.onEndMessage(String.valueOf(errString));
                    }
                }
            }, null);
        } catch (Exception e) {
            // Any setup failure lands here, such as no sensor, no enrolled finger, or a key or
            // column problem; if it happens before the dialog is built, no dialog is shown.
            listener.onEndMessage(e.getMessage());
        }
    }
}
