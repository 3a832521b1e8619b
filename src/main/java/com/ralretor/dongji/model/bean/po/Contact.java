/*
 * Serializable holder for one contact with seven String fields. CacheContact keeps the same fields
 * other than the name as lists instead of single strings.
 */
package com.ralretor.dongji.model.bean.po;

import java.io.Serializable;

public class Contact implements Serializable {

    /**
     * All fields are null until set, and the accessors only store and return values, with no
     * checks or conversion.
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
