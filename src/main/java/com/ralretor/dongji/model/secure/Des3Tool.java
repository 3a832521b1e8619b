/*
 * Encrypts and decrypts strings with Triple DES in CBC mode, keyed by a password. Ciphertext is
 * carried as Base64 without line breaks. Both public methods build a fresh Cipher through
 * cipher(), so no cipher state is shared between calls. Failures such as a wrong key during
 * decryption surface as thrown exceptions to the caller.
 */
package com.ralretor.dongji.model.secure;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES加解密(DESede/CBC/PKCS5Padding，密文Base64编码)，密钥为用户设置的数据密码
 */
public class Des3Tool {

    /**
     * IV shared by both directions. des3DecodeCBC can only recover text that des3EncodeCBC
     * produced with this same value.
     */
    private static final byte[] IV = "01234567".getBytes(StandardCharsets.UTF_8);

    public static String des3EncodeCBC(String pwd, String data) throws Exception {
        byte[] enc = cipher(Cipher.ENCRYPT_MODE, pwd).doFinal(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(enc, Base64.NO_WRAP);
    }

    public static String des3DecodeCBC(String pwd, String data) throws Exception {
        byte[] dec = cipher(Cipher.DECRYPT_MODE, pwd).doFinal(Base64.decode(data, Base64.NO_WRAP));
        return new String(dec, StandardCharsets.UTF_8);
    }

    /**
     * 密码字节循环补足24字节作为3DES密钥
     */
    private static Cipher cipher(int mode, String pwd) throws Exception {
        // The password's UTF-8 bytes are the key material, so a non-ASCII character contributes
        // several bytes.
        byte[] src = pwd.getBytes(StandardCharsets.UTF_8);
        byte[] key = new byte[24];
        for (int i = 0; i < key.length; i++) {
            // Bytes repeat cyclically to fill 24. Example: "abc123" gives 6 bytes, copied four
            // times. An empty password makes i % 0 throw ArithmeticException.
            key[i] = src[i % src.length];
        }
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)),
                new IvParameterSpec(IV));
        return cipher;
    }
}
