/*
 * Call-log list row: a Calllog plus two view flags, one for selected, which starts true, and one
 * for showing the checkbox, which starts false.
 */
package com.ralretor.dongji.model.bean.vo;

import com.ralretor.dongji.model.bean.po.Calllog;

/**
 * 通话记录列表项
 */
public class CallRec extends Calllog {

    private boolean isSelect = true;
    private boolean isShowChk;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isShowChk() {
        return isShowChk;
    }

    public void setShowChk(boolean showChk) {
        isShowChk = showChk;
    }
}
