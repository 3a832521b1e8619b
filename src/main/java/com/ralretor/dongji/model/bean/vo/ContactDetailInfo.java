/*
 * One row of a contact detail list: an int item type, a title and a content String, all mutable.
 */
package com.ralretor.dongji.model.bean.vo;

/**
 * 联系人详情列表项
 */
public class ContactDetailInfo {

    /**
     * An int, so a row whose type was never set reads as 0.
     */
    private int itemType;
    private String title;
    private String content;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
