/*
 * Builds small preview images for a grouped list of local videos and finds them again later. exe
 * walks every video in the list given to the constructor and has Glide load each video path as a
 * bitmap. Each bitmap is saved as a temporary jpg in a folder on external storage, then compressed
 * with Tiny into a name that holds a prefix, the video name and its duration, and the temporary
 * file is deleted afterwards. getThumbnail and getDuration read those names back, and delThumbFile
 * removes the whole folder. exe only works after the list constructor, because the no-argument one
 * leaves the list null.
 */
package com.ralretor.dongji.model.thumb;

import android.graphics.Bitmap;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.ralretor.CustomApp;
import com.ralretor.dongji.model.bean.vo.localvideo.LocalVideoVo;
import com.ralretor.dongji.model.bean.vo.localvideo.LocalVideosVo;
import com.ralretor.dongji.model.tool.FileNameTool;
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
     * One folder holds both the temporary full-size saves and the compressed thumbnails, and both
     * constructors create it.
     */
    private String videoThumbDirPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/dj/tmp/video/thumb/";
    private FileHelper fileUtil;

    public VideoThumbMgr() {
        fileUtil = new FileHelper();
        fileUtil.createFolder(videoThumbDirPath);
    }

    public VideoThumbMgr(ArrayList<LocalVideosVo> localVideosVos) {
        this.localVideosVos = localVideosVos;

        fileUtil = new FileHelper();
        fileUtil.createFolder(videoThumbDirPath);
    }

    /**
     * Reads the duration back from a compressed thumbnail name of the form prefix, video name,
     * _v_duration_, number, .jpg; example: txbf_thumb_a.mp4_v_duration_5000.jpg gives 5000, while
     * null or a name without the marker gives 0.
     */
    public long getDuration(String fileName) {
        if(fileName == null){
            return 0;
        }

        if (!fileName.contains("_v_duration_")) {
            return 0L;
        }

        // The offset 12 is the length of _v_duration_, so the substring starts right after the
        // last marker and ends at the last .jpg; a name with the marker but no .jpg makes
        // substring throw, and non-digits make parseLong throw NumberFormatException.
        String durationStr = fileName.substring(fileName.lastIndexOf("_v_duration_") + 12, fileName.lastIndexOf(".jpg"));
        if ("".equals(durationStr)) {
            return 0L;
        } else {
            return Long.parseLong(durationStr);
        }
    }

    /**
     * Returns the first file in the thumbnail folder whose name starts with the prefix plus the
     * given video name, or null if the folder is missing, unreadable or empty, or if nothing
     * matches; because matching is by prefix, the order of listFiles decides between names that
     * share a start.
     */
    public File getThumbnail(String fileName) {
        File thumbFile = new File(videoThumbDirPath);
        if (!thumbFile.exists()) {
            return null;
        }

        File[] files = thumbFile.listFiles();
        if (files == null) {
            return null;
        } else {
            if (files.length == 0) {
                return null;
            } else {
                for (File thumb : files) {
                    String thumbName = thumb.getName();
                    if (thumbName.startsWith(FileNameTool.TXBF_THUMB + fileName)) {
                        return thumb;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Visits every video of every group and skips groups whose video list is null.
     */
    private void startGetThumb() {
        for (LocalVideosVo localVideosVo : localVideosVos) {
            ArrayList<LocalVideoVo> localVideoVos = localVideosVo.getLocalVideoVos();

            if (localVideoVos == null) {
                continue;
            }

            for (final LocalVideoVo localVideoVo : localVideoVos) {
                final String path = localVideoVo.getPath();
                final String fileName = localVideoVo.getFileName();//srcVideoFileName
                final long duration = localVideoVo.getDuration();

                compressThumb(path, fileName, duration);
            }
        }
    }

    /**
     * Glide loads asynchronously with the app-wide context, so saving and compressing happen later
     * in onResourceReady, not before this method returns.
     */
    private void compressThumb(final String path, final String srcVideoFileName, final long duration) {
        Glide.with(CustomApp.getInstance())
                .load(path)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (bitmap == null) {
                            return;
                        }

                        // Temporary uncompressed copy named after the video, which compressPic
                        // deletes once compression ends.
                        String thumbSrcPath = videoThumbDirPath + srcVideoFileName + FileNameTool.THUMB_SUFFIX;
                        File thumbSrcFile = new File(thumbSrcPath);

                        try {
                            ImageUtil.saveBitmap(bitmap, thumbSrcFile);

                            // The duration goes into the output name here so that getDuration can
                            // recover it without opening the video.
                            String fileNameTmp = srcVideoFileName + "_v_duration_" + duration + FileNameTool.THUMB_SUFFIX;

                            compressPic(fileNameTmp, thumbSrcFile);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void compressPic(String fileNameTmp, final File srcFile) {
        //输出的文件名称
        String outfile = videoThumbDirPath + FileNameTool.TXBF_THUMB + fileNameTmp;
        File outFile = new File(outfile);
        // If a compressed thumbnail already exists, no new one is written, and the temporary copy
        // passed in is left in place.
        if (outFile.exists()) {
            return;
        }

        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        options.outfile = outfile;
        // Fixed quality of 18, lower than any tier PicThumbTool picks.
        options.quality = 18;
        Tiny.getInstance().source(srcFile).asFile().withOptions(options).compress(new FileCallback() {
            @Override
            public void callback(boolean isSuccess, String outfile, Throwable t) {
                // The temporary copy is deleted whether or not compression succeeded.
                if (srcFile.exists() && srcFile.isFile()) {
                    srcFile.delete();
                }
            }
        });
    }

    /**
     * Removes the whole folder, temporary copies and compressed thumbnails alike.
     */
    public void delThumbFile() {
        fileUtil.deleteFolder(videoThumbDirPath);
    }

    public void exe(){
        startGetThumb();
    }
}
