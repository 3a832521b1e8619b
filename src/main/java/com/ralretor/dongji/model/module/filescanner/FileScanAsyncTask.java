/*
 * Walks external storage recursively in the background and sorts each regular file under
 * 1073741824 bytes (1 GiB) into category lists by its path: video, audio, picture, Excel, PPT/PDF,
 * Word/WPS and other documents. When the walk ends, every list is reported to the listener. The
 * walk is driven by a FileFilter passed to listFiles; the filter does its work as a side effect
 * and recurses into subdirectories itself, and the array that listFiles returns is discarded. Two
 * app directories and hidden directories are skipped. Because the callbacks are called from
 * doInBackground, they run on the background thread.
 */
package com.ralretor.dongji.model.module.filescanner;

import android.os.AsyncTask;
import android.os.Environment;

import com.ralretor.dongji.model.bean.po.local.FileItem;
import com.ralretor.dongji.utils.FileTypeUtil;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * desc   : 本地 file 扫描异步任务
 * </pre>
 */
public class FileScanAsyncTask extends AsyncTask<Void, Integer, Void> {

    /**
     * Gets every file that passes the size cap, whatever its category.
     */
    private List<FileItem> allFileInfos = new ArrayList<FileItem>();
    private List<FileItem> excelFileInfos = new ArrayList<FileItem>();
    private List<FileItem> wordFileInfos = new ArrayList<FileItem>();
    private List<FileItem> pptFileInfos = new ArrayList<FileItem>();
    private List<FileItem> otherDocFileInfos = new ArrayList<FileItem>();

    /**
     * These media lists only take files above their size floors.
     */
    private List<FileItem> allPicFileInfos = new ArrayList<FileItem>();
    private List<FileItem> allVideoFileInfos = new ArrayList<FileItem>();
    private List<FileItem> allAudioFileInfos = new ArrayList<FileItem>();

    private ReadListener readListener;
    /**
     * Uses colons between year, month and day as well as between the time fields.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

    //排除扫描 东极云盘 目录
    private String djDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "东极云盘";

    //排除扫描 dj 目录
    private String djTmpDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "dj";

    /**
     * Read only once the walk completes; if it is null, results are gathered but not reported.
     */
    public void setReadListener(ReadListener readListener) {
        this.readListener = readListener;
    }

    @Override
    protected Void doInBackground(Void... params) {

        File file = Environment.getExternalStorageDirectory();   //获取SD卡目录
        // getFile returns the list it was given, so this assignment keeps the same object.
        allFileInfos = getFile(allFileInfos, file);

        if (readListener != null) {
            //告知读取完毕
            readListener.onOtherDocFileReadFinish(otherDocFileInfos);
            readListener.onExcelFileReadFinish(excelFileInfos);
            readListener.onPptPdfFileReadFinish(pptFileInfos);
            readListener.onWordWpsFileReadFinish(wordFileInfos);

            readListener.onPicFileReadFinish(allPicFileInfos);
            readListener.onVideoFileReadFinish(allVideoFileInfos);
            readListener.onAudioFileReadFinish(allAudioFileInfos);
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    /**
     * 递归，扫描文件，保存到对应的数组
     *
     * @param list 文件列表
     * @param file 文件
     * @return 文件列表
     */
    private List<FileItem> getFile(List<FileItem> list, File file) {

        // If the directory cannot be listed, no entries reach the filter and nothing is added.
        file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                String fileName;
                String filePath;
                long fi;

                fileName = f.getName();
                filePath = f.getAbsolutePath();

                fi = f.length();//文件大小：字节

                // Directories and files at or above the cap take the else branch.
                if (f != null && f.isFile() && fi < 1073741824L) {

                    FileItem fileInfo = new FileItem();

                    long lastModified = f.lastModified();
                    // DateFormat.format accepts the boxed long as epoch milliseconds.
                    String timeStr = formatter.format(lastModified);

                    fileInfo.setFileName(fileName);
                    fileInfo.setPath(filePath);
                    fileInfo.setLastModified(timeStr);

                    // Categories are tested in order video, audio, picture, document, so a path is
                    // placed in the first match only; a file that matches none still goes into
                    // list.
                    if (FileTypeUtil.isVideoFile(filePath)) {
                        //视频文件
                        //大于 100 KB 文件才保存
                        if (fi > 100 * 1024 && !isContain(allVideoFileInfos, filePath)) {
                            // Reached only when the size exceeds 102400 bytes and no entry with
                            // the same path, ignoring case, exists, so a file of exactly 102400
                            // bytes is left out.
                            allVideoFileInfos.add(fileInfo);
                        }
                    } else if (FileTypeUtil.isAudioFile(filePath)) {

                        //音频文件
                        //大于 5 KB 文件才保存
                        if (fi > 5 * 1024 && !isContain(allAudioFileInfos, filePath)) {
                            // The audio floor is 5120 bytes, with the same strict comparison.
                            allAudioFileInfos.add(fileInfo);
                        }
                    } else if (FileTypeUtil.isPicFile(filePath)) {

                        //大于 100 KB 文件才保存
                        if (fi > 100 * 1024 && !isContain(allPicFileInfos, filePath)) {
                            allPicFileInfos.add(fileInfo);
                        }
                    } else if (FileTypeUtil.isDocFile(filePath)) {

                        // Document subtypes are tested as Excel, then PPT/PDF, then Word/WPS; any
                        // other document the type check accepts goes to the other-documents list.
                        if (FileTypeUtil.isExcelDocFile(filePath)) {
                            //excel 文件
                            if (!isContain(excelFileInfos, filePath)) {
                                excelFileInfos.add(fileInfo);
                            }
                        } else if (FileTypeUtil.isPptPdfDocFile(filePath)) {
                            //ppt 和 pdf 文件
                            if (!isContain(pptFileInfos, filePath)) {
                                pptFileInfos.add(fileInfo);
                            }
                        } else if (FileTypeUtil.isWordWpsDocFile(filePath)) {
                            //word 文件
                            if (!isContain(wordFileInfos, filePath)) {
                                wordFileInfos.add(fileInfo);
                            }
                        } else {
                            //其他文档文件
                            if (!isContain(otherDocFileInfos, filePath)) {
                                otherDocFileInfos.add(fileInfo);
                            }
                        }
                    }

                    // Added even when its category list rejected it for size or as a duplicate.
                    list.add(fileInfo);
                    // The return value only decides the contents of the discarded listFiles array.
                    return true;

                } else {

                    if (f.isDirectory()) {

                        // Exclusion compares whole absolute paths exactly, so a folder with the
                        // same name deeper in the tree is still scanned; names starting with "."
                        // are skipped at any depth.
                        String absolutePath = f.getAbsolutePath();

                        //跳过 东极云盘 目录、dj 目录和隐藏目录
                        if (!absolutePath.equals(djDir)
                                && !absolutePath.equals(djTmpDir)
                                && !f.getName().startsWith(".")) {

                            // Recursion adds to the same list and category fields, and its depth
                            // follows the directory nesting.
                            getFile(list, f);
                        }
                    }

                    return false;
                }
            }
        });

        return list;
    }

    /**
     * 判读指定list是否包含指定的文件路径
     *
     * @param fileInfos 文件列表
     * @param path      文件路径（忽略大小写比较）
     * @return 是否包含
     */
    private boolean isContain(List<FileItem> fileInfos, String path) {
        // Scans linearly on each call, so filling a list of n files takes on the order of n
        // squared comparisons; a null list or path gives false.
        if (fileInfos != null && path != null) {
            if (fileInfos.size() == 0) {
                return false;
            }

            for (FileItem fm : fileInfos) {
                if (fm.getPath().equalsIgnoreCase(path)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 读取文件完毕监听器
     */
    public interface ReadListener {

        /**
         * 读取 excel 文件完毕
         */
        void onExcelFileReadFinish(List<FileItem> excelFiles);

        /**
         * 读取 ppt 、 pdf 文件完毕
         */
        void onPptPdfFileReadFinish(List<FileItem> pptPdfFiles);

        /**
         * 读取 word 文件完毕
         */
        void onWordWpsFileReadFinish(List<FileItem> wordFiles);

        /**
         * 其他文档
         *
         * @param otherDocFiles 其他文档文件
         */
        void onOtherDocFileReadFinish(List<FileItem> otherDocFiles);

        /**
         * 图片读取完毕
         */
        void onPicFileReadFinish(List<FileItem> picFiles);

        /**
         * 视频读取完毕
         */
        void onVideoFileReadFinish(List<FileItem> videoFiles);

        /**
         * 音频读取完毕
         */
        void onAudioFileReadFinish(List<FileItem> audioFiles);
    }
}
