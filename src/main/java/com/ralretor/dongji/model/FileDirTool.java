/*
 * Static helpers that place a path relative to the external storage root: one counts the
 * separators left after removing the root text, the other trims a path to the root plus its first
 * two directory levels.
 */
package com.ralretor.dongji.model;

import android.os.Environment;

import com.ralretor.dongji.utils.StringUtil;

import java.io.File;

public class FileDirTool {

    /**
     * 解析文件路径到根路径下有几层目录
     * @param absolutePath          文件绝对路径
     * @return  根路径下的层级数目
     */
    public static int parseRootLevelCount(String absolutePath) {
        String rootStr = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Example: for a root of /storage/emulated/0, the path
        // /storage/emulated/0/DCIM/Camera/a.jpg leaves /DCIM/Camera/a.jpg, which holds 3
        // separators.
        String subStr = absolutePath.replace(rootStr, "");
        return StringUtil.countMatches(subStr, File.separator);
    }

    /**
     * 解析根路径下的第二层目录
     * @param absolutePath          文件绝对路径
     * @return  根路径下的第二层目录
     */
    public static String parseRootTwoLevelDir(String absolutePath) {
        try {
            String rootStr = Environment.getExternalStorageDirectory().getAbsolutePath();
            String subStr = absolutePath.replace(rootStr, "");
            // More than two separators means two directories sit above the file, so
            // /DCIM/Camera/a.jpg yields root + /DCIM/Camera. /DCIM/a.jpg has two separators and
            // returns the input unchanged, as does any exception.
            if (StringUtil.countMatches(subStr, File.separator) > 2) {
                subStr = subStr.substring(File.separator.length());
                int index = subStr.indexOf(File.separator);
                String rootLevel = subStr.substring(0, index);  // 根目录下第一层目录名
                String tmpStr=subStr.substring(index+1);
                int index2 = tmpStr.indexOf(File.separator);
                String rootLevel2=tmpStr.substring(0,index2);   // 根目录下第二层目录名
                return rootStr + File.separator + rootLevel+ File.separator + rootLevel2;
            } else {
                return absolutePath;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return absolutePath;
    }
}
