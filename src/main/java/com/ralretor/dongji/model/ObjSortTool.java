/*
 * Static sorters that each sort the given ArrayList in place with Collections.sort and return that
 * same list. Name-based sorters either compare lower-cased names or, for VoFile and
 * album-directory names, rank by the first character's group (CJK ideograph, letter, digit, other)
 * before comparing within a group. Time-based sorters put the newest item first by comparing o2
 * against o1. The nullable ones treat a missing timestamp as equal to anything, except the SMS
 * sorter, which places undated entries last. Every comparator dereferences both elements, so null
 * list elements are not accepted.
 */
package com.ralretor.dongji.model;

import com.ralretor.dongji.model.bean.po.local.FileItem;
import com.ralretor.dongji.model.bean.po.local.LocalPicPo;
import com.ralretor.dongji.model.bean.po.local.LocalVideoPo;
import com.ralretor.dongji.model.bean.to.respon.pic.PicDetailDataItem;
import com.ralretor.dongji.model.bean.to.respon.video.VideoDetailDataItem;
import com.ralretor.dongji.model.bean.vo.Sms;
import com.ralretor.dongji.model.bean.vo.VoFile;
import com.ralretor.dongji.model.bean.vo.cloud.doc.CloudDocFileVo;
import com.ralretor.dongji.model.bean.vo.cloud.doc.CloudFolder;
import com.ralretor.dongji.model.bean.vo.cloudwallpaper.CloudWallpaperVo;
import com.ralretor.dongji.model.bean.vo.download.DownloadCompletedFile;
import com.ralretor.dongji.model.bean.vo.localaudio.LocalAudioVo;
import com.ralretor.dongji.model.bean.vo.localpic.LocalPicVo;
import com.ralretor.dongji.model.bean.vo.localpic.dirsetting.SettingPicAlbumDir;
import com.ralretor.dongji.model.bean.vo.localvideo.LocalVideoVo;
import com.ralretor.dongji.model.bean.vo.localvideo.dirsetting.SettingVideoAlbumDir;
import com.ralretor.dongji.model.bean.vo.upload.UploadCompletedFile;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * 提供各种数组排序
 */

public class ObjSortTool {


    /**
     * 把files进行排序，按照汉字>英文>数字>其他 的顺序进行排序
     */
    public static ArrayList<VoFile> sortFiles(ArrayList<VoFile> files) {
        // Collections.sort is a stable merge sort, so names the comparator rates equal keep their
        // input order.
        Collections.sort(files, new Comparator<VoFile>() {
            @Override
            public int compare(VoFile o1, VoFile o2) {
                String str1 = o1.getName();
                String str2 = o2.getName();


                // Both names must be non-empty, since charAt(0) and substring(0, 1) throw on an
                // empty string. first holds the lower-cased leading characters for the letter and
                // digit tests; tmp holds the leading characters as one-character strings for the
                // regex test.
                char[] first = new char[]{str1.toLowerCase().charAt(0),
                        str2.toLowerCase().charAt(0)};
                String[] tmp = new String[]{str1.substring(0, 1),
                        str2.substring(0, 1)};
                int[] category = new int[]{1, 1};// 用于记录当前文件名的类别，也就是，1汉字，2字母，3数字，4其他

                // 先将first进行分类，为汉字，字母或其他
                for (int i = 0; i < 2; i++) {
                    // The order of tests matters: the range U+4E00 to U+9FBB is checked first,
                    // then lower-cased a to z, then 1 to 9. A leading 0, space, punctuation or any
                    // other script lands in 4. Example: "照片" is 1, "Music" is 2, "7z" is 3, "0abc"
                    // is 4.
                    if (tmp[i].matches("[\\u4e00-\\u9fbb]+"))
                        category[i] = 1;
                    else if (first[i] >= 'a' && first[i] <= 'z')
                        category[i] = 2;
                    else if (first[i] >= '1' && first[i] <= '9')
                        category[i] = 3;
                    else
                        category[i] = 4;
                }
                // Two Chinese-led names use a Chinese-locale Collator. Other same-group pairs use
                // case-sensitive String.compareTo, so "Zoo" sorts before "apple" because 'Z' (90)
                // is below 'a' (97). Different groups order by group number: "照片" (1) against
                // "Music" (2) gives -1, so Chinese-led names come first.
                if (category[0] == 1 && category[1] == 1) // 如果两个均为汉字
                    return Collator.getInstance(Locale.CHINESE).compare(str1, str2);
                else if (category[0] == category[1])    // 如果两个类别相同
                    return str1.compareTo(str2);
                else
                    return category[0] - category[1]; // 如果不满足以上两个条件，则直接判断category大小即可
            }
        });
        return files;
    }

    /**
     * 云盘文件排序：按文件名（忽略大小写）的次序来排列
     */
    public static ArrayList<CloudDocFileVo> sortCloudFiles(ArrayList<CloudDocFileVo> files) {
        Collections.sort(files, new Comparator<CloudDocFileVo>() {
            @Override
            public int compare(CloudDocFileVo o1, CloudDocFileVo o2) {
                String str1 = o1.getFileOriginalName();
                String str2 = o2.getFileOriginalName();
                // Lower-casing both names makes "Report" and "report" compare equal, so their
                // input order is kept; a null name throws.
                return str1.toLowerCase().compareTo(str2.toLowerCase());
            }
        });
        return files;
    }

    /**
     * 云盘文件夹排序：按文件夹名（忽略大小写）的次序来排列
     */
    public static ArrayList<CloudFolder> sortCloudFolders(ArrayList<CloudFolder> folders) {
        Collections.sort(folders, new Comparator<CloudFolder>() {
            @Override
            public int compare(CloudFolder o1, CloudFolder o2) {
                String str1 = o1.getFileOriginalName();
                String str2 = o2.getFileOriginalName();
                // Same case-insensitive rule as sortCloudFiles, applied to folder names.
                return str1.toLowerCase().compareTo(str2.toLowerCase());
            }
        });
        return folders;
    }

    /**
     * 对短信列表进行排序，从最近的一条排列到最远一条
     */
    public static ArrayList<Sms> sortSmsList(ArrayList<Sms> sms) {

        Collections.sort(sms, new Comparator<Sms>() {
            @Override
            public int compare(Sms o1, Sms o2) {
                // Example: o1 undated and o2 dated returns 1, moving o1 later; o1 dated and o2
                // undated returns -1; both undated return 0.
                if (o1.getLastestSmsDate() == null || o2.getLastestSmsDate() == null)
                    return o1.getLastestSmsDate() == null ? (o2.getLastestSmsDate() == null ? 0 : 1) : -1;
                // Comparing o2 with o1 gives newest first. Entries with no date sort after all
                // entries that have one.
                return o2.getLastestSmsDate().compareTo(o1.getLastestSmsDate());
            }
        });

        return sms;
    }


    /**
     * 对壁纸列表按照上传时间进行降序排序
     */
    public static ArrayList<CloudWallpaperVo> sortWallpaperList(ArrayList<CloudWallpaperVo> wallpapers) {
        Collections.sort(wallpapers, new Comparator<CloudWallpaperVo>() {
            @Override
            public int compare(CloudWallpaperVo o1, CloudWallpaperVo o2) {
                // If either upload time is null, the pair compares equal, so no order is imposed
                // between an undated wallpaper and the item it is compared with.
                if (o1.getUploadTime() == null || o2.getUploadTime() == null)
                    return 0;

                // Reversing the operands gives descending order, with the later upload time
                // sorting first.
                return o2.getUploadTime().compareTo(o1.getUploadTime());
            }
        });

        return wallpapers;
    }

    /***
     * 把本地的图片按照更新时间进行降序排序，也就是最新更改的排前面
     * @return pics
     */
    public static ArrayList<LocalPicPo> sortLocalPicList(ArrayList<LocalPicPo> pics) {
        Collections.sort(pics, new Comparator<LocalPicPo>() {
            @Override
            public int compare(LocalPicPo o1, LocalPicPo o2) {
                // Same null-as-equal rule and reversed comparison as the wallpaper sorter, applied
                // to lastModified.
                if (o1.getLastModified() == null || o2.getLastModified() == null)
                    return 0;
                return o2.getLastModified().compareTo(o1.getLastModified());
            }
        });
        return pics;
    }


    /**
     * 按照云盘图片的更改时间进行排序，也就是把最新修改变更的图片排在前面
     */
    public static ArrayList<PicDetailDataItem> sortCloudPicList(ArrayList<PicDetailDataItem> modifiedPics) {
        Collections.sort(modifiedPics, new Comparator<PicDetailDataItem>() {
            @Override
            public int compare(PicDetailDataItem o1, PicDetailDataItem o2) {
                // Null modified times compare equal; otherwise the later time sorts first.
                if (o1.getModifiedTime() == null || o2.getModifiedTime() == null)
                    return 0;
                return o2.getModifiedTime().compareTo(o1.getModifiedTime());
            }
        });
        return modifiedPics;
    }


    /**
     * 根据图片修改时间的字符串形式进行降序排序
     */
    public static ArrayList<LocalPicVo> sortPicListByLastModified(ArrayList<LocalPicVo> list) {
        Collections.sort(list, new Comparator<LocalPicVo>() {
            @Override
            public int compare(LocalPicVo o1, LocalPicVo o2) {
                // Both long values are turned into decimal strings and compared as text, o2
                // against o1, so the string that sorts later in character order comes first. For
                // values with the same digit count that is the larger one, e.g. 250 before 180.
                long i1 = o1.getLastModified();
                return ("" + o2.getLastModified()).compareTo("" + i1);
            }
        });
        return list;
    }

    /**
     * 根据视频修改时间的字符串形式进行降序排序
     */
    public static ArrayList<LocalVideoVo> sortVideoListByLastModified(ArrayList<LocalVideoVo> list) {
        Collections.sort(list, new Comparator<LocalVideoVo>() {
            @Override
            public int compare(LocalVideoVo o1, LocalVideoVo o2) {
                // Same text comparison as sortPicListByLastModified, using getLastModifiedLn.
                long i1 = o1.getLastModifiedLn();
                return ("" + o2.getLastModifiedLn()).compareTo("" + i1);
            }
        });
        return list;
    }


    /**
     * 按照云盘视频的更改时间进行排序，也就是把最新修改变更的视频排在前面
     */
    public static ArrayList<VideoDetailDataItem> sortCloudVideoList(ArrayList<VideoDetailDataItem> modifiedVideos) {
        Collections.sort(modifiedVideos, new Comparator<VideoDetailDataItem>() {
            @Override
            public int compare(VideoDetailDataItem o1, VideoDetailDataItem o2) {
                // Same null-as-equal and newest-first rule as sortCloudPicList, for cloud videos.
                if (o1.getModifiedTime() == null || o2.getModifiedTime() == null)
                    return 0;
                return o2.getModifiedTime().compareTo(o1.getModifiedTime());
            }
        });
        return modifiedVideos;
    }


    /**
     * 对音频列表进行从新到旧的排序
     */
    public static ArrayList<LocalAudioVo> sortAudioList(ArrayList<LocalAudioVo> list) {

        Collections.sort(list, new Comparator<LocalAudioVo>() {
            @Override
            public int compare(LocalAudioVo o1, LocalAudioVo o2) {
                // A null lastModified on either side makes the pair equal; otherwise newer audio
                // sorts first.
                if (o1.getLastModified() == null || o2.getLastModified() == null)
                    return 0;
                return o2.getLastModified().compareTo(o1.getLastModified());
            }
        });

        return list;
    }


    /**
     * 对本地视频文件进行按照修改日期的顺序进行排序，
     * 也就是越新越靠前
     */
    public static ArrayList<LocalVideoPo> sortLocalVideoList(ArrayList<LocalVideoPo> list) {
        Collections.sort(list, new Comparator<LocalVideoPo>() {
            @Override
            public int compare(LocalVideoPo o1, LocalVideoPo o2) {
                // Same newest-first rule for local video records, with null times comparing equal.
                if (o1.getLastModified() == null || o2.getLastModified() == null)
                    return 0;
                return o2.getLastModified().compareTo(o1.getLastModified());
            }
        });
        return list;
    }

    /**
     * 对本地文档文件进行按照修改日期的顺序进行排序，
     * 也就是越新越靠前
     */
    public static ArrayList<FileItem> sortLocalDocFiles(ArrayList<FileItem> list) {
        Collections.sort(list, new Comparator<FileItem>() {
            @Override
            public int compare(FileItem o1, FileItem o2) {
                // Same newest-first rule for document items, with null times comparing equal.
                if (o1.getLastModified() == null || o2.getLastModified() == null)
                    return 0;
                return o2.getLastModified().compareTo(o1.getLastModified());
            }
        });
        return list;
    }


    /**
     * 按照首字母的顺序进行排列
     */
    public static ArrayList<SettingPicAlbumDir> sortSettingPicAlbumDir(ArrayList<SettingPicAlbumDir> list) {
        // Same first-character grouping as sortFiles, applied to album directory names, which must
        // be non-empty.
        Collections.sort(list, new Comparator<SettingPicAlbumDir>() {
            @Override
            public int compare(SettingPicAlbumDir o1, SettingPicAlbumDir o2) {


                String str1 = o1.getDirName();
                String str2 = o2.getDirName();


                char[] first = new char[]{str1.toLowerCase().charAt(0),
                        str2.toLowerCase().charAt(0)};
                String[] tmp = new String[]{str1.substring(0, 1),
                        str2.substring(0, 1)};
                int[] category = new int[]{1, 1};// 用于记录当前文件名的类别，也就是，1汉字，2字母，3数字，4其他

                // 先将first进行分类，为汉字，字母或其他
                for (int i = 0; i < 2; i++) {
                    if (tmp[i].matches("[\\u4e00-\\u9fbb]+"))
                        category[i] = 1;
                    else if (first[i] >= 'a' && first[i] <= 'z')
                        category[i] = 2;
                    else if (first[i] >= '1' && first[i] <= '9')
                        category[i] = 3;
                    else
                        category[i] = 4;
                }
                if (category[0] == 1 && category[1] == 1) // 如果两个均为汉字
                    return Collator.getInstance(Locale.CHINESE).compare(str1, str2);
                else if (category[0] == category[1])    // 如果两个类别相同
                    return str1.compareTo(str2);
                else
                    return category[0] - category[1]; // 如果不满足以上两个条件，则直接判断category大小即可
            }
        });
        return list;
    }


    /**
     * 按照首字母的顺序进行排列
     */
    public static ArrayList<SettingVideoAlbumDir> sortSettingVideoAlbumDir(ArrayList<SettingVideoAlbumDir> list) {
        // Grouping rules are identical to sortSettingPicAlbumDir, applied to video album
        // directories.
        Collections.sort(list, new Comparator<SettingVideoAlbumDir>() {
            @Override
            public int compare(SettingVideoAlbumDir o1, SettingVideoAlbumDir o2) {

                String str1 = o1.getDirName();
                String str2 = o2.getDirName();


                char[] first = new char[]{str1.toLowerCase().charAt(0),
                        str2.toLowerCase().charAt(0)};
                String[] tmp = new String[]{str1.substring(0, 1),
                        str2.substring(0, 1)};
                int[] category = new int[]{1, 1};// 用于记录当前文件名的类别，也就是，1汉字，2字母，3数字，4其他

                // 先将first进行分类，为汉字，字母或其他
                for (int i = 0; i < 2; i++) {
                    if (tmp[i].matches("[\\u4e00-\\u9fbb]+"))
                        category[i] = 1;
                    else if (first[i] >= 'a' && first[i] <= 'z')
                        category[i] = 2;
                    else if (first[i] >= '1' && first[i] <= '9')
                        category[i] = 3;
                    else
                        category[i] = 4;
                }
                if (category[0] == 1 && category[1] == 1) // 如果两个均为汉字
                    return Collator.getInstance(Locale.CHINESE).compare(str1, str2);
                else if (category[0] == category[1])    // 如果两个类别相同
                    return str1.compareTo(str2);
                else
                    return category[0] - category[1]; // 如果不满足以上两个条件，则直接判断category大小即可
            }
        });
        return list;
    }

    /**
     * 把列表按照下载时间来进行降序排序，也就是下载时间最新的排在列表最上面
     */
    public static ArrayList<DownloadCompletedFile> sortDownloadedFiles(ArrayList<DownloadCompletedFile> items) {
        Collections.sort(items, new Comparator<DownloadCompletedFile>() {
            @Override
            public int compare(DownloadCompletedFile o1, DownloadCompletedFile o2) {
                // Returning -1 when o1 has the larger downTime puts later downloads first; equal
                // times return 0 and keep input order because the sort is stable.
                if (o1.getDownTime() > o2.getDownTime())
                    return -1;
                else if (o1.getDownTime() < o2.getDownTime())
                    return 1;
                else
                    return 0;
            }
        });

        return items;
    }

    /**
     * 把上传的文件列表按照上传时间降序排列
     */
    public static ArrayList<UploadCompletedFile> sortUploadedFiles(ArrayList<UploadCompletedFile> items) {
        Collections.sort(items, new Comparator<UploadCompletedFile>() {
            @Override
            public int compare(UploadCompletedFile o1, UploadCompletedFile o2) {
                // Same three-way comparison on uploadTime, so the most recent upload sorts first.
                if (o1.getUploadTime() > o2.getUploadTime())
                    return -1;
                else if (o1.getUploadTime() < o2.getUploadTime())
                    return 1;
                else
                    return 0;
            }
        });

        return items;
    }

    /**
     * Applies the four-group ordering of sortFiles to bare strings. As a non-static inner class,
     * it can only be created through an ObjSortTool instance.
     */
    private class CEComplexComparator implements Comparator<String> {
        @Override
        public int compare(String o1, String o2) {

            char[] first = new char[]{o1.toLowerCase().charAt(0),
                    o2.toLowerCase().charAt(0)};
            String[] tmp = new String[]{o1.substring(0, 1),
                    o2.substring(0, 1)};
            int[] category = new int[]{1, 1};// 用于记录当前文件名的类别，也就是，1汉字，2字母，3数字，4其他

            // 先将first进行分类，为汉字，字母或其他
            for (int i = 0; i < 2; i++) {
                if (tmp[i].matches("[\\u4e00-\\u9fbb]+"))
                    category[i] = 1;
                else if (first[i] >= 'a' && first[i] <= 'z')
                    category[i] = 2;
                else if (first[i] >= '1' && first[i] <= '9')
                    category[i] = 3;
                else
                    category[i] = 4;
            }
            // Example: "abc" against "5x" falls to the last branch and returns 2 - 3 = -1, so the
            // letter-led string sorts first.
            if (category[0] == 1 && category[1] == 1) // 如果两个均为汉字
                return Collator.getInstance(Locale.CHINESE).compare(o1, o2);
            else if (category[0] == category[1])    // 如果两个类别相同
                return o1.compareTo(o2);
            else
                return category[0] - category[1]; // 如果不满足以上两个条件，则直接判断category大小即可
        }
    }

}
