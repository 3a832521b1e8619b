/*
 * Static, mutable fields shared across the app; payResultCode starts at -1, matching no
 * PayResultCode value.
 */
package com.ralretor.dongji.pay.weixin;

public class WeixinCommon {

    /** 微信回调Code */
    public static String weiXinLoginCode;
    /** 支付结果代码 */
    public static int payResultCode = -1;
}
