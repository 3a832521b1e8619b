/*
 * Groups video file paths under one directory, with a display name and a root path. The path list
 * is held by reference, so adding to the list returned by getVideoFilePaths changes this object.
 * The list is null until setVideoFilePaths is called.
 */
package com.ralretor.dongji.model.bean.vo.localvideo;

import java.util.ArrayList;

/**
 * 本地视频目录
 */
public class LocalVideoAlbumDir {

    private String dirName;
    private String rootDirPath;
    private ArrayList<String> videoFilePaths;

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

    public ArrayList<String> getVideoFilePaths() {
        return videoFilePaths;
    }

    public void setVideoFilePaths(ArrayList<String> videoFilePaths) {
        this.videoFilePaths = videoFilePaths;
    }
}
