/*
 * Serializable holder for one contact: a name plus six string lists. It matches Contact field for
 * field, except that each field other than the name is a list rather than a single string.
 */
package com.ralretor.dongji.model.bean.po;

import java.io.Serializable;
import java.util.ArrayList;

public class CacheContact implements Serializable {

    private String contactName;
    /**
     * Every list field stays null until its setter runs, so callers must check for null before
     * iterating.
     */
    private ArrayList<String> contactPhones;
    private ArrayList<String> contactHomePhones;
    private ArrayList<String> contactEmails;
    private ArrayList<String> contactAddresses;
    private ArrayList<String> contactOrganizs;
    private ArrayList<String> contactOrganizPosts;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * Getters return the stored list itself, not a copy, so a caller's changes to it show in this
     * object.
     */
    public ArrayList<String> getContactPhones() {
        return contactPhones;
    }

    public void setContactPhones(ArrayList<String> contactPhones) {
        this.contactPhones = contactPhones;
    }

    public ArrayList<String> getContactHomePhones() {
        return contactHomePhones;
    }

    public void setContactHomePhones(ArrayList<String> contactHomePhones) {
        this.contactHomePhones = contactHomePhones;
    }

    public ArrayList<String> getContactEmails() {
        return contactEmails;
    }

    public void setContactEmails(ArrayList<String> contactEmails) {
        this.contactEmails = contactEmails;
    }

    public ArrayList<String> getContactAddresses() {
        return contactAddresses;
    }

    public void setContactAddresses(ArrayList<String> contactAddresses) {
        this.contactAddresses = contactAddresses;
    }

    public ArrayList<String> getContactOrganizs() {
        return contactOrganizs;
    }

    public void setContactOrganizs(ArrayList<String> contactOrganizs) {
        this.contactOrganizs = contactOrganizs;
    }

    public ArrayList<String> getContactOrganizPosts() {
        return contactOrganizPosts;
    }

    public void setContactOrganizPosts(ArrayList<String> contactOrganizPosts) {
        this.contactOrganizPosts = contactOrganizPosts;
    }
}
