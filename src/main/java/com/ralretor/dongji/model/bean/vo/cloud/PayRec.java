/*
 * Payment list row with an amount and a pay time, both kept as Strings, unlike UserPay's double
 * amount.
 */
package com.ralretor.dongji.model.bean.vo.cloud;

/**
 * 支付记录列表项
 */
public class PayRec {

    private String money;
    private String payTime;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }
}
