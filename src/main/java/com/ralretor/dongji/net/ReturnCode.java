/*
 * Numeric result codes for server replies: success, generic failure, unregistered user, unbound
 * WeChat account and two authorization states.
 */
package com.ralretor.dongji.net;

public class ReturnCode {
    // 成功
    public static final int SUCCESS = 0;
    public static final Integer FAIL = 1;//失败
    public static final Integer USER_NOT_EXISTED = 102;//用户未注册
    public static final Integer UN_BIND_WEIXIN = 123;//该微信未绑定

    // 授权
    public static final int CLOUD_SERVICE_NOT_PAID = 116;//授权：未开通授权
    public static final int CLOUD_SERVICE_OUT_ACTIVE = 117;//授权：授权过期
}
