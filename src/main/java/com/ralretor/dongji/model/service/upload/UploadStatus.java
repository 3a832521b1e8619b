/*
 * Integer codes for a task's upload state, compared with == throughout.
 */
package com.ralretor.dongji.model.service.upload;

public class UploadStatus {
    public final static int UN_UPLOAD = 0;
    public final static int UPLOADED = 1;
    public final static int UPLOADING = 2;
    public final static int WAITING = 3;
    public final static int FAIL = 4;
}
