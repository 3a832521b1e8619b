/*
 * Plain holder for one call-log entry; every field, including type, duration and date, is a
 * String, so any parsing or formatting happens outside this class.
 */
package com.ralretor.dongji.model.bean.po;

/**
 * 通话记录
 */
public class Calllog {

    private String phoneNumber;
    private String name;
    private String type;
    private String duration;
    private String date;

    /**
     * Leaves every field null; use it when the fields are filled one by one through the setters.
     */
    public Calllog() {
    }

    /**
     * Argument order is phoneNumber, name, type, duration, date; all five are Strings, so swapping
     * two still compiles.
     */
    public Calllog(String phoneNumber, String name, String type, String duration, String date) {
        this.phoneNumber = phoneNumber;
        this.name = name;
        this.type = type;
        this.duration = duration;
        this.date = date;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
