/*
 * Base of the response types, holding a return code and a message that every subclass inherits;
 * retCode is a boxed Integer, so a setter call can also make it null.
 */
package com.ralretor.dongji.model.bean.to.base;

import com.ralretor.dongji.net.ReturnCode;

/**
 * 响应基类
 */
public class BaseRespon {

    private Integer retCode = ReturnCode.FAIL; // 响应里没有retCode时不算成功
    private String retMsg;

    public BaseRespon() {
    }

    public Integer getRetCode() {
        return retCode;
    }

    public void setRetCode(Integer retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }
}
