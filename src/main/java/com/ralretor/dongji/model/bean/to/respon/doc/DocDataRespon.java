/*
 * Response listing documents: the inherited code and message, a list of DocFileItem entries and a
 * list of folder names as Strings.
 */
package com.ralretor.dongji.model.bean.to.respon.doc;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;
import java.util.ArrayList;

public class DocDataRespon extends BaseRespon {

    /**
     * Both lists are null until their setters are called, so readers must handle a response that
     * never filled them.
     */
    private ArrayList<DocFileItem> docFileItems;
    private ArrayList<String> folderList;

    public ArrayList<DocFileItem> getDocFileItems() {
        return docFileItems;
    }

    public void setDocFileItems(ArrayList<DocFileItem> docFileItems) {
        this.docFileItems = docFileItems;
    }

    public ArrayList<String> getFolderList() {
        return folderList;
    }

    public void setFolderList(ArrayList<String> folderList) {
        this.folderList = folderList;
    }
}
