/*
 * Serializable holder for one text message, with field names that mirror DataKey.SmsKey; all seven
 * fields, including date, read and type, are Strings.
 */
package com.ralretor.dongji.model.bean.po;

import java.io.Serializable;

/**
 * 短信，字段与DataKey.SmsKey对应
 */
public class SmsInfo implements Serializable {

    /**
     * Every value is stored as text, so dates, read state and type are converted by whoever fills
     * or reads them.
     */
    private String date;
    private String name;
    private String phoneNumber;
    private String read;
    private String serviceCenter;
    /**
     * The field is spelled smsbody, and Java serialization records that field name, so renaming it
     * changes the serialized form.
     */
    private String smsbody;
    private String type;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public String getServiceCenter() {
        return serviceCenter;
    }

    public void setServiceCenter(String serviceCenter) {
        this.serviceCenter = serviceCenter;
    }

    public String getSmsbody() {
        return smsbody;
    }

    public void setSmsbody(String smsbody) {
        this.smsbody = smsbody;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
