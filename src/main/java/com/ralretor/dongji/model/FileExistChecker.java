/*
 * Reports whether a file exists at the given path, treating a null path as absent.
 */
package com.ralretor.dongji.model;

import java.io.File;

public class FileExistChecker {

    /**
     * 检查文件是否存在
     */
    public boolean isCheck(String fileAbsolutePath) {
        if (fileAbsolutePath == null)
            return false;
        File file = new File(fileAbsolutePath);
        return file.exists();
    }

}
