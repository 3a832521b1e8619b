/*
 * Normalizes phone numbers for equality checks by stripping spaces, dashes and the +86 prefix.
 */
package com.ralretor.dongji.model.tool;

/**
 * 电话号码规整，用于比较是否同一号码
 */
public class PhoneNumFormatTool {

    /** 去掉空格、横线和 +86 前缀，如 "+86 138-1234-5678" → "13812345678"；null 原样返回 */
    public static String format(String phoneNum) {
        if (phoneNum == null) {
            return null;
        }
        String num = phoneNum.replace(" ", "").replace("-", "");
        // Separators are removed first, so "+ 86 138" also loses its prefix. A leading "86"
        // without the plus stays.
        if (num.startsWith("+86")) {
            num = num.substring(3);
        }
        return num;
    }
}
