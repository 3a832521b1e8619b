/*
 * Adds nothing to BaseRespon; the separate type only names which reply this is.
 */
package com.ralretor.dongji.model.bean.to.respon.accsetting;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class ChangePhoneVerLoginPwdResp extends BaseRespon {

    public ChangePhoneVerLoginPwdResp() {
        super();
    }
}
