/*
 * Response with a user's payment state and history: two int flags, an active-time String and the
 * list of UserPay records.
 */
package com.ralretor.dongji.model.bean.to.respon.userpay;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;
import java.util.List;

public class UserPayRecRespon extends BaseRespon {

    /**
     * Both flags are ints rather than booleans, so callers compare them against numbers; each
     * reads 0 until set.
     */
    private int isPayUser;
    private int isInActiveTime;
    private String activeTime;
    /**
     * Null until setUserPays is called, so an empty history and a missing one can look different
     * to callers.
     */
    private List<UserPay> userPays;

    public int getIsPayUser() {
        return isPayUser;
    }

    public void setIsPayUser(int isPayUser) {
        this.isPayUser = isPayUser;
    }

    public int getIsInActiveTime() {
        return isInActiveTime;
    }

    public void setIsInActiveTime(int isInActiveTime) {
        this.isInActiveTime = isInActiveTime;
    }

    public String getActiveTime() {
        return activeTime;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public List<UserPay> getUserPays() {
        return userPays;
    }

    public void setUserPays(List<UserPay> userPays) {
        this.userPays = userPays;
    }
}
