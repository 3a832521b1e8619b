/*
 * Summary of one contact (an int id, a name and a list of phone numbers) used when searching for
 * duplicate or empty-number contacts.
 */
package com.ralretor.dongji.model.bean.po;

import java.util.ArrayList;

/**
 * 联系人概要：查找重复、空号联系人用
 */
public class ContactSection {

    private int contactId;
    private String contactName;
    /**
     * Null until setContactPhone is called; the setter stores the given list reference itself, so
     * later changes to that list show here.
     */
    private ArrayList<String> contactPhone;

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

    public ArrayList<String> getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(ArrayList<String> contactPhone) {
        this.contactPhone = contactPhone;
    }
}
