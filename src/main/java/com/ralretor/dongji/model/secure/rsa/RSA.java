/*
 * Encrypts a UTF-8 string with the embedded public key using RSA with PKCS#1 v1.5 padding,
 * returning Base64 without line breaks, or null on any failure.
 */
package com.ralretor.dongji.model.secure.rsa;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥加密(RSA/ECB/PKCS1Padding，密文Base64编码)
 */
public class RSA {

    /**
     * 服务器公钥(X.509，Base64)
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCoAgGNk8UtIJ2v54P07lEVGr10uWw3YbOiVV5i4Fy1eJ+G6Z8ZHrmfOHPZyzCN1XWbwqRHLS6EbAvB9wvS0XlllImTaYuu6SSStztLRRCxkuuvmXU+Muz19yTDr3Ze2kgk2G3jXxfeVdQ8ihqtvBddPL+uzuG6C3vOxSNML9MXcwIDAQAB";

    public static String encryptStr(String str) {
        try {
            // The key is decoded and parsed on every call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 v1.5 allows at most the modulus size in bytes minus 11 of plaintext. Longer
            // UTF-8 input makes doFinal throw, and the method returns null.
            return Base64.encodeToString(cipher.doFinal(str.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
