/*
 * Wraps one mutable boolean flag that is set at construction and can be read or changed afterward
 * through its accessor pair.
 */
package com.ralretor.dongji.eventbus;

/**
 * 传输管理是否显示小红点
 */
public class ShowTransferRedDot {

    private boolean isShowRedDot;

    // 只提供有参构造器，未提供无参构造器
    public ShowTransferRedDot(boolean isShowRedDot) {
        this.isShowRedDot = isShowRedDot;
    }

    public boolean isShowRedDot() {
        return isShowRedDot;
    }

    public void setShowRedDot(boolean isShowRedDot) {
        this.isShowRedDot = isShowRedDot;
    }
}
