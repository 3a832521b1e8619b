/*
 * Extends BaseRespon with one string holding the SMS send time, null until set and stored as
 * given.
 */
package com.ralretor.dongji.model.bean.to.respon.login;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class GetPhoneVerCodeResp extends BaseRespon {

    private String  smsSendTime;//短信最早的发送时间

    public GetPhoneVerCodeResp() {
        super();
    }

    public String getSmsSendTime() {
        return smsSendTime;
    }

    public void setSmsSendTime(String smsSendTime) {
        this.smsSendTime = smsSendTime;
    }
}
