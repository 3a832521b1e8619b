/*
 * Keeps one in-memory queue of file upload tasks and sends them to the server one at a time
 * through a shared asynchronous HTTP client, reporting each state change to registered listeners.
 * Tasks enter as WAITING through addUploadTask or restartUploadTask. startUpload takes the first
 * WAITING task, marks it UPLOADING, builds a multipart request suited to its file type and posts
 * it. The response handler marks the task UPLOADED or FAIL, and its onFinish clears isUploading
 * and calls startUpload again, so the queue drains by chaining callbacks. The task list, listener
 * list, current task and isUploading flag are instance state shared by all these methods.
 */
package com.ralretor.dongji.model.service.upload;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralretor.CustomApp;
import com.ralretor.dongji.model.bean.to.respon.UploadFileRespon;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.model.secure.MD5Tool;
import com.ralretor.dongji.model.thumb.VideoThumbMgr;
import com.ralretor.dongji.net.ResponseParser;
import com.ralretor.dongji.net.address.FileServerInterface;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * 照片，视频，音频，文档文件上传管理
 */
public class UploadMgr {
    /**
     * Created eagerly; the Context and HTTP client are filled in by getInstance rather than by the
     * constructor.
     */
    private static UploadMgr instance = new UploadMgr();

    /*异步Http请求客户端*/
    private AsyncHttpClient httpClient;
    /*上下文环境*/
    private Context ctx;
    /*任务列表*/
    private ArrayList<UploadTaskBean> uploadTasks = new ArrayList<>();
    /*监听者列表*/
    private ArrayList<OnFileUploadStatusListener> updaterList = new ArrayList<OnFileUploadStatusListener>();
    private UploadTaskBean uploadingTask = null;

    private UploadMgr() {
    }

    /**
     * Each call replaces the stored Context with the caller's, so ctx is whatever the latest
     * caller passed. The HTTP client is created only once and then reused, which matters because
     * startUpload cancels earlier requests by tag on that same client.
     */
    public static UploadMgr getInstance(Context ctx) {
        instance.ctx = ctx;
        if (instance.httpClient == null) {
            instance.httpClient = new AsyncHttpClient();
        }
        return instance;
    }

    /**
     * Adds nothing to uploadTasks itself; it only starts FileUploadService, passing the command
     * string "cmd_add_task" and the task list as Intent extras.
     */
    public void uploadFiles(ArrayList<UploadTaskBean> taskList) {
        Intent intentService = new Intent(ctx, FileUploadService.class);
        intentService.putExtra("cmd", "cmd_add_task");
        intentService.putExtra("taskList", taskList);
        ctx.startService(intentService);
    }

    /**
     * 得到上传完成任务的列表
     *
     * @return null表示任务列表不存在，否则返回列表
     */
    public ArrayList<UploadTaskBean> getUploadSucTasks() {
        if (uploadTasks == null) {
            return null;
        }
        // Builds a new list that holds the same task objects. Adding to or removing from the
        // result leaves the queue unchanged, but changing a task's state does change the queued
        // task.
        ArrayList<UploadTaskBean> tmp = new ArrayList<>();

        for (UploadTaskBean task : uploadTasks) {
            if (task.getUploadState() == UploadStatus.UPLOADED) {
                tmp.add(task);
            }
        }

        return tmp;
    }

    /**
     * 得到上传失败任务的列表
     *
     * @return null表示任务列表不存在，否则返回列表
     */
    public ArrayList<UploadTaskBean> getUploadFailTasks() {
        if (uploadTasks == null) {
            return null;
        }
        ArrayList<UploadTaskBean> tmp = new ArrayList<>();

        for (UploadTaskBean task : uploadTasks) {
            if (task.getUploadState() == UploadStatus.FAIL) {
                tmp.add(task);
            }
        }
        return tmp;
    }

    /**
     * 得到已上传成功任务的个数
     */
    public int getUploadSucTasksCount() {
        if (uploadTasks == null) {
            return 0;
        }

        int sucCount = 0;
        for (UploadTaskBean task : uploadTasks) {
            if (task.getUploadState() == UploadStatus.UPLOADED) {
                sucCount++;
            }
        }

        return sucCount;
    }

    /**
     * 判断待增加的任务是否已经在待上传任务列表中了
     */
    public boolean isContain(String filePath) {
        // Null or empty paths count as not queued; a match needs exact string equality with a
        // stored absolute path.
        if (filePath == null) {
            return false;
        }
        if (filePath.length() == 0) {
            return false;
        }

        boolean isContain = false;

        for (UploadTaskBean bean : uploadTasks) {
            String targetPath = bean.getFilePath();
            if (filePath.equals(targetPath)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it also changes what startUpload
     * scans.
     */
    public ArrayList<UploadTaskBean> getUploadTasks() {
        return uploadTasks;
    }

    /**
     * 添加一个待上传的文件到任务列表
     *
     * @param fileNeedUpload
     * @param uploadDirName
     * @param fileType       文件类型：0图片，1视频，2文档，3音频，-1表示非法类型
     * @return true表示成功，false表示失败
     */
    public boolean addUploadTask(File fileNeedUpload, int fileType, String uploadDirName) {
        //1.检查文件是否已经存在了
        String filePath = fileNeedUpload.getAbsolutePath();
        // Duplicates are rejected by absolute path whatever the existing task's state, so a file
        // that is already UPLOADED or FAIL cannot be added again; restartUploadTask removes the
        // old entry first for this reason.
        boolean isContain = isContain(filePath);
        if (isContain) {
            return false;
        }

        //2.文件是否合法类型
        if (fileType == -1) {
            return false;
        }

        //3.把文件加入带待上传队列里面
        UploadTaskBean tmpTask = new UploadTaskBean();
        tmpTask.setFileType(fileType);
        tmpTask.setUploadState(UploadStatus.WAITING);
        tmpTask.setFileName(fileNeedUpload.getName());
        tmpTask.setFilePath(filePath);
        tmpTask.setCloudDirName(uploadDirName);
        // The file length is read once, when the task is added.
        tmpTask.setFileLen(fileNeedUpload.length());
        uploadTasks.add(tmpTask);

        //4.通知监听者
        ArrayList<UploadTaskBean> newTaskList = new ArrayList<UploadTaskBean>();
        // Listeners receive every task that is still WAITING, not only the one just added.
        for (int j = 0; j < uploadTasks.size(); j++) {
            UploadTaskBean tmpTaskGet = uploadTasks.get(j);
            if (tmpTaskGet.getUploadState() == UploadStatus.WAITING) {
                newTaskList.add(tmpTaskGet);
            }
        }
        for (OnFileUploadStatusListener updater : updaterList) {
            updater.onFileUploadWaiting(newTaskList);
        }

        //5.若当前没有正在上传的任务，则开始上传
        if (isUploading == false) {
            startUpload();
        }

        return true;
    }

    /**
     * 重新上传一个任务
     */
    public boolean restartUploadTask(String filePath) {
        // For example, a FAIL task found at index 2 is removed and re-added at the end of the list
        // as WAITING, keeping its cloud directory and file type and re-reading the file length.
        // The result is addUploadTask's result.
        int index = findTaskIndex(filePath);
        if (index < 0) {
            return false;
        } else {
            UploadTaskBean uploadTask = uploadTasks.get(index);
            String uploadDir = uploadTask.getCloudDirName();
            int fileType = uploadTask.getFileType();
            File taskFile = new File(filePath);

            uploadTasks.remove(index);
            return addUploadTask(taskFile, fileType, uploadDir);
        }
    }

    /**
     * 更新任务状态
     *
     * @param filePath
     * @param newState
     * @return 路径为空时返回false，否则返回true
     */
    private boolean updateTaskStatus(String filePath, int newState) {
        // Every task whose path matches is updated, although isContain normally keeps each path to
        // a single entry.
        if (filePath == null) {
            return false;
        }
        if (filePath.length() == 0) {
            return false;
        }

        for (UploadTaskBean bean : uploadTasks) {
            String targetPath = bean.getFilePath();
            if (targetPath.equals(filePath)) {
                bean.setUploadState(newState);
            }
        }

        return true;
    }

    /**
     * 是否有正在上传的任务
     *
     * @return true表示有，false表示没有
     */
    public boolean isHasUploadingTask() {
        if (uploadTasks == null) {
            return false;
        }

        if (uploadTasks.size() == 0) {
            return false;
        }

        boolean has = false;
        for (UploadTaskBean tmpTask : uploadTasks) {
            if (tmpTask.getUploadState() == UploadStatus.UPLOADING) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * 是否有上传失败的任务
     *
     * @return true表示有，false表示没有
     */
    public boolean isHasUploadFailTask() {
        if (uploadTasks == null) {
            return false;
        }

        if (uploadTasks.size() == 0) {
            return false;
        }

        boolean has = false;
        for (UploadTaskBean tmpTask : uploadTasks) {
            if (tmpTask.getUploadState() == UploadStatus.FAIL) {
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * Set to true just before the parameters are built and cleared in onFinish, removeUploadTask,
     * cancelAllUploadTask and clearTaskList; while it is true, addUploadTask does not call
     * startUpload.
     */
    private boolean isUploading = false;

    /**
     * 开始执行上传任务
     *
     * @return true表示有新的任务被执行，false表示没有新的任务被执行
     */
    private boolean startUpload() {
        final String TASK_TAG = "tag_file_upload";
        // Every request from this method carries the same tag, so each fresh start first cancels
        // any request that is still running under it.
        this.httpClient.cancelRequestsByTAG(TASK_TAG, true);//取消之前正在进行的该任务
        //1.检查合法性
        if (uploadTasks == null) {
            return false;
        }

        if (uploadTasks.size() == 0) {
            return false;
        }

        //2.从任务列表中找出来还没上传的任务并且上传
        uploadingTask = null;
        for (int i = 0; i < uploadTasks.size(); i++) {
            UploadTaskBean tmpTask = uploadTasks.get(i);
            if (tmpTask.getUploadState() == UploadStatus.WAITING) {
                uploadingTask = tmpTask;
                uploadingTask.setUploadState(UploadStatus.UPLOADING);
                break;
            }
        }

        //3.检查是否全部上传完成了，是则返回
        if (uploadingTask == null) {
            // No WAITING task is left. The all-completed event fires only when no task is in FAIL
            // either; when some have failed, listeners get no completion event.
            if (isHasUploadFailTask() == false) {
                for (OnFileUploadStatusListener updater : updaterList) {
                    updater.onAllFileUploadCompleted();
                }
            }

            return false;
        }

        //4.把剩余的待上传任务通知给监听者
        ArrayList<UploadTaskBean> newTaskList = new ArrayList<UploadTaskBean>();
        for (int n = 0; n < uploadTasks.size(); n++) {
            UploadTaskBean tmpTaskGet = uploadTasks.get(n);
            if (tmpTaskGet.getUploadState() == UploadStatus.WAITING) {
                newTaskList.add(tmpTaskGet);
            }
        }
        for (OnFileUploadStatusListener updater : updaterList) {
            updater.onFileUploadWaiting(newTaskList);
        }

        //5.开始上传目标文件
        uploadingTask.setUploadState(UploadStatus.UPLOADING);
        String filePath = uploadingTask.getFilePath();
        String uploadDir = uploadingTask.getCloudDirName();

        File fileNeedUpload = new File(filePath);
        // A missing file reports failure, marks the task FAIL and moves on to the next WAITING
        // task.
        if (fileNeedUpload.exists() == false) {
            uploadingTask.setUploadState(UploadStatus.FAIL);
            for (OnFileUploadStatusListener onFileUploadStatusUpdater : updaterList) {
                onFileUploadStatusUpdater.onFileUploadFailed(uploadingTask);
            }
            // Returns the result of the recursive call, so a run of N missing files in a row nests
            // N calls before an existing file or the end of the queue is reached.
            return startUpload();
        }
        isUploading = true;

        //6.准备上传参数
        RequestParams params = new RequestParams();
        // The token sent is the MD5 digest of the cached secure key, not the key itself.
        params.add("userId", CacheInfoTool.pickUserId());
        params.add("token", MD5Tool.getMD5(CacheInfoTool.pickUserSecureKey()));
        params.add("fileOriginalName", fileNeedUpload.getName());
        params.add("cloudDir", uploadDir);
        try {
            // Putting a File can throw FileNotFoundException, which the catch at the end of this
            // method only prints; in that case no request is posted.
            params.put("srcFile", fileNeedUpload);
            params.put("lastModified", "" + fileNeedUpload.lastModified());

            String uploadUrlTmp = null;
            final int fileType = uploadingTask.getFileType();
            // File type codes are 0 for picture, 1 for video, 2 for document and 3 for audio; each
            // selects a different upload address and its own extra fields.
            switch (fileType) {
                case 0: //待上传的文件是图片
                    uploadUrlTmp = FileServerInterface.getUploadPicFileAddr();
                    //附带图片的缩略图
                    String thumbDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dj/tmp/pic/";
                    String newFileName = "txbf_thumb_" + fileNeedUpload.getName();
                    String picThumbPath = thumbDir + newFileName + ".jpg";
                    File fileThumb = new File(picThumbPath);
                    if (fileThumb.exists() == true && fileThumb.isFile() == true) {
                        if (fileThumb.length() > 0) {
                            params.put("compressFile", fileThumb);
                        }
                    }
                    break;
                case 1://待上传的文件是视频
                    uploadUrlTmp = FileServerInterface.getUploadVideoFileAddr();

                    String fileName = fileNeedUpload.getName();
                    // The video thumbnail is looked up by file name. A duration is sent only when
                    // a thumbnail file exists, and it is read using the thumbnail's name rather
                    // than the video's.
                    VideoThumbMgr videoThumbMgr = new VideoThumbMgr();
                    File fileThumbTmp = videoThumbMgr.getThumbnail(fileName);
                    if (fileThumbTmp != null && fileThumbTmp.exists() == true && fileThumbTmp.isFile() == true) {
                        params.put("duration", videoThumbMgr.getDuration(fileThumbTmp.getName()));
                        if (fileThumbTmp.length() > 0) {
                            params.put("compressFile", fileThumbTmp);
                        }
                    }
                    break;
                case 3://待上传的文件是音频
                    uploadUrlTmp = FileServerInterface.getUploadAudioFileAddr();

                    String fileAbsPath = fileNeedUpload.getAbsolutePath();
                    MediaPlayer mediaPlayer = null;
                    // The duration comes from preparing a MediaPlayer on the file, and
                    // MediaPlayer.getDuration reports it in milliseconds. If anything fails, 0 is
                    // sent instead. The finally block releases the player on both paths.
                    try {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(fileAbsPath);
                        mediaPlayer.prepare();
                        long duration = mediaPlayer.getDuration();
                        params.put("duration", duration);
                    } catch (Exception e) {
                        e.printStackTrace();
                        params.put("duration", 0);
                    } finally {
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                    }
                    break;
                case 2://待上传的文件是文档
                    uploadUrlTmp = FileServerInterface.getUploadDocFileAddr();
                    break;
            }
            final String finalUploadUrl = uploadUrlTmp;

            // This applies to the shared client, so it covers every later request made through it.
            httpClient.setMaxRetriesAndTimeout(3, 10000);
            //7.调用HTTP异步请求上传文件
            final String filePathTmp = filePath;
            // The status update and the 0 percent progress event go out before the request is
            // posted, so listeners see the task start even though the transfer has not begun.
            updateTaskStatus(filePathTmp, UploadStatus.UPLOADING);
            for (OnFileUploadStatusListener updater : updaterList) {
                updater.onFileUploadUploading(uploadingTask, 0);
            }
            AsyncHttpResponseHandler textHandler = new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    // The body is decoded with the platform's default charset before it is parsed.
                    String responseStr = new String(response);
                    UploadFileRespon respon = ResponseParser.parseUploadFileRespon(responseStr);
                    int retCode = respon.getRetCode();
                    String retMsg = respon.getRetMsg();
                    long usedCapacity = respon.getUsedCapacity();
                    // A retCode of 0 means the server accepted the file. usedCapacity is stored
                    // only when it is positive, into the per-type field chosen by the fileType
                    // captured when the request was built.
                    if (retCode == 0) {
                        //判断文件类型（照片，视频，文档，音频），更新相应的缓存
                        if(usedCapacity>0) {
                            switch (fileType) {
                                case 0: //待上传的文件是图片
                                    CustomApp.getInstance().setPicUsedCapacity(usedCapacity);
                                    break;
                                case 1://待上传的文件是视频
                                    CustomApp.getInstance().setVideoUsedCapacity(usedCapacity);
                                    break;
                                case 3://待上传的文件是音频
                                    CustomApp.getInstance().setAudioUsedCapacity(usedCapacity);
                                    break;
                                case 2://待上传的文件是文档
                                    CustomApp.getInstance().setDocUsedCapacity(usedCapacity);
                                    break;
                            }
                        }
                        //更新当前任务的状态
                        updateTaskStatus(filePathTmp, UploadStatus.UPLOADED);

                        for (OnFileUploadStatusListener onFileUploadStatusUpdater : updaterList) {
                            // The handler reads the uploadingTask field when it runs, not a
                            // captured copy. The field still holds this request's task here,
                            // because the next startUpload runs only later, in onFinish.
                            onFileUploadStatusUpdater.onFileUploadSuccessed(uploadingTask);
                        }
                    } else { //上传文件异常了
                        //更新当前任务的状态
                        updateTaskStatus(filePathTmp, UploadStatus.FAIL);

                        for (OnFileUploadStatusListener onFileUploadStatusUpdater : updaterList) {
                            onFileUploadStatusUpdater.onFileUploadFailed(uploadingTask);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
                    //更新当前任务的状态
                    updateTaskStatus(filePathTmp, UploadStatus.FAIL);

                    for (OnFileUploadStatusListener onFileUploadStatusUpdater : updaterList) {
                        onFileUploadStatusUpdater.onFileUploadFailed(uploadingTask);
                    }
                }

                @Override
                public void onProgress(long current, long total) {
                    super.onProgress(current, total);
                    // For example, current 512 and total 2048 give 25.0, which is cast down to 25.
                    double percentage = current * 1.0 / total * 100;
                    int percentageInt = (int) percentage;

                    uploadingTask.setUploadState(UploadStatus.UPLOADING);

                    boolean isLogInfo = false;
                    if (percentageInt % 10 == 0) {
                        isLogInfo = true;
                    }
                    for (OnFileUploadStatusListener updater : updaterList) {
                        //只有仍在任务列表内（未被取消）的任务才通知进度
                        if (isContain(uploadingTask.getFilePath()) == true) {
                            updater.onFileUploadUploading(uploadingTask, percentageInt);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish follows both onSuccess and onFailure, so a success and a failure
                    // alike move the queue on to the next WAITING task.
                    isUploading = false;
                    startUpload();//开启下一个任务
                }
            };
            textHandler.setTag(TASK_TAG);
            httpClient.post(ctx, finalUploadUrl, params, textHandler);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Always returns true. Removing the task that is UPLOADING also clears isUploading and calls
     * startUpload, whose first step cancels the tagged request before the next task begins;
     * removing a task in any other state only drops it from the list.
     */
    public boolean removeUploadTask(String filePath, boolean isCancelOf) {

        //1.查找
        if (filePath != null) {
            if (uploadTasks != null && uploadTasks.size() > 0) {
                int index = findTaskIndex(filePath);
                if (index >= 0) {
                    UploadTaskBean removedTask = uploadTasks.get(index);
                    uploadTasks.remove(index);

                    for (OnFileUploadStatusListener listener : updaterList) {
                        listener.onFileUploadRemoved(removedTask);
                    }

                    if (removedTask.getUploadState() == UploadStatus.UPLOADING) {
                        isUploading = false;
                        startUpload();
                    }
                }
            }
        }
        return true;
    }

    /**
     * 查找任务
     *
     * @param filePath
     * @return 大于等于0表示任务索引，-1表示任务没有找到
     */
    private int findTaskIndex(String filePath) {
        // Returns the first match; tasks with a null path are skipped instead of being compared.
        int index = -1;

        for (int i = 0; i < uploadTasks.size(); i++) {
            UploadTaskBean task = uploadTasks.get(i);
            String filePathFind = task.getFilePath();
            if (filePathFind != null) {
                if (filePathFind.equals(filePath)) {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * 取消所有上传任务
     */
    public void cancelAllUploadTask() {
        // Cancels every request on the client, not just those tagged for uploads, then empties the
        // queue and tells each listener that all uploads were cancelled.
        if (this.httpClient != null) {
            this.httpClient.cancelAllRequests(true);//取消所有请求
            isUploading = false;
        }

        clearTaskList();

        if (updaterList != null && updaterList.size() > 0) {
            for (OnFileUploadStatusListener l : updaterList) {
                l.onAllFileUploadCanceled();
            }
        }
    }

    /**
     * 增加一个监听者
     *
     * @param updater 监听者
     */
    public void addUpdater(OnFileUploadStatusListener updater) {
        // Duplicate listeners are ignored, judged by equals, so each one receives each event only
        // once.
        if (updaterList.contains(updater) == false) {
            updaterList.add(updater);
        }
    }

    /**
     * 移除一个监听者
     *
     * @param updater
     * @return
     */
    public boolean removeUpdater(OnFileUploadStatusListener updater) {
        return updaterList.remove(updater);
    }

    /**
     * 清除所有任务
     */
    private void clearTaskList() {
        // Clears the shared list in place, so any list obtained earlier from getUploadTasks also
        // becomes empty.
        uploadTasks.clear();
        isUploading = false;
    }
}
