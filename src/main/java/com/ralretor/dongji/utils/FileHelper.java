/*
 * Instance helpers for files under external storage: create, delete, copy, move, list, read and
 * write, all through java.io.File. IO errors are caught and their stack traces printed. The method
 * then returns null or false, or nothing, instead of throwing. Text is read and written as UTF-8.
 */
package com.ralretor.dongji.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 文件助手：SD卡根目录下的文件、文件夹操作
 */
public class FileHelper {

    /** SD卡根目录，以分隔符结尾，如 /storage/emulated/0/ */
    public String getSdCardRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /** 创建文件夹（含上级目录），已存在则不动 */
    public void createFolder(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** 获取 dir 下名为 fileName 的文件，不存在则创建（目录一并创建） */
    public File createFile(String dir, String fileName) {
        // The folder is made first so createNewFile has a parent to create the file in; an
        // IOException is printed and the File is returned anyway.
        createFolder(dir);
        File file = new File(dir, fileName);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /** 删除文件；是文件夹时连同其内容一起删除 */
    public void deleteFile(String path) {
        // Uses the same recursive delete as deleteFolder; a plain file has no listing, so only
        // that file is removed.
        delete(new File(path));
    }

    /** 删除文件夹及其内容 */
    public void deleteFolder(String path) {
        delete(new File(path));
    }

    private void delete(File file) {
        // listFiles is null for a plain file or an unreadable folder, which ends the recursion.
        // Children go before their folder because a non-empty folder cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public void copyFile(File src, File dest) {
        copy(src, dest);
    }

    /** 移动文件（目标目录不存在时先建立）：先尝试重命名，跨分区时复制后删除源文件 */
    public boolean moveFile(File src, File dest) {
        // dest must include a parent folder, since getParentFile is null otherwise.
        dest.getParentFile().mkdirs();
        // renameTo works only within one file system; if it fails, the data is copied and the
        // source deleted, and the result is true only when both succeed.
        if (src.renameTo(dest)) {
            return true;
        }
        return copy(src, dest) && src.delete();
    }

    private boolean copy(File src, File dest) {
        // Both streams close even on failure; opening dest creates it or truncates it.
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 列出 path 下的子文件夹和扩展名属于 types 的文件（忽略大小写，跳过隐藏项）
     * @param types 如 {".csv"}；空扩展名 "" 匹配所有文件
     */
    public ArrayList<File> getFileList(String path, String[] types) {
        ArrayList<File> list = new ArrayList<File>();
        File[] files = new File(path).listFiles();
        if (files == null) {
            return list;
        }
        for (File f : files) {
            // Names starting with a dot count as hidden and are skipped, folders included.
            if (f.getName().startsWith(".")) {
                continue;
            }
            // Non-hidden folders are listed whatever types holds.
            if (f.isDirectory()) {
                list.add(f);
            } else {
                String name = f.getName().toLowerCase();
                for (String type : types) {
                    // Each type is lower-cased too, so ".CSV" and ".csv" behave alike.
                    if (name.endsWith(type.toLowerCase())) {
                        list.add(f);
                        break;
                    }
                }
            }
        }
        return list;
    }

    /** 读取整个文件内容，文件不存在或读取失败返回 null */
    public String readFile(String path) {
        File file = new File(path);
        // isFile is false for folders and for missing paths, so both give null.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The bytes are gathered first and decoded once, so a UTF-8 character split across two
            // reads is not broken.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** 以 content 覆盖写入文件（上级目录不存在则创建）；content 为 null 时不写 */
    public void writeFile(String path, String content) {
        if (content == null) {
            return;
        }
        File file = new File(path);
        // path must include a folder, since getParent is null for a bare name.
        createFolder(file.getParent());
        // Opening the stream truncates any existing content before the write.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
