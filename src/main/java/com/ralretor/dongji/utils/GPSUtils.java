/*
 * Converts an EXIF degree/minute/second string of rationals into decimal degrees, using a private
 * helper that divides each numerator by its denominator.
 */
package com.ralretor.dongji.utils;

/**
 * EXIF 中的经纬度换算
 */
public class GPSUtils {

    /** EXIF 度分秒有理数串，如 "40/1,5/1,1547/64"，转为十进制度数；格式不对返回 0 */
    public static double convertToDegree(String dms) {
        try {
            String[] parts = dms.split(",");
            // Example: "40/1,5/1,1547/64" gives 40 + 5/60 + 24.171875/3600 ≈ 40.0900. A null
            // string, fewer than three parts or a bad number throws inside the try, so the result
            // is 0.
            return rational(parts[0]) + rational(parts[1]) / 60 + rational(parts[2]) / 3600;
        } catch (Exception e) {
            return 0;
        }
    }

    private static double rational(String value) {
        String[] nd = value.trim().split("/");
        return Double.parseDouble(nd[0]) / Double.parseDouble(nd[1]);
    }
}
