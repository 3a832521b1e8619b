/*
 * Process-wide singleton that wraps the Aria download engine. It reports tasks by state, creates
 * tasks that carry userId and token headers, controls tasks by id, and relays lifecycle events to
 * registered DownloadStatusUpdater listeners. downloadFiles does not touch Aria. Instead it sends
 * a "cmd_add_task" command with the task list to FileDownloadService. Each notifyTask method
 * forwards one event to every listener in registration order. Every Aria call is made with this
 * singleton as the target object.
 */
package com.ralretor.dongji.model.service.download;

import android.content.Context;
import android.content.Intent;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.HttpOption;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadMgr {

    private static final DownloadMgr INSTANCE = new DownloadMgr();
    /**
     * Listeners that receive the notifyTask events. Only addUpdater adds to this list, and it
     * prevents duplicates.
     */
    private ArrayList<DownloadStatusUpdater> updaterList = new ArrayList<>();

    private DownloadMgr() {
    }

    public static DownloadMgr getImpl() {
        return INSTANCE;
    }

    public void addUpdater(DownloadStatusUpdater updater) {
        // contains compares with equals, so registering the same listener twice keeps one entry
        // and it gets each event once.
        if (!updaterList.contains(updater)) {
            updaterList.add(updater);
        }
    }

    public boolean removeUpdater(DownloadStatusUpdater updater) {
        // Returns false when the listener was not registered.
        return updaterList.remove(updater);
    }

    public void downloadFiles(Context ctx, ArrayList<DownloadTaskBean> taskList) {
        Intent it = new Intent(ctx, FileDownloadService.class);
        it.putExtra("cmd", "cmd_add_task");
        // The ArrayList goes in as a Serializable extra, so every DownloadTaskBean in it must be
        // serializable for the intent to be delivered.
        it.putExtra("taskList", taskList);
        ctx.startService(it);
    }

    public boolean isDownloading(String downloadUrl) {
        // A null or empty URL returns false without querying Aria.
        if (downloadUrl == null || downloadUrl.length() <= 0) {
            return false;
        }
        // The getDRunningTask list also holds waiting tasks, since getWaitingDownloadList filters
        // STATE_WAIT from it, so this returns true for queued URLs as well.
        List<DownloadEntity> list = Aria.download(this).getDRunningTask();
        if (list == null) {
            return false;
        }
        for (DownloadEntity e : list) {
            if (downloadUrl.equals(e.getUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Id of the running or waiting task for this URL, or 0 when Aria has none.
     */
    public long findRunningTaskId(String downloadUrl) {
        // The comparison is called on the entity's URL, so a null downloadUrl finds no match and
        // returns 0.
        List<DownloadEntity> list = Aria.download(this).getDRunningTask();
        if (list != null) {
            for (DownloadEntity e : list) {
                if (e.getUrl().equals(downloadUrl)) {
                    return e.getId();
                }
            }
        }
        return 0;
    }

    public boolean isTaskPause(long taskId) {
        // A task counts as paused only if it is still incomplete and in STATE_STOP.
        List<DownloadEntity> list = Aria.download(this).getAllNotCompleteTask();
        if (list == null) {
            return false;
        }
        for (DownloadEntity e : list) {
            if (e.getState() == DownloadEntity.STATE_STOP && e.getId() == taskId) {
                return true;
            }
        }
        return false;
    }

    public long createDownloadTask(String userId, String token, String requestUrl, String filePath) {
        long taskId = 0;
        HttpOption option = new HttpOption();
        option.addHeader("userId", userId);
        option.addHeader("token", token);
        new File(filePath).getParentFile().mkdirs(); // Aria 3.8 只写入已存在的目录
        // create() returns the new task's id, which the control methods below take.
        taskId = Aria.download(this).load(requestUrl).ignoreFilePathOccupy()
                .setFilePath(filePath).option(option).create();
        return taskId;
    }

    public List<DownloadEntity> getWaitingDownloadList() {
        List<DownloadEntity> list = Aria.download(this).getDRunningTask();
        if (list == null) {
            // Returns null only when Aria returns null. An empty list means Aria reported tasks
            // but none of them are waiting.
            return null;
        }

        List<DownloadEntity> l = new ArrayList<>();
        for (DownloadEntity e : list) {
            if (e.getState() == DownloadEntity.STATE_WAIT) {
                l.add(e);
            }
        }
        return l;
    }

    public boolean isTaskWaiting(String downloadUrl) {

        // Goes through getWaitingDownloadList, so only tasks in STATE_WAIT match, and a null URL
        // returns false.
        List<DownloadEntity> l = getWaitingDownloadList();
        if (downloadUrl != null && l != null && l.size() > 0) {
            for (DownloadEntity e : l) {
                if (downloadUrl.equals(e.getUrl())) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<DownloadEntity> getDownloadingList(boolean isAll) {
        List<DownloadEntity> list = Aria.download(this).getDRunningTask();
        if (list == null) {
            return null;
        }
        // When isAll is true, Aria's own list comes back, waiting tasks included. When it is
        // false, a new list holds only STATE_RUNNING entries.
        if (isAll) {//return all downloading list
            return list;
        }
        List<DownloadEntity> normalList = new ArrayList<>();
        for (DownloadEntity e : list) {
            if (e.getState() == DownloadEntity.STATE_RUNNING) {
                normalList.add(e);
            }
        }
        return normalList;
    }

    public List<DownloadEntity> getDownloadCompletedList() {
        return Aria.download(this).getAllCompleteTask();
    }

    public List<DownloadEntity> getDownloadPauseList() {
        // Both this list and the fail list come from the incomplete tasks and differ only in the
        // state kept: STATE_STOP here, STATE_FAIL below.
        List<DownloadEntity> list = Aria.download(this).getAllNotCompleteTask();
        if (list == null) {
            return null;
        }
        List<DownloadEntity> pauseList = new ArrayList<>();
        for (DownloadEntity e : list) {
            if (e.getState() == DownloadEntity.STATE_STOP) {
                pauseList.add(e);
            }
        }
        return pauseList;
    }

    public List<DownloadEntity> getDownloadFailList() {
        List<DownloadEntity> list = Aria.download(this).getAllNotCompleteTask();
        if (list == null) {
            return null;
        }
        List<DownloadEntity> failList = new ArrayList<>();
        for (DownloadEntity e : list) {
            if (e.getState() == DownloadEntity.STATE_FAIL) {
                failList.add(e);
            }
        }
        return failList;
    }

    /**
     * The listener list has no lock, so a listener that adds or removes itself from inside a
     * callback changes the list during this loop.
     */
    public void notifyTaskOnPre(DownloadTask task) {
        for (DownloadStatusUpdater item : this.updaterList) {
            item.onPre(task);
        }
    }

    public void notifyTaskStart(DownloadTask task) {
        for (DownloadStatusUpdater item : this.updaterList) {
            item.taskStart(task);
        }
    }

    public void notifyTaskResume(DownloadTask task) {
        for (DownloadStatusUpdater item : this.updaterList) {
            item.taskResume(task);
        }
    }

    public void notifyTaskRunning(DownloadTask task) {
        for (DownloadStatusUpdater item : this.updaterList) {
            item.running(task);
        }
    }

    public void notifyTaskOnWait(DownloadTask task) {
        for (DownloadStatusUpdater item : this.updaterList) {
            item.onWait(task);
        }
    }

    public void notifyTaskStop(DownloadTask task) {
        for (DownloadStatusUpdater item : this.updaterList) {
            item.taskStop(task);
        }
    }

    public void notifyTaskCancel(DownloadTask task) {
        for (DownloadStatusUpdater item : this.updaterList) {
            item.taskCancel(task);
        }
    }

    public void notifyTaskFail(DownloadTask task) {
        for (DownloadStatusUpdater item : this.updaterList) {
            item.taskFail(task);
        }
    }

    public void notifyTaskComplete(DownloadTask task) {
        for (DownloadStatusUpdater item : this.updaterList) {
            item.taskComplete(task);
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // download control
    ///////////////////////////////////////////////////////////////////////////
    public void cancelTask(long taskID) {
        Aria.download(this).load(taskID).cancel(true);
    }

    public void pauseTask(long taskID) {
        Aria.download(this).load(taskID).stop();
    }

    public void continueTask(long taskID) {
        Aria.download(this).load(taskID).resume();
    }

    public void reTryTask(long taskID) {
        Aria.download(this).load(taskID).reTry();
    }

    /**
     * Removes each stored task's record one id at a time, then calls removeAllTask(false) for
     * whatever remains.
     */
    public void clearAllTask() {
        List<DownloadEntity> list = Aria.download(this).getTaskList();
        if (list != null && list.size() > 0) {
            for (DownloadEntity e : list) {
                Aria.download(this).load(e.getId()).removeRecord();
            }
        }

        Aria.download(this).removeAllTask(false);
    }

    /**
     * One callback for each task lifecycle stage, each receiving Aria's DownloadTask. Every method
     * is called from the matching notifyTask method above.
     */
    public interface DownloadStatusUpdater {
        void onPre(DownloadTask task);

        void taskStart(DownloadTask task);

        void taskResume(DownloadTask task);

        void running(DownloadTask task);

        void onWait(DownloadTask task);

        void taskStop(DownloadTask task);

        void taskCancel(DownloadTask task);

        void taskFail(DownloadTask task);

        void taskComplete(DownloadTask task);
    }
}
