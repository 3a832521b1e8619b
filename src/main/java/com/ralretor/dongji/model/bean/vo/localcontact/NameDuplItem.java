/*
 * DuplItem subtype grouping contacts under one name, with the children held as a list of
 * ChildDuplNameItem. The list is stored and returned by reference, so callers share it, and it is
 * null until set.
 */
package com.ralretor.dongji.model.bean.vo.localcontact;

import java.util.ArrayList;

public class NameDuplItem extends DuplItem {

    private String name;
    private ArrayList<ChildDuplNameItem> childDuplNameItems;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<ChildDuplNameItem> getChildDuplNameItems() {
        return childDuplNameItems;
    }

    public void setChildDuplNameItems(ArrayList<ChildDuplNameItem> childDuplNameItems) {
        this.childDuplNameItems = childDuplNameItems;
    }
}
