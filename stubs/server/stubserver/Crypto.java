/*
 * Stand-in for the cloud server's crypto (the real server is not available): opens the app's
 * request envelope (RSA private key whose public half is in the app's model.secure.rsa.RSA, AES with
 * the session key or the user's secure key) and encodes the login reply as the app decodes it.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAKgCAY2TxS0gna/ng/TuURUavXS5bDdhs6JVXmLgXLV4n4bpnxkeuZ84c9nLMI3VdZvCpEctLoRsC8H3C9LReWWUiZNpi67pJJK3O0tFELGS66+ZdT4y7PX3JMOvdl7aSCTYbeNfF95V1DyKGq28F108v67O4boLe87FI0wv0xdzAgMBAAECgYAxNsE4tTAdm3/FftZnIYZL3dTgg85g3LRPmZ037owJtodYcEfkBl2Od+1rv3r+GSjF0zrnBKOrM7EwBMuIWkcqUcQREQwHyQZG+VcrqxnWkXJ9NnogEDDswBOfC5VdRb4K55Lyiq22+Au2Lbs+vhjpbWsnNsPLdyh1VZrpR1gVuQJBAOTpCtwSeFGJtFz4y0vJLTrPnjVyAO16z5SQmpj2Zy9PdDtzCAsHyvyikopjcVNoMEJj8mbSMvTuiPU+akp2ltsCQQC74+Qdyn4kCttDkXahAEkSmY4zYb6TxQPM8OQVNSO+2Y6lsI8R8bCNVOtC8Fm1Ss1jRVuijgjP8ZRGWKHiWylJAkAUyhVyZzsGLLt0tiPAfkTdUn3L3M64wq6Xj4p62eYFJfIodAoG9m45A4rLhryEFrJLVUhujiiSlhdaLpD4skyBAkBYzl4DtrHoVzlLtnVbo8bmA64ymwB416X0N+eWHofGrQ2/QrRcxt+r7XdFLFU6WyC4yw+ExZ1kq8ppdXsOgggBAkEA3lKEUL8cexhzAL9+Y6HlHlM93sF8bE8t8wg/i/czDA1fpVV7ysa9pUTUecQsvck4IRb6wKRaht3V9eAunLaJBA==";

    static String rsaDecrypt(String b64) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.getDecoder().decode(b64)), StandardCharsets.UTF_8);
    }

    static String aes(int mode, String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
