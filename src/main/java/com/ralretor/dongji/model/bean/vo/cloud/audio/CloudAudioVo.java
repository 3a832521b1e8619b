/*
 * Holds one audio entry: original and encoded names, duration, file length, a URL, an integer
 * download status, upload and modified time strings, and two UI flags. Every field is a plain
 * property whose setter stores the value unchecked. Nothing keeps the fields consistent with each
 * other, such as the two names or the two times.
 */
package com.ralretor.dongji.model.bean.vo.cloud.audio;

public class CloudAudioVo {

	private String fileOriginalName;
	private String fileEncodeName;
	/**
	 * A long with no unit conversion applied; it is returned exactly as set.
	 */
	private long duration;
	/**
	 * A long, so file lengths beyond the int range fit.
	 */
	private long fileLen;
	private String audioUrl;
	/**
	 * It starts at 0, and the setter accepts any int without checking it against a set of values.
	 */
	private int downloadStatus;

	/**
	 * Both times are kept as strings, unparsed, so any format passes through unchanged.
	 */
	private String uploadTime;
	private String modifiedTime;

	/**
	 * Showing the checkbox and selection are separate flags; both start false, the second by
	 * default.
	 */
	private boolean isShowChk = false;
	private boolean isSel;

	public String getModifiedTime() {
		return modifiedTime;
	}

	public void setModifiedTime(String modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public boolean isShowChk() {
		return isShowChk;
	}

	public void setShowChk(boolean isShowChk) {
		this.isShowChk = isShowChk;
	}

	public boolean isSel() {
		return isSel;
	}

	public void setSel(boolean isSel) {
		this.isSel = isSel;
	}

	public long getFileLen() {
		return fileLen;
	}

	public void setFileLen(long fileLen) {
		this.fileLen = fileLen;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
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

	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}
}
