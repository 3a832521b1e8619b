/*
 * Returns the device's Android release string, model and brand read straight from
 * android.os.Build.
 */
package com.ralretor.dongji.utils;

import android.os.Build;

/**
 * 系统与机型信息
 */
public class SystemUtil {

    /** 系统版本号，如 10 */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** 手机型号 */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /** 手机品牌 */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }
}
