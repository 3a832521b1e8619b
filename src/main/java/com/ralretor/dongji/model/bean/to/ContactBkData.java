/*
 * Carries the same seven contact String fields as Contact, but extends SortModel so its objects
 * can be passed wherever a SortModel is expected. It is also Serializable.
 */
package com.ralretor.dongji.model.bean.to;

import com.ralretor.dongji.ui.view.sortlistview.SortModel;

import java.io.Serializable;

public class ContactBkData extends SortModel implements Serializable {

    /**
     * The fields are null until set and are plain stored values; nothing in this class reads them
     * except its own getters.
     */
    private String contactName;
    private String contactPhones;
    private String contactHomePhones;
    private String contactEmails;
    private String contactAddresses;
    private String contactOrganizs;
    private String contactOrganizPosts;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactPhones() {
        return contactPhones;
    }

    public void setContactPhones(String contactPhones) {
        this.contactPhones = contactPhones;
    }

    public String getContactHomePhones() {
        return contactHomePhones;
    }

    public void setContactHomePhones(String contactHomePhones) {
        this.contactHomePhones = contactHomePhones;
    }

    public String getContactEmails() {
        return contactEmails;
    }

    public void setContactEmails(String contactEmails) {
        this.contactEmails = contactEmails;
    }

    public String getContactAddresses() {
        return contactAddresses;
    }

    public void setContactAddresses(String contactAddresses) {
        this.contactAddresses = contactAddresses;
    }

    public String getContactOrganizs() {
        return contactOrganizs;
    }

    public void setContactOrganizs(String contactOrganizs) {
        this.contactOrganizs = contactOrganizs;
    }

    public String getContactOrganizPosts() {
        return contactOrganizPosts;
    }

    public void setContactOrganizPosts(String contactOrganizPosts) {
        this.contactOrganizPosts = contactOrganizPosts;
    }
}
