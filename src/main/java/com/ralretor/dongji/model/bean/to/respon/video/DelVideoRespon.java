/*
 * Response to deleting a video: the inherited code and message plus the used capacity, as a long,
 * after the delete.
 */
package com.ralretor.dongji.model.bean.to.respon.video;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class DelVideoRespon extends BaseRespon {

    private long usedCapacity;

    public long getUsedCapacity() {
        return usedCapacity;
    }

    public void setUsedCapacity(long usedCapacity) {
        this.usedCapacity = usedCapacity;
    }
}
