package cn.org.bjca.signet.component.core.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import cn.org.bjca.signet.component.core.bean.params.SignDataInfos;
import cn.org.bjca.signet.component.core.consts.ErrCodeConsts;
import cn.org.bjca.signet.component.core.exception.SignetException;
import cn.org.bjca.signet.component.core.storage.UserInfoStore;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Key pairs, PIN protection of the private keys, signing, and the device key that protects stored
 * columns. SM2 keys and SM3withSM2 come from the bundled BouncyCastle provider, not the platform's
 * reduced "BC"; RSA keys sign with SHA256withRSA.
 */
public class CryptoUtil {

    public static final Provider BC = new BouncyCastleProvider();

    private static final String DEVICE_KEY = "DEVICE_KEY";

    private static boolean isRsa(String algoPolicy) {
        return algoPolicy.toUpperCase().contains("RSA");
    }

    /**
     * Column of the PIN-protected private key, for example "_SM2_SIGN_RANDOM".
     */
    public static String keyField(String algoPolicy, String signType) {
        return (isRsa(algoPolicy) ? "_RSA" : "_SM2") + ("AUTH".equalsIgnoreCase(signType) ? "_AUTH" : "_SIGN") + "_RANDOM";
    }

    public static KeyPair generateKeyPair(String algoPolicy) throws Exception {
        if (isRsa(algoPolicy)) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        return generator.generateKeyPair();
    }

    /**
     * Encrypts the private key under the PIN; only the same PIN decrypts it again.
     */
    public static String encryptPrivateKey(PrivateKey privateKey, String pin) throws Exception {
        return seal(pinKey(pin), privateKey.getEncoded());
    }

    /**
     * Signs one item with the user's key for this algorithm and sign type and returns the Base64
     * signature. A wrong PIN cannot decrypt the key and gives a SignetException.
     */
    public static String sign(Context context, SignDataInfos item, String algoPolicy, String signType, String dataType, String msspID, String pin) throws SignetException {
        String stored = UserInfoStore.getInstance(context).getField(msspID, keyField(algoPolicy, signType));
        if (TextUtils.isEmpty(stored)) {
            throw new SignetException(ErrCodeConsts.NO_CERT_MSG);
        }
        byte[] keyBytes;
        try {
            keyBytes = open(pinKey(pin == null ? "" : pin), stored);
        } catch (Exception e) {
            throw new SignetException("PIN码错误");
        }
        try {
            boolean rsa = isRsa(algoPolicy);
            PrivateKey privateKey = rsa
                    ? KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes))
                    : KeyFactory.getInstance("EC", BC).generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
            Signature signature = rsa ? Signature.getInstance("SHA256withRSA") : Signature.getInstance("SM3withSM2", BC);
            signature.initSign(privateKey);
            signature.update("BASE64".equalsIgnoreCase(dataType)
                    ? Base64.decode(item.getData(), Base64.NO_WRAP)
                    : item.getData().getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new SignetException(e.getMessage());
        }
    }

    /**
     * Signs every item of the list and keeps each signature in its item.
     */
    public static void sign(Context context, List<SignDataInfos> list, String algoPolicy, String signType, String dataType, String msspID, String pin) throws SignetException {
        for (SignDataInfos item : list) {
            item.setSignature(sign(context, item, algoPolicy, signType, dataType, msspID, pin));
        }
    }

    /**
     * Protects a stored column with the device key.
     */
    public static String encrypt(Context context, String data) throws Exception {
        return seal(deviceKey(context), data.getBytes(StandardCharsets.UTF_8));
    }

    public static String decrypt(Context context, String data) throws Exception {
        return new String(open(deviceKey(context), data), StandardCharsets.UTF_8);
    }

    /**
     * A random PIN for the NO_PIN policy.
     */
    public static String randomPin() {
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        return Base64.encodeToString(random, Base64.NO_WRAP);
    }

    private static SecretKey deviceKey(Context context) {
        String key = PrefsUtil.getString(context, DEVICE_KEY);
        if (TextUtils.isEmpty(key)) {
            key = randomPin();
            PrefsUtil.putString(context, DEVICE_KEY, key);
        }
        return new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES");
    }

    private static SecretKey pinKey(String pin) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(pin.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }

    /**
     * AES-GCM: the IV goes in front of the ciphertext, and a wrong key fails the tag check.
     */
    private static String seal(SecretKey key, byte[] plain) throws Exception {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(plain);
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private static byte[] open(SecretKey key, String sealed) throws Exception {
        byte[] in = Base64.decode(sealed, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, 12));
        return cipher.doFinal(in, 12, in.length - 12);
    }
}
