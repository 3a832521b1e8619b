/*
 * Payment order response: besides the inherited code and message, it holds the order id and the
 * order info String that comes back for the Alipay order.
 */
package com.ralretor.dongji.model.bean.to.respon.userpay;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

/**
 * 支付宝下单响应
 */
public class OrderInfoRespon extends BaseRespon {

    private String orderInfo;
    private String orderId;

    public String getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
