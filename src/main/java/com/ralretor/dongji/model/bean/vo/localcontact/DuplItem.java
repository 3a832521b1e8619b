/*
 * Base class of the duplicate-contact rows, holding the item type and a checked flag that
 * ContentDuplItem and NameDuplItem both inherit.
 */
package com.ralretor.dongji.model.bean.vo.localcontact;

public class DuplItem {

    private int itemType; // 0: 内容重复 1: 姓名重复
    private boolean chk;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public boolean isChk() {
        return chk;
    }

    public void setChk(boolean chk) {
        this.chk = chk;
    }
}
