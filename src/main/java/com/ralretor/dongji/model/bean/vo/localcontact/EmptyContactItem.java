/*
 * Row with a contact id, name, phone number and a checked flag chk. It shares its first three
 * fields with ChildDuplNameItem but also carries its own selection state, which starts false and
 * changes only through setChk.
 */
package com.ralretor.dongji.model.bean.vo.localcontact;

public class EmptyContactItem {

    private int contactId;
    private String contactName;
    private String phoneNum;
    private boolean chk;

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public boolean isChk() {
        return chk;
    }

    public void setChk(boolean chk) {
        this.chk = chk;
    }
}
