/*
 * Stateless helpers that search a list of download tasks by exact URL string match. They return a
 * presence flag, the index of the first match, or the first matching task. Each returns its
 * not-found value (false, -1 or null) when the list or URL is null or the list is empty.
 */
package com.ralretor.dongji.model.service.download;

import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.ArrayList;

public class DownloadTool {
    /**
     * Tasks whose getUrl() is null are skipped rather than matched.
     */
    public static boolean isContain(ArrayList<BaseDownloadTask> taskList, String downloadUrl) {
        if (downloadUrl == null) {
            return false;
        }
        if (taskList != null && taskList.size() > 0) {
            for (BaseDownloadTask temp : taskList) {
                String url = temp.getUrl();
                if (url != null) {
                    if (url.equals(downloadUrl)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Stops at the first match, so with duplicate URLs later tasks are never reported.
     */
    public static int findTaskIndex(ArrayList<BaseDownloadTask> taskList, String downloadUrl) {
        if (taskList == null) {
            return -1;
        }
        if (downloadUrl == null) {
            return -1;
        }
        int len = taskList.size();
        if (len == 0) {
            return -1;
        }
        for (int x = 0; x < len; x++) {
            BaseDownloadTask baseDownloadTask = taskList.get(x);
            String url = baseDownloadTask.getUrl();
            if (url != null) {
                if (url.equals(downloadUrl)) {
                    return x;
                }
            }
        }
        return -1;
    }

    public static BaseDownloadTask findBaseDownloadTask(ArrayList<BaseDownloadTask> taskList, String downloadUrl) {
        if (taskList == null) {
            return null;
        }
        if (downloadUrl == null) {
            return null;
        }
        int len = taskList.size();
        if (len == 0) {
            return null;
        }
        // Calling equals on downloadUrl, known non-null here, lets a null task URL simply fail to
        // match.
        for (BaseDownloadTask baseDownloadTask : taskList) {
            String url = baseDownloadTask.getUrl();
            if (downloadUrl.equals(url)) {
                return baseDownloadTask;
            }
        }
        return null;
    }
}
