/*
 * Checks that a string is exactly 11 digits, with 1 first and 3 to 9 second; null gives false.
 */
package com.ralretor.dongji.utils;

/**
 * 手机号校验
 */
public class PhoneNumUtil {

    /** 是否为11位大陆手机号（1开头，第二位3-9） */
    public static boolean checkPhoneNumFormat(String phoneNum) {
        return phoneNum != null && phoneNum.matches("1[3-9]\\d{9}");
    }
}
