/*
 * Immutable pair of a contact's name and id, both Strings and set only in the constructor.
 */
package com.ralretor.dongji.model.bean.po;

/**
 * 联系人姓名和id
 */
public class SimpleContact {

    private String name;
    private String id;

    public SimpleContact(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}
