/*
 * Response to an SMS backup query: the inherited code and message, the user id, and the message
 * data as a single String rather than a list.
 */
package com.ralretor.dongji.model.bean.to.respon.bkData;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class QuerySmsDataResp extends BaseRespon {

    private String userId;
    private String smsData;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSmsData() {
        return smsData;
    }

    public void setSmsData(String smsData) {
        this.smsData = smsData;
    }
}
