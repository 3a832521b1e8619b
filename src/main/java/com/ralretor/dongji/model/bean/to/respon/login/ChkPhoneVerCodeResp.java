/*
 * Adds nothing to BaseRespon; the separate type only names this reply.
 */
package com.ralretor.dongji.model.bean.to.respon.login;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class ChkPhoneVerCodeResp extends BaseRespon {

    public ChkPhoneVerCodeResp() {
        super();
    }
}
