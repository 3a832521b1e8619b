/*
 * Extends CloudFile with per-row display state for a document listing: a download status, a type
 * code and two checkbox flags. Only plain accessors are added here.
 */
package com.ralretor.dongji.model.bean.vo.cloud.doc;

import com.ralretor.dongji.model.bean.vo.cloud.CloudFile;

/**
 * 云盘文档主页vo
 * 
 */
public class CloudDocFileVo extends CloudFile
{
    /**
     * Defaults to 0; any int is accepted, and no set of allowed codes is enforced here.
     */
    private int downloadStatus;
    private int fileType;
    /**
     * Starts true, so a new entry counts as selected until setSelect(false) is called.
     */
    private boolean isSelect = true;
    /**
     * Starts false, so the checkbox stays hidden until setShowChk(true) is called.
     */
    private boolean isShowChk = false;
    
    public int getFileType()
    {
        return fileType;
    }
    
    public void setFileType(int fileType)
    {
        this.fileType = fileType;
    }
    
    public boolean isSelect()
    {
        return isSelect;
    }
    
    public void setSelect(boolean isSelect)
    {
        this.isSelect = isSelect;
    }
    
    public boolean isShowChk()
    {
        return isShowChk;
    }
    
    public void setShowChk(boolean isShowChk)
    {
        this.isShowChk = isShowChk;
    }
    
    public int getDownloadStatus()
    {
        return downloadStatus;
    }
    
    public void setDownloadStatus(int downloadStatus)
    {
        this.downloadStatus = downloadStatus;
    }
    
    /**
     * Three int codes, 0, 1 and 2. Because they are static final constants, they are read as
     * CloudDocFileVo.FileType.FILE without any instance, and setFileType takes any int with no
     * check against them.
     */
    public class FileType
    {
        public static final int BACK = 0;
        public static final int FOLDER = 1;
        public static final int FILE = 2;
    }
}
