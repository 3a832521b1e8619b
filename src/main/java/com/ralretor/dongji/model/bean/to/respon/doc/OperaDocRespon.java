/*
 * Extends BaseRespon with a single DocTo, which is null until setDocTo is called.
 */
package com.ralretor.dongji.model.bean.to.respon.doc;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class OperaDocRespon extends BaseRespon {

    private DocTo docTo;

    public OperaDocRespon() {
        super();
    }

    public DocTo getDocTo() {
        return docTo;
    }

    public void setDocTo(DocTo docTo) {
        this.docTo = docTo;
    }
}
