/*
 * Extends BaseRespon with the SMS send time as a string and a flag saying whether the phone number
 * is registered. The flag is false and the string null until they are set.
 */
package com.ralretor.dongji.model.bean.to.respon.login;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class BindWeixinGetPhoneVerCodeResp extends BaseRespon {

    private String smsSendTime;//短信最早的发送时间
    /**
     * Accessors are isPhoneNumReg and setPhoneNumReg, the bean naming for a boolean property
     * called phoneNumReg.
     */
    private boolean isPhoneNumReg;//是否为注册用户手机号

    public BindWeixinGetPhoneVerCodeResp() {
        super();
    }

    public String getSmsSendTime() {
        return smsSendTime;
    }

    public void setSmsSendTime(String smsSendTime) {
        this.smsSendTime = smsSendTime;
    }

    public boolean isPhoneNumReg() {
        return isPhoneNumReg;
    }

    public void setPhoneNumReg(boolean phoneNumReg) {
        isPhoneNumReg = phoneNumReg;
    }
}
