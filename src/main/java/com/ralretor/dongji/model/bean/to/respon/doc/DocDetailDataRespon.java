/*
 * Extends BaseRespon with a DocTo and a relative directory string, both null until set and stored
 * as given.
 */
package com.ralretor.dongji.model.bean.to.respon.doc;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

public class DocDetailDataRespon extends BaseRespon {

    private DocTo docTo;
    private String relativeDir;

    public DocDetailDataRespon() {
        super();
    }

    public DocTo getDocTo() {
        return docTo;
    }

    public void setDocTo(DocTo docTo) {
        this.docTo = docTo;
    }

    public String getRelativeDir() {
        return relativeDir;
    }

    public void setRelativeDir(String relativeDir) {
        this.relativeDir = relativeDir;
    }
}
