/*
 * Response to a call-log backup query: the inherited code and message, the user id, and the
 * call-log data, which arrives as a single String rather than a list of entries.
 */
package com.ralretor.dongji.model.bean.to.respon.bkData;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class QueryCalllogDataResp extends BaseRespon {

    private String userId;
    private String calllogData;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCalllogData() {
        return calllogData;
    }

    public void setCalllogData(String calllogData) {
        this.calllogData = calllogData;
    }
}
