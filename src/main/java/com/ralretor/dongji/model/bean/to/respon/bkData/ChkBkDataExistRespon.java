/*
 * Extends BaseRespon with three independent flags for contacts, SMS and call log data. Each flag
 * is false until set, so one that is never written reads as not existing.
 */
package com.ralretor.dongji.model.bean.to.respon.bkData;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class ChkBkDataExistRespon extends BaseRespon {

    /**
     * Accessors drop the "is" prefix, as isContactExisted and setContactExisted, the bean naming
     * for a boolean property called contactExisted; the other two flags follow the same pattern.
     */
    private boolean isContactExisted;
    private boolean isSmsExisted;
    private boolean isCalllogExisted;

    public boolean isContactExisted() {
        return isContactExisted;
    }

    public void setContactExisted(boolean contactExisted) {
        isContactExisted = contactExisted;
    }

    public boolean isSmsExisted() {
        return isSmsExisted;
    }

    public void setSmsExisted(boolean smsExisted) {
        isSmsExisted = smsExisted;
    }

    public boolean isCalllogExisted() {
        return isCalllogExisted;
    }

    public void setCalllogExisted(boolean calllogExisted) {
        isCalllogExisted = calllogExisted;
    }
}
