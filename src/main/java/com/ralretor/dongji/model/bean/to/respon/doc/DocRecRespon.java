/*
 * Extends BaseRespon with a list of DocFileDetailItem and a page size limit. Each entry therefore
 * carries the DocFileItem fields as well. The list is kept by reference and is null until set, and
 * pageSizeLimit is 0 until set.
 */
package com.ralretor.dongji.model.bean.to.respon.doc;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

import java.util.List;

public class DocRecRespon extends BaseRespon {

    //文档文件信息
    private List<DocFileDetailItem> docFileList;
    //分页,每页可显示的文档项目数量
    private int pageSizeLimit;

    public DocRecRespon() {
        super();
    }

    public List<DocFileDetailItem> getDocFileList() {
        return docFileList;
    }

    public void setDocFileList(List<DocFileDetailItem> docFileList) {
        this.docFileList = docFileList;
    }

    public int getPageSizeLimit() {
        return pageSizeLimit;
    }

    public void setPageSizeLimit(int pageSizeLimit) {
        this.pageSizeLimit = pageSizeLimit;
    }
}
