/*
 * Lists the distinct first-level subdirectory names below a directory, given a flat list of paths;
 * backslashes in every path are turned into slashes before comparing, and the names keep the order
 * in which they are first seen.
 */
package com.ralretor.dongji.model.module.clouddoc;

import java.util.ArrayList;

/**
 * <pre>
 * desc   : 网盘目录解析器
 * </pre>
 */
public class DirParser {

    /**
     * Returns null if either argument is null. src is matched as a plain string prefix: with src
     * "a/", the paths "a/b/c.txt" and "a/e.txt" give ["b"], because "e.txt" has no slash left.
     */
    public static ArrayList<String> parseDirs(String src, ArrayList<String> paths) {

        if (paths == null) return null;
        if (src == null) return null;

        src = formatPath(src);

        ArrayList<String> inDirPaths = new ArrayList<>();

        //找出所有子项
        for (String path : paths) {
            //格式化处理
            String temp = formatPath(path);

            if (temp.startsWith(src)) {
                inDirPaths.add(temp);
            }
        }

        ArrayList<String> dirNames = new ArrayList<>();
        int pathLen;

        for (String path : inDirPaths) {
            //统一处理
            path = path.substring(src.length());

            String oneDirName;

            pathLen = path.indexOf("/");
            // Index 0 is excluded: with src "a", the path "a/b/c" leaves "/b/c", which yields no
            // name.
            if (pathLen > 0) {
                //取第一级子目录名
                oneDirName = path.substring(0, pathLen);

                if (!dirNames.contains(oneDirName)) {
                    //加入子目录名
                    dirNames.add(oneDirName);
                }
            }
        }

        return dirNames;
    }

    /**
     * The regex "\\\\" matches a single backslash.
     */
    private static String formatPath(String path) {
        //统一变成 /
        return path.replaceAll("\\\\", "/");
    }
}
