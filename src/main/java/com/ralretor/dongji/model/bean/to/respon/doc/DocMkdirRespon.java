/*
 * Extends BaseRespon with a single DocTo, which is null until setDocTo is called.
 */
package com.ralretor.dongji.model.bean.to.respon.doc;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class DocMkdirRespon extends BaseRespon {

    //新创建的文件夹
    private DocTo docTo;

    public DocMkdirRespon() {
        super();
    }

    public DocTo getDocTo() {
        return docTo;
    }

    public void setDocTo(DocTo docTo) {
        this.docTo = docTo;
    }
}
