/*
 * Builds the request URLs for the file server's operations: pictures and albums, videos,
 * documents, wallpapers, audio, cloud capacity, contact, SMS and call-log records, and
 * pending-upload records. Every getter joins the base address returned by
 * CacheInfoTool.pickFileServerInterfaceAddr() with a fixed path of the form "/NNNNN.do". The base
 * is fetched on each call and never stored, so the class holds no state and its methods need no
 * particular call order.
 */
package com.ralretor.dongji.net.address;

import com.ralretor.dongji.model.cache.CacheInfoTool;

/**
 * 文件服务器接口
 *
 */
public class FileServerInterface {
    /**
     * Private so the class is never instantiated and is used only through its static getters.
     */
    private FileServerInterface() {
    }

    /**
     * 上传文件是否已存在
     *
     * @return 请求地址
     */
    public static String getQueryFileDataExistAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10100.do";
    }

    /**
     * 上传图像文件-文件服务器
     *
     * @return
     */
    public static String getUploadPicFileAddr() {
        // The base is looked up again here rather than kept in a field. If
        // pickFileServerInterfaceAddr() starts returning another address, the next call to any
        // getter picks it up.
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10101.do";
    }

    /**
     * 下载图像文件之缩略图-文件服务器
     *
     * @return
     */
    public static String getDownloadPicDataAddr() {
        // If the picked base is null, string concatenation does not throw; the result is the text
        // "null/10102.do".
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10102.do";
    }

    /**
     * 查询文件信息
     *
     * @return 请求地址
     */
    public static String getQueryPicDetailDataAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10103.do";
    }

    /**
     * 创建图像相册-文件服务器
     *
     * @return
     */
    public static String getCreateNewPicAlbumAddr() {
        // Album operations take codes 10104 to 10108, with 10125 further down for the album list.
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10104.do";
    }

    /**
     * 查询某个相册下的图片列表-文件服务器
     *
     * @return
     */
    public static String getQueryAlbumPicListAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10105.do";
    }

    /**
     * 
     *删除图像相册-文件服务器
     * 
     *
     * @return
     */
    public static String getDelPicAlbumAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10106.do";
    }

    /**
     * 移动或复制到相册相册-文件服务器
     *
     * @return
     */
    public static String getAddToPicAlbumAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10107.do";
    }

    /**
     * 从相册删除图片记录-文件服务器
     *
     * @return
     */
    public static String getDelAlbumPicAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10108.do";
    }

    /**
     * 删除图片文件-文件服务器
     *
     * @return
     */
    public static String getDelPicAddr() {
        // The code 10109 deletes the picture file itself, while 10108 above only removes a
        // picture's record from an album.
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10109.do";
    }

    /**
     * 上传视频文件-文件服务器
     *
     * @return
     */
    public static String getUploadVideoFileAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10110.do";
    }

    /**
     * 下载视频文件之缩略图-文件服务器
     *
     * @return
     */
    public static String getDownloadVideoDataAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10111.do";
    }

    /**
     * 下载视频文件详细信息-文件服务器
     *
     * @return
     */
    public static String getDownloadVideoDetailDataAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10112.do";
    }

    /**
     * This getter completes the video group of codes 10110 to 10113, alongside upload, thumbnail
     * and detail.
     */
    public static String getDelVideoAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10113.do";
    }

    /**
     * 上传文档-文件服务器
     *
     * @return
     */
    public static String getUploadDocFileAddr() {
        // Document operations take codes 10114 to 10119, with 10131 further down for the document
        // list.
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10114.do";
    }

    /**
     * 查询指定文档目录下的文档列表-文件服务器
     *
     * @return
     */
    public static String getDownloadDocDetailDataAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10115.do";
    }

    /**
     * 创建文档目录-文件服务器
     *
     * @return
     */
    public static String getDocMkDirAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10116.do";
    }

    /**
     * 删除文档目录、文档-文件服务器
     *
     * @return
     */
    public static String getDelDocAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10117.do";
    }

    /**
     * 复制文档-文件服务器
     *
     * @return
     */
    public static String getCopyDocAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10118.do";
    }

    /**
     * 移动文档-文件服务器
     *
     * @return
     */
    public static String getMoveDocAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10119.do";
    }

    /**
     * 上传壁纸文件-文件服务器
     *
     * @return
     */
    public static String getUploadWallpaperFileAddr() {
        // Wallpaper operations take the consecutive codes 10120 to 10123.
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10120.do";
    }

    /**
     * 删除壁纸-文件服务器
     *
     * @return
     */
    public static String getDelWallpaperAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10121.do";
    }

    /**
     * 获取壁纸列表-文件服务器
     *
     * @return
     */
    public static String getDownloadWallpaperDataAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10122.do";
    }

    /**
     * 查询某个壁纸详细信息-文件服务器
     *
     * @return
     */
    public static String getDownloadWallpaperDetailDataAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10123.do";
    }

    /**
     * 查询云容量信息-文件服务器
     *
     * @return
     */
    public static String getQueryCapacityAddr() {
        // The capacity query takes no arguments here; any account details would have to be carried
        // in the request that uses this URL.
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10124.do";
    }

    /**
     * 获取相册列表-文件服务器
     *
     * @return
     */
    public static String getQueryPicAlbumDataAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10125.do";
    }

    /**
     * 下载音频文件数据-文件服务器
     *
     * @return
     */
    public static String getDownloadAudioDataAddr() {
        // Audio codes are not in declaration order. This download getter uses 10128 while the
        // delete getter below uses 10127, and none of these getters uses 10126. Match endpoints by
        // code, not by their position in the class.
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10128.do";
    }

    /**
     * 删除音频文件-文件服务器
     *
     * @return
     */
    public static String getDelAudioAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10127.do";
    }

    /**
     * 下载音频文件详细信息-文件服务器
     *
     * @return
     */
    public static String getDownloadAudioDetailDataAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10129.do";
    }

    /**
     * 上传音频-文件服务器
     *
     * @return
     */
    public static String getUploadAudioFileAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10130.do";
    }

    /**
     * 获取文档列表-文件服务器
     *
     * @return
     */
    public static String getDownloadDocDataAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10131.do";
    }

    /**
     * 清除云端服务器数据-文件服务器
     *
     * @return
     */
    public static String getClearCloudDataAddr() {
        // No getter uses the codes 10133 and 10134, so the record endpoints below start at 10135.
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10132.do";
    }

    /**
     * 添加联系人记录-文件服务器
     *
     * @return
     */
    public static String getAddContactRecAddr() {
        // Add and delete record endpoints pair up by type: contacts use 10135 and 10138, SMS 10136
        // and 10139, and call logs 10137 and 10140.
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10135.do";
    }

    /**
     * 添加短信记录-文件服务器
     *
     * @return
     */
    public static String getAddSmsRecAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10136.do";
    }

    /**
     * 添加通话记录-文件服务器
     *
     * @return
     */
    public static String getAddCalllogRecAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10137.do";
    }

    /**
     * 删除联系人记录-文件服务器
     *
     * @return
     */
    public static String getDelContactRecAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10138.do";
    }

    /**
     * 删除短信记录-文件服务器
     *
     * @return
     */
    public static String getDelSmsRecAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10139.do";
    }

    /**
     * 删除通话记录-文件服务器
     *
     * @return
     */
    public static String getDelCalllogRecAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10140.do";
    }

    /**
     * 添加待上传记录-文件服务器
     *
     * @return
     */
    public static String getUploadRecAddr() {
        // The code 10141 is the general pending-upload record. Codes 10142 to 10146 below are the
        // per-type variants for documents, pictures, videos, audio and wallpapers.
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10141.do";
    }

    /**
     * 添加待上传的文档记录-文件服务器
     *
     * @return
     */
    public static String getDocUploadRecAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10142.do";
    }

    /**
     * 添加待上传的图片记录-文件服务器
     *
     * @return
     */
    public static String getPicUploadRecAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10143.do";
    }

    /**
     * 添加待上传的视频文件记录-文件服务器
     *
     * @return
     */
    public static String getVideoUploadRecAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10144.do";
    }

    /**
     * 添加待上传的音频文件记录-文件服务器
     *
     * @return
     */
    public static String getAudioUploadRecAddr() {
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10145.do";
    }

    /**
     * 添加待上传的壁纸记录-文件服务器
     *
     * @return
     */
    public static String getWallpaperUploadRecAddr() {
        // 10146 is the highest code built by this class, so a new endpoint added here must not
        // reuse a code already listed above.
        return CacheInfoTool.pickFileServerInterfaceAddr() + "/10146.do";
    }
}
