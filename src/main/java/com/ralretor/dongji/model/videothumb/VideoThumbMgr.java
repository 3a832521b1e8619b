/*
 * Builds compressed thumbnail images for local videos and finds them again. exe walks every video
 * in the list given to the constructor and has Glide load each video path as a bitmap. It saves
 * that bitmap as a temporary JPEG, then has Tiny write a copy whose name encodes the video name
 * and duration; the Tiny callback deletes the temporary file. getThumbnail and getDuration read
 * that naming back, and delThumbFile removes the folder the constructors create.
 */
package com.ralretor.dongji.model.videothumb;

import android.graphics.Bitmap;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ralretor.CustomApp;
import com.ralretor.dongji.model.bean.vo.localvideo.LocalVideoVo;
import com.ralretor.dongji.model.bean.vo.localvideo.LocalVideosVo;
import com.ralretor.dongji.utils.FileHelper;
import com.ralretor.dongji.utils.ImageUtil;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VideoThumbMgr {
    private ArrayList<LocalVideosVo> localVideosVos;
    /**
     * Directory where thumbnails are written and looked up, built from external storage separately
     * from thumbDirPath.
     */
    private String videoCompressDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dj/tmp/video/thumb/";

    private FileHelper fileUtil;
    private String thumbDirPath;

    /**
     * Leaves localVideosVos null, so exe would throw NullPointerException; use this form only for
     * lookup and deletion.
     */
    public VideoThumbMgr() {
        fileUtil = new FileHelper();
        thumbDirPath = fileUtil.getSdCardRoot() + "/dj/tmp/video/thumb/";
        fileUtil.createFolder(thumbDirPath);
    }

    public VideoThumbMgr(ArrayList<LocalVideosVo> localVideosVos) {
        this.localVideosVos = localVideosVos;
        fileUtil = new FileHelper();
        thumbDirPath = fileUtil.getSdCardRoot() + "/dj/tmp/video/thumb/";
        fileUtil.createFolder(thumbDirPath);
    }


    /**
     * Reads the text between the last marker and the last ".jpg": "clip_v_duration_5000.jpg" gives
     * 5000. A name without the marker, or with nothing between, gives 0. A name lacking ".jpg"
     * makes substring throw, and non-digit text makes parseLong throw.
     */
    public long getDuration(String thumbName) {
        if (thumbName == null) {
            return 0;
        }
        if (!thumbName.contains("_v_duration_")) {
            return 0;
        }
        String duration = thumbName.substring(thumbName.lastIndexOf("_v_duration_") + "_v_duration_".length(), thumbName.lastIndexOf(".jpg"));
        if (duration.length() == 0) {
            return 0;
        }
        return Long.parseLong(duration);
    }

    /**
     * listFiles returns null when the directory cannot be listed, hence the null check. The first
     * entry whose name has the thumbnail prefix plus the video name is returned.
     */
    public File getThumbnail(String videoFileName) {
        File file = new File(videoCompressDir);
        File[] fileArr;
        if (!file.exists()) {
            return null;
        } else {
            fileArr = file.listFiles();
        }
        if (fileArr == null) {
            return null;
        }
        if (fileArr.length == 0) {
            return null;
        }
        for (File temp : fileArr) {
            String thumbNameTemp = temp.getName();
            if (thumbNameTemp.startsWith("txbf_thumb_" + videoFileName)) {
                return temp;
            }
        }
        return null;
    }

    /**
     * Null video lists inside a group are skipped.
     */
    private void startGetThumb() {
        for (LocalVideosVo localVideosVo : localVideosVos) {
            ArrayList<LocalVideoVo> videoList = localVideosVo.getLocalVideoVos();
            if (videoList != null) {
                for (LocalVideoVo localVideoVo : videoList) {
                    String path = localVideoVo.getPath();
                    String displayName = localVideoVo.getDisplayName();
                    long duration = localVideoVo.getDuration();
                    compressThumb(path, displayName, duration);
                }
            }
        }
    }

    //压缩视频缩略图
    private void compressThumb(String videoPath, String srcVideoFileName, final long duration) {
        // Glide delivers the bitmap asynchronously, so the saving and compression below run after
        // this method returns.
        Glide.with(CustomApp.getInstance())
                .load(videoPath)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (resource == null) {
                            return;
                        }
                        // Intermediate file named from the video name; it is Tiny's source and is
                        // removed once compression reports back.
                        final String thumbBitmapPath = videoCompressDir + srcVideoFileName + ".jpg";

                        File bitmapFIle = new File(thumbBitmapPath);
                        try {
                            ImageUtil.saveBitmap(resource, bitmapFIle);
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                        // Putting the duration in the final name lets getDuration recover it
                        // without reopening the video.
                        final String thumbName = srcVideoFileName + "_v_duration_" + duration + ".jpg";
                        compressPic(thumbName, bitmapFIle);
                    }
                });
    }

    //压缩缩略图
    private void compressPic(String thumbName, final File srcFile) {
        // This prefix is what getThumbnail matches on.
        final String thumbPath = videoCompressDir + "txbf_thumb_" + thumbName;
        if (new File(thumbPath).exists()) {//已经存在
            return;
        }
        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        options.outfile = thumbPath;
        options.quality = 18;
        Tiny.getInstance().source(srcFile)
                .asFile()
                .withOptions(options)
                .compress(new FileCallback() {
                    @Override
                    public void callback(boolean isSuccess, String outfile, Throwable t) {
                        // Runs whatever isSuccess is, so a failed compression leaves neither a
                        // thumbnail nor the temporary file.
                        if (srcFile.exists() && srcFile.isFile()) {
                            srcFile.delete();
                        }
                    }
                });
    }

    /**
     * Returns once the Glide requests are issued, before any thumbnail file exists.
     */
    public void exe() {
        startGetThumb();
    }

    public void delThumbFile() {
        fileUtil.deleteFolder(thumbDirPath);
    }
}
