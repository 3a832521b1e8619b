/*
 * Response to a contact backup query: the inherited code and message, the user id, and the contact
 * data, which arrives as a single String rather than a list of entries.
 */
package com.ralretor.dongji.model.bean.to.respon.bkData;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class QueryContactDataResp extends BaseRespon {

    private String userId;
    private String contactData;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContactData() {
        return contactData;
    }

    public void setContactData(String contactData) {
        this.contactData = contactData;
    }
}
