/*
 * Response to deleting audio: the inherited code and message plus the used capacity, as a long,
 * after the delete.
 */
package com.ralretor.dongji.model.bean.to.respon.audio;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class DelAudioRespon extends BaseRespon {

    private long usedCapacity;

    public long getUsedCapacity() {
        return usedCapacity;
    }

    public void setUsedCapacity(long usedCapacity) {
        this.usedCapacity = usedCapacity;
    }
}
