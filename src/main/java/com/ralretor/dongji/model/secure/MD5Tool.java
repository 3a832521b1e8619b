/*
 * Computes MD5 digests of UTF-8 text as lowercase hex, either the full 32-character form or a
 * 16-character slice of it. A null input throws NullPointerException, since only
 * NoSuchAlgorithmException is caught.
 */
package com.ralretor.dongji.model.secure;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要工具
 */
public class MD5Tool {

    /**
     * 返回32位小写十六进制的MD5值
     */
    public static String getMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Masking with 0xff turns negative bytes into 0–255 before formatting. For
                // example, byte -1 becomes "ff" and byte 10 becomes "0a", so each byte gives
                // exactly two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 返回16位的MD5值(32位值的第9到24位)
     */
    public static String getMD5By16Bit(String str) {
        // substring(8, 24) keeps hex characters at indexes 8 to 23, which are digest bytes 4 to
        // 11.
        return getMD5(str).substring(8, 24);
    }
}
