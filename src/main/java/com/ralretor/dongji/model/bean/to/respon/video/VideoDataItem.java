/*
 * Holds one video entry: a length and two name strings. Each is a plain property read and written
 * through a getter and setter, with no checks or conversion.
 */
package com.ralretor.dongji.model.bean.to.respon.video;

public class VideoDataItem {
	/**
	 * A long, so lengths beyond the int range fit.
	 */
	private long fileLen;
	private String fileOriginalName;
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
