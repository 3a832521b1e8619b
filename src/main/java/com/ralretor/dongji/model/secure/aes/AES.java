/*
 * AES encryption and decryption of UTF-8 strings, with the raw string bytes used directly as the
 * key and Base64 without line breaks for ciphertext. Both methods return null on any exception
 * instead of throwing, so callers must check for null.
 */
package com.ralretor.dongji.model.secure.aes;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密(AES/ECB/PKCS5Padding，密文Base64编码)
 */
public class AES {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * 加密，key为16位字符串
     */
    public static String encode(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // SecretKeySpec takes the key bytes as is, and init rejects lengths other than 16, 24
            // or 32 bytes. A 16-character ASCII key is 16 bytes, but non-ASCII characters add
            // bytes and the key fails.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] enc = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(enc, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a bad key, null data or a wrong key during decode, ends here
            // and yields null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解密，失败返回null
     */
    public static String decode(String data, String key) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] dec = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(dec, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
