/*
 * Classifies file names or paths by extension into audio, video, picture and document groups, and
 * checks whether a path lies in a system or user album folder. It also picks a drawable icon for a
 * name. Every extension check lower-cases the name and tests its ending, so the extension lists
 * must stay lower-case with a leading dot. Icon lookup tries the media groups first, then document
 * icons, then a generic file icon.
 */
package com.ralretor.dongji.utils;

import android.os.Environment;

import com.ralretor.dongji.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 按扩展名（忽略大小写）判断文件类型，并给出对应图标
 */
public class FileTypeUtil {

    /** 空扩展名：文件选择时匹配所有文件 */
    public static final String[] ALL_FILE = {""};
    /**
     * Lower-case with a leading dot, because hasExt compares these against the lower-cased name.
     */
    public static final String[] AUDIO_FMTS = {".mp3", ".wav", ".wma", ".aac", ".amr", ".flac",
            ".ogg", ".m4a", ".ape", ".mid"};
    public static final String[] VIDEO_FMTS = {".mp4", ".3gp", ".avi", ".mkv", ".mov", ".wmv",
            ".flv", ".rmvb", ".rm", ".m4v", ".mpg", ".mpeg"};
    private static final String[] PIC_FMTS = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"};
    private static final String[] WORD_FMTS = {".doc", ".docx", ".wps"};
    private static final String[] EXCEL_FMTS = {".xls", ".xlsx"};
    private static final String[] PPT_PDF_FMTS = {".ppt", ".pptx", ".pdf"};
    private static final String[] OTHER_DOC_FMTS = {".txt", ".csv", ".vcf"};

    /**
     * Matches the end of the whole string, so a full path works as well as a name; e.g.
     * "/x/Song.MP3" becomes "/x/song.mp3", which ends with ".mp3".
     */
    private static boolean hasExt(String name, String[] fmts) {
        String lower = name.toLowerCase();
        for (String fmt : fmts) {
            if (lower.endsWith(fmt)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAudioFile(String path) {
        return hasExt(path, AUDIO_FMTS);
    }

    /**
     * Same check as isAudioFile; the name and path forms behave the same, as do the video and
     * picture pairs.
     */
    public static boolean isAudioFileByName(String name) {
        return isAudioFile(name);
    }

    public static boolean isVideoFile(String path) {
        return hasExt(path, VIDEO_FMTS);
    }

    public static boolean isVideoFileByName(String name) {
        return isVideoFile(name);
    }

    public static boolean isPicFile(String path) {
        return hasExt(path, PIC_FMTS);
    }

    public static boolean isPicFileByName(String name) {
        return isPicFile(name);
    }

    public static boolean isWordWpsDocFile(String path) {
        return hasExt(path, WORD_FMTS);
    }

    public static boolean isExcelDocFile(String path) {
        return hasExt(path, EXCEL_FMTS);
    }

    public static boolean isPptPdfDocFile(String path) {
        return hasExt(path, PPT_PDF_FMTS);
    }

    public static boolean isDocFile(String path) {
        // A document is any Word, spreadsheet, slide or PDF file, or a .txt, .csv or .vcf file.
        return isWordWpsDocFile(path) || isExcelDocFile(path) || isPptPdfDocFile(path)
                || hasExt(path, OTHER_DOC_FMTS);
    }

    /** 是否在系统相册（DCIM、Pictures）下 */
    public static boolean isInSystemPicAlbum(String path) {
        return isUnderRootDir(path, Environment.DIRECTORY_DCIM) || isUnderRootDir(path, Environment.DIRECTORY_PICTURES);
    }

    /** 是否在系统视频目录（DCIM、Movies）下 */
    public static boolean isInSystemVideoAlbum(String path) {
        return isUnderRootDir(path, Environment.DIRECTORY_DCIM) || isUnderRootDir(path, Environment.DIRECTORY_MOVIES);
    }

    private static boolean isUnderRootDir(String path, String dirName) {
        // Builds the storage root plus dirName with a trailing separator, so a sibling such as
        // "DCIM2" does not match "DCIM"; the comparison ignores case.
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + dirName + File.separator;
        return path.toLowerCase().startsWith(dir.toLowerCase());
    }

    /** 是否在用户选择的相册目录之一下（忽略大小写） */
    public static boolean isInCustomAlbum(String path, ArrayList<String> albumDirs) {
        // Upper-cases where hasExt lower-cases; either way case is ignored, and each entry is
        // matched as a plain string prefix.
        String upperPath = path.toUpperCase();
        for (String dir : albumDirs) {
            if (upperPath.startsWith(dir.toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    /** 文档类文件的图标 */
    public static int parseDocFileFormat(String name) {
        String lower = name.toLowerCase();
        // ".xls" can be tested before ".xlsx" because a name ending in ".xlsx" never ends in
        // ".xls".
        if (lower.endsWith(".xls")) {
            return R.drawable.file_xls;
        } else if (lower.endsWith(".xlsx")) {
            return R.drawable.file_xlsx;
        } else if (isWordWpsDocFile(lower)) {
            return R.drawable.file_doc;
        } else if (lower.endsWith(".pdf")) {
            return R.drawable.file_pdf;
        } else if (isPptPdfDocFile(lower)) {
            return R.drawable.file_ppt;
        } else if (lower.endsWith(".txt")) {
            return R.drawable.file_txt;
        } else if (lower.endsWith(".csv")) {
            return R.drawable.file_csv;
        } else if (lower.endsWith(".vcf")) {
            return R.drawable.file_vcf;
        }
        // A name in none of the groups above, media files included, gets the generic file icon.
        return R.drawable.ic_file;
    }

    /** 任意文件的图标：图片、视频、音频用分类图标，其余同文档 */
    public static int parseAllFileFormat(String name) {
        // The media groups come first; e.g. "a.png" gets the photo flag, while "a.pdf" falls
        // through to the document icons.
        if (isPicFile(name)) {
            return R.drawable.ic_flag_photo;
        } else if (isVideoFile(name)) {
            return R.drawable.ic_flag_video;
        } else if (isAudioFile(name)) {
            return R.drawable.ic_flag_audio;
        }
        return parseDocFileFormat(name);
    }
}
