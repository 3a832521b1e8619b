/*
 * Adds nothing to BaseRespon; the separate type only names which reply this is.
 */
package com.ralretor.dongji.model.bean.to.respon.login;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class BindWeixinChkVerCodeResp extends BaseRespon {

    public BindWeixinChkVerCodeResp() {
        super();
    }
}
