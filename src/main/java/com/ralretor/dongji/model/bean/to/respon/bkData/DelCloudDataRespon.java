/*
 * Adds nothing to BaseRespon; the separate type only names this reply.
 */
package com.ralretor.dongji.model.bean.to.respon.bkData;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class DelCloudDataRespon extends BaseRespon {
    public DelCloudDataRespon() {
        super();
    }
}
