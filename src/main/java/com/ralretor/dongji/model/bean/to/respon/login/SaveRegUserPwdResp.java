/*
 * Response to saving a registration password; the user id can be set but has no getter here.
 */
package com.ralretor.dongji.model.bean.to.respon.login;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class SaveRegUserPwdResp extends BaseRespon {

    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
