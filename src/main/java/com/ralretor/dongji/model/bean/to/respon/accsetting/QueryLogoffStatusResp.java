/*
 * Extends BaseRespon with one boolean flag, read through isChecking and written through
 * setChecking; the flag is false until it is set.
 */
package com.ralretor.dongji.model.bean.to.respon.accsetting;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class QueryLogoffStatusResp extends BaseRespon {

    //注销账户流程是否正在进行中
    private boolean isChecking;

    public QueryLogoffStatusResp() {
        super();
    }

    public boolean isChecking() {
        return isChecking;
    }

    public void setChecking(boolean isChecking) {
        this.isChecking = isChecking;
    }
}
