/*
 * Checks whether a file list holds an entry whose path equals the given path, and returns false
 * for a null or empty list or a null path.
 */
package com.ralretor.dongji.model.cache;

import com.ralretor.dongji.model.bean.po.local.FileItem;

import java.util.List;

public class FileCacheInfoTool {

    public static boolean isContain(List<FileItem> fileItemList, String path){
        boolean flag = false;
        if(null != fileItemList && fileItemList.size() > 0 && null != path){
            for(FileItem item : fileItemList){
                if(item.getPath().equals(path)){
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }
}
