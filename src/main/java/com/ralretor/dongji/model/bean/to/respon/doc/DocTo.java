/*
 * Pairs a folder-name list with the files as a raw org.json JSONObject, leaving the reading of
 * individual file entries to whoever takes filesJson.
 */
package com.ralretor.dongji.model.bean.to.respon.doc;

import java.util.ArrayList;
import org.json.JSONObject;

public class DocTo {

    private ArrayList<String> folderList;
    private JSONObject filesJson;

    public ArrayList<String> getFolderList() {
        return folderList;
    }

    public void setFolderList(ArrayList<String> folderList) {
        this.folderList = folderList;
    }

    public JSONObject getFilesJson() {
        return filesJson;
    }

    public void setFilesJson(JSONObject filesJson) {
        this.filesJson = filesJson;
    }
}
