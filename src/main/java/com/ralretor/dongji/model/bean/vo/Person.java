/*
 * Local contact list row built on SortModel: the name and id are fixed by the constructor, while
 * the selected and show-checkbox flags can change.
 */
package com.ralretor.dongji.model.bean.vo;

import com.ralretor.dongji.ui.view.sortlistview.SortModel;

/**
 * 本地联系人列表项
 */
public class Person extends SortModel {

    private String name;
    private String id;
    private boolean isSelect;
    private boolean isShowChk;

    /**
     * Both flags must be passed here; unlike CallRec, selection has no default value in this
     * class.
     */
    public Person(String name, String id, boolean isSelect, boolean isShowChk) {
        this.name = name;
        this.id = id;
        this.isSelect = isSelect;
        this.isShowChk = isShowChk;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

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
