/*
 * Symmetric AES encryption for payment data, with one lazily created singleton holding a
 * SecretKeySpec that is built once from a constant. encrypt turns UTF-8 text into single-line
 * Base64 and decrypt reverses it, so only strings produced with the same key will decrypt.
 */
package com.evsalio.lequan.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 支付接口数据加解密工具类：AES/ECB/PKCS5Padding，密文为Base64(NO_WRAP)字符串
 */
public class CryptoUtils {
    /**
     * Its default-charset byte length must be 16, 24 or 32, or cipher.init throws
     * InvalidKeyException.
     */
    private static final String KEY = "AES_KEY_16_BYTES";

    private static CryptoUtils instance;

    /**
     * Immutable and shared by all calls; only the Cipher objects are created per call.
     */
    private final SecretKeySpec keySpec;

    private CryptoUtils() {
        keySpec = new SecretKeySpec(KEY.getBytes(), "AES");
    }

    /**
     * Synchronized so two threads racing on the first call cannot build two instances.
     */
    public static synchronized CryptoUtils getInstance() {
        if (instance == null) {
            instance = new CryptoUtils();
        }
        return instance;
    }

    /**
     * 加密
     * @param text 明文
     * @return Base64密文
     */
    public String encrypt(String text) throws Exception {
        // A new Cipher per call keeps concurrent callers from sharing cipher state.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        // Any failure, such as null text, surfaces as the declared Exception instead of a null
        // result.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /**
     * 解密
     * @param text Base64密文
     * @return 明文
     */
    public String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        // Input that is not valid Base64 or not produced with this key throws here, typically
        // IllegalArgumentException or BadPaddingException.
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
    }
}
