/*
 * One payment record: a user id and user name, which can only be set here, plus the paid time as a
 * String and the paid amount as a double.
 */
package com.ralretor.dongji.model.bean.to.respon.userpay;

public class UserPay {

    private String userId;
    private String userName;
    private String paidTime;
    private double paidMoney;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPaidTime() {
        return paidTime;
    }

    public void setPaidTime(String paidTime) {
        this.paidTime = paidTime;
    }

    public double getPaidMoney() {
        return paidMoney;
    }

    public void setPaidMoney(double paidMoney) {
        this.paidMoney = paidMoney;
    }
}
