/*
 * Extends BaseRespon with a DocTo and a used capacity value; the DocTo is null and usedCapacity is
 * 0 until they are set.
 */
package com.ralretor.dongji.model.bean.to.respon.doc;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class DelDocRespon extends BaseRespon {

    private DocTo docTo;
    private long usedCapacity;

    public DelDocRespon() {
        super();
    }

    public DocTo getDocTo() {
        return docTo;
    }

    public void setDocTo(DocTo docTo) {
        this.docTo = docTo;
    }

    public long getUsedCapacity() {
        return usedCapacity;
    }

    public void setUsedCapacity(long usedCapacity) {
        this.usedCapacity = usedCapacity;
    }
}
