/*
 * A setting row that adds a right-side image resource id and a flag for whether that image is
 * shown; both are fixed at construction and can be changed later by the setters.
 */
package com.ralretor.dongji.model.bean.vo.setting;

public class ImgSubItem extends SettingItem {

    private int rightResId; // 右边箭头图片
    private boolean isShowRightIc; // 是否在此项的右边显示箭头

    /**
     * Only this constructor exists, so the parent's title and icon stay unset, and its item type
     * stays 0 (TXT), until their setters are called.
     */
    public ImgSubItem(int rightResId, boolean isShowRightIc) {
        this.rightResId = rightResId;
        this.isShowRightIc = isShowRightIc;
    }

    public int getRightResId() {
        return rightResId;
    }

    public void setRightResId(int rightResId) {
        this.rightResId = rightResId;
    }

    public boolean isShowRightIc() {
        return isShowRightIc;
    }

    public void setShowRightIc(boolean showRightIc) {
        isShowRightIc = showRightIc;
    }
}
