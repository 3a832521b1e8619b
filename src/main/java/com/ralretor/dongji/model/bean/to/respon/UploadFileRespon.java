/*
 * Response to a file upload: the inherited code and message plus the used capacity, as a long,
 * reported after the upload.
 */
package com.ralretor.dongji.model.bean.to.respon;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class UploadFileRespon extends BaseRespon {

    private long usedCapacity;

    public long getUsedCapacity() {
        return usedCapacity;
    }

    public void setUsedCapacity(long usedCapacity) {
        this.usedCapacity = usedCapacity;
    }
}
