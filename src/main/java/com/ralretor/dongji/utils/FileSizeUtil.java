/*
 * Turns byte counts into readable strings and computes the total size of a file or folder tree in
 * a chosen unit.
 */
package com.ralretor.dongji.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件大小计算与显示
 */
public class FileSizeUtil {

    /** 字节数转成可读的大小，如 0B、512B、1.50KB、2.00MB、1.20GB */
    public static String formetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Each unit is 1024 times the last. Example: 1536 is below 1048576, so it prints 1536 /
        // 1024 as 1.50KB. Bytes print as a whole number.
        if (fileS < 1024) {
            return fileS + "B";
        } else if (fileS < 1024L * 1024) {
            return df.format(fileS / 1024.0) + "KB";
        } else if (fileS < 1024L * 1024 * 1024) {
            return df.format(fileS / (1024.0 * 1024)) + "MB";
        } else {
            return df.format(fileS / (1024.0 * 1024 * 1024)) + "GB";
        }
    }

    /**
     * 文件或文件夹（含子文件）的大小
     * @param sizeType 1:B 2:KB 3:MB 4:GB，结果保留两位小数
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        long size = getSize(new File(filePath));
        double unit;
        switch (sizeType) {
            case 2:
                unit = 1024.0;
                break;
            case 3:
                unit = 1024.0 * 1024;
                break;
            case 4:
                unit = 1024.0 * 1024 * 1024;
                break;
            // Any other sizeType, including 1, means bytes.
            default:
                unit = 1;
        }
        // Rounds to two decimals; e.g. 1572864 bytes in MB is 1.5, times 100 is 150, so 1.5 is
        // returned.
        return Math.round(size / unit * 100) / 100.0;
    }

    private static long getSize(File file) {
        // listFiles is null for plain files and for missing or unreadable paths, and a missing
        // path's length is 0. Folders add up their children recursively and add nothing of their
        // own.
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getSize(child);
        }
        return size;
    }
}
