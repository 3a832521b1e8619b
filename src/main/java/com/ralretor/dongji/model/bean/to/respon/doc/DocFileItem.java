/*
 * Plain holder for one document file, not a BaseRespon subclass. It keeps the original name, the
 * length and the encoded name, and the setters store each value as given. len is 0 and both names
 * are null until they are set.
 */
package com.ralretor.dongji.model.bean.to.respon.doc;

public class DocFileItem {

    private String fileOriginalName;//文档文件的原始文件名
    private long len;//doc文件的长度
    private String fileEncodeName;//编码之后的doc文件名

    public String getFileOriginalName() {
        return fileOriginalName;
    }

    public void setFileOriginalName(String fileOriginalName) {
        this.fileOriginalName = fileOriginalName;
    }

    public long getLen() {
        return len;
    }

    public void setLen(long len) {
        this.len = len;
    }

    public String getFileEncodeName() {
        return fileEncodeName;
    }

    public void setFileEncodeName(String fileEncodeName) {
        this.fileEncodeName = fileEncodeName;
    }
}
