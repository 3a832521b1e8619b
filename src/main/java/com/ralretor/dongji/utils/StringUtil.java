/*
 * Provides small string helpers: counting non-overlapping occurrences of a substring, masking the
 * middle of an 11-character phone number, and stripping the external storage root from a path.
 */
package com.ralretor.dongji.utils;

import android.os.Environment;

import java.io.File;

/**
 * 字符串处理
 */
public class StringUtil {

    /** sub 在 str 中（不重叠）出现的次数 */
    public static int countMatches(String str, String sub) {
        if (str == null || sub == null || sub.length() == 0) {
            return 0;
        }
        int count = 0;
        int index = 0;
        while ((index = str.indexOf(sub, index)) != -1) {
            count++;
            // Skipping ahead by sub.length() keeps matches non-overlapping: "aaaa" with "aa"
            // counts 2, not 3.
            index += sub.length();
        }
        return count;
    }

    /** 11位手机号中间四位隐藏，如 138****5678；其他原样返回 */
    public static String formatPhoneNum(String phoneNum) {
        if (phoneNum == null || phoneNum.length() != 11) {
            return phoneNum;
        }
        // Any 11-character string is masked, digits or not: characters 0-2 and 7-10 are kept.
        return phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
    }

    /** 去掉路径前面的SD卡根目录，如 /storage/emulated/0/东极云盘/联系人/a.xls → 东极云盘/联系人/a.xls */
    public static String removePathLine(String path) {
        // The trailing separator keeps the result relative and stops a path that merely starts
        // with the same characters, such as ".../01", from matching.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        if (path != null && path.startsWith(root)) {
            return path.substring(root.length());
        }
        return path;
    }
}
