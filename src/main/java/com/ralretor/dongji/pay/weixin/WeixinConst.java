/*
 * WeChat app credentials and API endpoint strings, with a nested interface of pay result codes 0,
 * 1 and 2.
 */
package com.ralretor.dongji.pay.weixin;

public class WeixinConst {

    /** 应用ID */
    public final static String APP_ID = "YOUR_WEIXIN_APP_ID";
    /** 应用秘钥 */
    public final static String APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

    /** 微信接口服务器地址，可由系统属性 dongji.weixin 指定 */
    private static final String API_SERVER = System.getProperty("dongji.weixin", "https://api.weixin.qq.com");
    /** Oauth2.0接口地址 */
    public static final String OAUTH2_ACCESS_TOKEN_URL = API_SERVER + "/sns/oauth2/access_token";
    /** 微信用户信息接口 */
    public static final String USERINFO_ACCESS_TOKEN_URL = API_SERVER + "/sns/userinfo?access_token=";

    /**
     * 支付结果代码
     */
    public interface PayResultCode {
        /** 支付成功 */
        int OK = 0;
        /** 支付取消 */
        int CANCEL = 1;
        /** 支付失败 */
        int FAILED = 2;
    }
}
