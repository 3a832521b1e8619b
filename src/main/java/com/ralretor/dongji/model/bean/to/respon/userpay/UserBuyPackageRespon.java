/*
 * Response describing a user's package purchase state: an activity time, whether the request falls
 * within it, whether the user is paying, and the cloud space capacity.
 */
package com.ralretor.dongji.model.bean.to.respon.userpay;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

/**
 * @Description: 用户购买套餐信息回包
 * @Package: com.ralretor.dongji.model.bean.to.respon.userpay
 */
public class UserBuyPackageRespon extends BaseRespon {
    // 活动日期
    private String activeTime;
    // 是否是在活动日期中
    private int isInActiveTime;
    // 1:用户是付费用户，0:不是付费用户
    private int isPayUser;
    // 我的云盘空间
    private int capacity;

    public String getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public int getIsPayUser() {
        return isPayUser;
    }

    /**
     * Stored as an int flag. The class does not restrict it to 1 or 0, so any other value passes
     * through unchanged.
     */
    public void setIsPayUser(int isPayUser) {
        this.isPayUser = isPayUser;
    }

    /**
     * Also an int flag rather than a boolean, and it defaults to 0 when unset.
     */
    public int getIsInActiveTime() {
        return isInActiveTime;
    }

    public void setIsInActiveTime(int isInActiveTime) {
        this.isInActiveTime = isInActiveTime;
    }

    public int getCapacity() {
        return capacity;
    }

    /**
     * Capacity is an int, and this class applies no unit or range check to it.
     */
    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }
}
