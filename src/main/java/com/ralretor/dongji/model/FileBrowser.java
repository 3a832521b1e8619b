/*
 * Opens a local file in another installed app by sending an ACTION_VIEW intent with a MIME type
 * chosen for its format. Callers get the single shared instance through getInstance, which stores
 * the given Context. Every browse method then uses that stored Context to build the URI, start the
 * activity and show a toast, so getInstance must be called before browsing. browseDoc picks a
 * format method from the path's suffix. Each format method follows one pattern: ignore a null
 * path, build the URI by API level, launch, and turn any exception into a toast.
 */
package com.ralretor.dongji.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.ralretor.dongji.ui.view.toast.Toaster;

import java.io.File;

/**
 * The private constructor means the static instance below is the only object of this class.
 */
public class FileBrowser {
    private FileBrowser() {
    }

    /**
     * Set on each getInstance call and read by every browse method, so a later call replaces the
     * Context for all holders of the instance.
     */
    private Context cxt;

    private static FileBrowser instance = new FileBrowser();

    /**
     * Returns the same object each time after overwriting its Context, so interleaved callers use
     * whichever Context was passed last.
     */
    public static FileBrowser getInstance(Context cxt) {
        instance.cxt = cxt;
        return instance;
    }

    /**
     * 用浏览器打开Xls文件
     */
    public void browseXls(String filePath) {
        // A null path returns without launching anything or showing a toast.
        if (filePath == null)
            return;
        try {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            File file = new File(filePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //这里第二个参数要和manifest文件定义的provider相同，第三个参数是共享的文件
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // provider's configured paths, which ends in the catch below just like a missing
                // viewer. setFlags replaces all flags, so this branch carries only the read grant.
                intent.setDataAndType(FileProvider.getUriForFile(cxt, "com.ralretor.dongji.fileprovider", file), "application/vnd.ms-excel");
            } else {
                Uri uri = Uri.fromFile(file);
                // NEW_TASK lets startActivity work when cxt is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "application/vnd.ms-excel");
            }
            // Throws ActivityNotFoundException when no installed app accepts this action and MIME
            // type, which the catch reports.
            cxt.startActivity(intent);
        } catch (Exception e) {
            // Every exception, not only a missing viewer, produces this same toast, and the method
            // then returns normally.
            Toaster.show(cxt, "手机暂未安装excel阅读器");
        }

    }

    /**
     * 用浏览器打开Vcf文件
     */
    public void browseVcf(String filePath) {
        if (filePath == null)
            return;
        try {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            File file = new File(filePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //这里第二个参数要和manifest文件定义的provider相同，第三个参数是共享的文件
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // VCF files are sent as text/plain, so any plain-text viewer may be offered to
                // open them.
                intent.setDataAndType(FileProvider.getUriForFile(cxt, "com.ralretor.dongji.fileprovider", file), "text/plain");
            } else {
                Uri uri = Uri.fromFile(file);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "text/plain");
            }
            cxt.startActivity(intent);
        } catch (Exception e) {
            Toaster.show(cxt, "手机暂未安装vcf阅读器");
        }

    }

    /**
     * 用浏览器打开csv文件
     */
    public void browseCsv(String filePath) {
        if (filePath == null)
            return;
        try {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            File file = new File(filePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //这里第二个参数要和manifest文件定义的provider相同，第三个参数是共享的文件
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // CSV also goes out as text/plain, so the chooser can offer the same apps as for
                // txt.
                intent.setDataAndType(FileProvider.getUriForFile(cxt, "com.ralretor.dongji.fileprovider", file), "text/plain");
            } else {
                Uri uri = Uri.fromFile(file);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "text/plain");
            }
            cxt.startActivity(intent);
        } catch (Exception e) {
            Toaster.show(cxt, "手机暂未安装csv阅读器");
        }

    }


    /**
     * 用浏览器打开Txt文件
     */
    public void browseTxt(String filePath) {
        if (filePath == null)
            return;
        try {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            File file = new File(filePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //这里第二个参数要和manifest文件定义的provider相同，第三个参数是共享的文件
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(cxt, "com.ralretor.dongji.fileprovider", file), "text/plain");
            } else {
                Uri uri = Uri.fromFile(file);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "text/plain");
            }
            cxt.startActivity(intent);
        } catch (Exception e) {
            Toaster.show(cxt, "手机暂未安装txt阅读器");
        }

    }


    /**
     * 用浏览器打开torrent文件
     */
    public void browseTorrent(String filePath) {
        if (filePath == null)
            return;
        try {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            File file = new File(filePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //这里第二个参数要和manifest文件定义的provider相同，第三个参数是共享的文件
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(cxt, "com.ralretor.dongji.fileprovider", file), "application/x-bittorrent");
            } else {
                Uri uri = Uri.fromFile(file);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "application/x-bittorrent");
            }
            cxt.startActivity(intent);
        } catch (Exception e) {
            Toaster.show(cxt, "手机暂未安装torrent阅读器");
        }
    }

    /**
     * 用浏览器打开Word文件,包括doc,wps,docx
     */
    public void browseWord(String filePath) {
        if (filePath == null)
            return;
        try {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            File file = new File(filePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //这里第二个参数要和manifest文件定义的provider相同，第三个参数是共享的文件
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // doc, docx and wps all reach here through browseDoc and share the
                // application/msword type.
                intent.setDataAndType(FileProvider.getUriForFile(cxt, "com.ralretor.dongji.fileprovider", file), "application/msword");
            } else {
                Uri uri = Uri.fromFile(file);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "application/msword");
            }
            cxt.startActivity(intent);
        } catch (Exception e) {
            Toaster.show(cxt, "手机暂未安装office阅读器");
        }
    }

    /**
     * 用浏览器打开Pdf文件
     */
    public void browsePdf(String filePath) {
        if (filePath == null)
            return;
        try {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            File file = new File(filePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //这里第二个参数要和manifest文件定义的provider相同，第三个参数是共享的文件
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(cxt, "com.ralretor.dongji.fileprovider", file), "application/pdf");
            } else {
                Uri uri = Uri.fromFile(file);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "application/pdf");
            }
            cxt.startActivity(intent);
        } catch (Exception e) {
            Toaster.show(cxt, "手机暂未安装pdf阅读器");
        }
    }

    /**
     * 用浏览器打开Ppt文件
     */
    public void browsePpt(String filePath) {
        if (filePath == null)
            return;
        try {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            File file = new File(filePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //这里第二个参数要和manifest文件定义的provider相同，第三个参数是共享的文件
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // ppt and pptx both arrive here and share the application/vnd.ms-powerpoint type.
                intent.setDataAndType(FileProvider.getUriForFile(cxt, "com.ralretor.dongji.fileprovider", file), "application/vnd.ms-powerpoint");
            } else {
                Uri uri = Uri.fromFile(file);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
            }
            cxt.startActivity(intent);
        } catch (Exception e) {
            Toaster.show(cxt, "手机暂未安装ppt阅读器");
        }
    }

    /**
     * 用浏览器打开文档类文件
     */
    public void browseDoc(String filePath) {

        // Needs a non-null path, since toLowerCase runs before any null check. Matching uses the
        // lower-cased copy, but the original path is passed on; for example "/sdcard/Report.PDF"
        // matches ".pdf" and browsePdf receives "/sdcard/Report.PDF".
        String lowerFilePath = filePath.toLowerCase();
        // xls and xlsx both go to browseXls and so open with the application/vnd.ms-excel type.
        // The ".doc" test cannot capture docx names, because "a.docx" does not end with ".doc".
        // Any unmatched suffix, including a path with none, falls through to browseTxt.
        if (lowerFilePath.endsWith(".xls") || lowerFilePath.endsWith(".xlsx"))
            browseXls(filePath);
        else if (lowerFilePath.endsWith(".vcf"))
            browseVcf(filePath);
        else if (lowerFilePath.endsWith(".csv"))
            browseCsv(filePath);
        else if (lowerFilePath.endsWith(".doc"))
            browseWord(filePath);
        else if (lowerFilePath.endsWith(".docx"))
            browseWord(filePath);
        else if (lowerFilePath.endsWith(".wps"))
            browseWord(filePath);
        else if (lowerFilePath.endsWith(".txt"))
            browseTxt(filePath);
        else if (lowerFilePath.endsWith(".pdf"))
            browsePdf(filePath);
        else if (lowerFilePath.endsWith(".ppt"))
            browsePpt(filePath);
        else if (lowerFilePath.endsWith(".pptx"))
            browsePpt(filePath);
        else if (lowerFilePath.endsWith(".torrent"))
            browseTorrent(filePath);
        else
            browseTxt(filePath);
    }

}
