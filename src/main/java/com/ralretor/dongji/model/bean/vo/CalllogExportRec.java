/*
 * Records one export as a time string, a path string and an existence flag. All three are supplied
 * together at construction.
 */
package com.ralretor.dongji.model.bean.vo;

public class CalllogExportRec {

	private String exptTime;
	private String exptPath;
	private boolean isExist;

	public CalllogExportRec(String exptTime, String exptPath, boolean isExist) {
		this.exptTime = exptTime;
		this.exptPath = exptPath;
		this.isExist = isExist;
	}

	public String getExptTime() {
		return exptTime;
	}

	public String getExptPath() {
		return exptPath;
	}

	public boolean isExist() {
		return isExist;
	}

	/**
	 * Only the existence flag can change after construction, since time and path have no setters.
	 */
	public void setExist(boolean isExist) {
		this.isExist = isExist;
	}
}
