/*
 * Response returning records grouped by date together with a page size limit. Each DateRecRespItem
 * in the list carries the data for one date.
 */
package com.ralretor.dongji.model.bean.to.respon.uploadrec;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

import java.util.ArrayList;

/**
 * @Description: 返回各类数据的回复包
 * @Package: com.ralretor.dongji.model.bean.to.respon.uploadrec
 */
public class UploadRecResp extends BaseRespon {

    private int pageSizeLimit;
    /**
     * Null until set. The setter stores the caller's list without copying it.
     */
    private ArrayList<DateRecRespItem> dateRecRespItems;

    public int getPageSizeLimit() {
        return pageSizeLimit;
    }

    public void setPageSizeLimit(int pageSizeLimit) {
        this.pageSizeLimit = pageSizeLimit;
    }

    public ArrayList<DateRecRespItem> getDateRecRespItems() {
        return dateRecRespItems;
    }

    public void setDateRecRespItems(ArrayList<DateRecRespItem> dateRecRespItems) {
        this.dateRecRespItems = dateRecRespItems;
    }
}
