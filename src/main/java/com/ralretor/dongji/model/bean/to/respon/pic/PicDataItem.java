/*
 * One picture as listed by the server: its length as a long, an original name and an encoded name,
 * the same three fields as AudioDataItem.
 */
package com.ralretor.dongji.model.bean.to.respon.pic;

public class PicDataItem {

    private long fileLen;
    private String fileOriginalName;
    /**
     * A separate value from fileOriginalName; nothing here derives one name from the other.
     */
    private String fileEncodeName;

    public long getFileLen() {
        return fileLen;
    }

    public void setFileLen(long fileLen) {
        this.fileLen = fileLen;
    }

    public String getFileOriginalName() {
        return fileOriginalName;
    }

    public void setFileOriginalName(String fileOriginalName) {
        this.fileOriginalName = fileOriginalName;
    }

    public String getFileEncodeName() {
        return fileEncodeName;
    }

    public void setFileEncodeName(String fileEncodeName) {
        this.fileEncodeName = fileEncodeName;
    }
}
