/*
 * Forwards each Aria download-task event to the matching package-private handler of one
 * FileDownloadService. setListener must run first to supply that service, because every event
 * method calls into it. onTaskFail hands on only the task and not the exception.
 */
package com.ralretor.dongji.model.service.download;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

/**
 * 类代理，用于实现在service类中，通过@Download.onTaskComplete标签，注册下载监听
 */
public final class FileDownloadService$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {

  private FileDownloadService obj;

  @Override
  public void onWait(DownloadTask task) {
    obj.onWait(task);
  }

  @Override
  public void onTaskStart(DownloadTask task) {
    obj.taskStart(task);
  }

  @Override
  public void onPre(DownloadTask task) {
    obj.onPre(task);
  }

  @Override
  public void onTaskResume(DownloadTask task) {
    obj.taskResume(task);
  }

  @Override
  public void onTaskFail(DownloadTask task, Exception ex) {
    obj.taskFail(task);
  }

  @Override
  public void onTaskCancel(DownloadTask task) {
    obj.taskCancel(task);
  }

  @Override
  public void onTaskComplete(DownloadTask task) {
    obj.taskComplete(task);
  }

  @Override
  public void onTaskRunning(DownloadTask task) {
    obj.running(task);
  }

  @Override
  public void onTaskStop(DownloadTask task) {
    obj.taskStop(task);
  }

  @Override
  public void setListener(Object obj) {
    // The cast requires the registered object to be a FileDownloadService; any other type throws
    // ClassCastException.
    this.obj = (FileDownloadService) obj;
  }
}
