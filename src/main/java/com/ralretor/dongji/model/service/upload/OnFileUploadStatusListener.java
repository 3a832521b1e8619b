/*
 * Callbacks through which the upload manager reports queue events; FileUploadService implements
 * them to record successes, retry failures, and update or hide its notification.
 */
package com.ralretor.dongji.model.service.upload;

import java.util.ArrayList;

public interface OnFileUploadStatusListener {
    void onFileUploadWaiting(ArrayList<UploadTaskBean> waitUploadList);
    void onFileUploadSuccessed(UploadTaskBean waitUploadBean);
    void onFileUploadFailed(UploadTaskBean waitUploadBean);
    void onFileUploadUploading(UploadTaskBean waitUpload, int progress);
    void onAllFileUploadCompleted();
    void onAllFileUploadCanceled();
    void onFileUploadRemoved(UploadTaskBean taskBean);
}
