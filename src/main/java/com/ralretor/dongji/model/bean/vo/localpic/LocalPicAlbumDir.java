/*
 * Groups image file paths under one album directory, with a display name and a root path. The path
 * list is held by reference, so adding to the list returned by getPicFilePaths changes this
 * object. The list is null until setPicFilePaths is called.
 */
package com.ralretor.dongji.model.bean.vo.localpic;

import java.util.ArrayList;

/**
 * 本地相册目录
 */
public class LocalPicAlbumDir {

    private String dirName;
    private String rootDirPath;
    private ArrayList<String> picFilePaths;

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    public String getRootDirPath() {
        return rootDirPath;
    }

    public void setRootDirPath(String rootDirPath) {
        this.rootDirPath = rootDirPath;
    }

    public ArrayList<String> getPicFilePaths() {
        return picFilePaths;
    }

    public void setPicFilePaths(ArrayList<String> picFilePaths) {
        this.picFilePaths = picFilePaths;
    }
}
