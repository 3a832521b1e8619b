/*
 * DuplItem subtype for duplicated content, adding a contact id, a name and the duplicated content
 * string. contactId is a boxed Integer, so unlike the int ids elsewhere in this package it can be
 * null.
 */
package com.ralretor.dongji.model.bean.vo.localcontact;

public class ContentDuplItem extends DuplItem {

    private Integer contactId;
    private String contactName;
    private String duplContent;

    public Integer getContactId() {
        return contactId;
    }

    public void setContactId(Integer contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getDuplContent() {
        return duplContent;
    }

    public void setDuplContent(String duplContent) {
        this.duplContent = duplContent;
    }
}
