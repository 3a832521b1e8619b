/*
 * Records one export as a time string, a path string and an existence flag. All three are set
 * together at construction.
 */
package com.ralretor.dongji.model.bean.vo;

public class SmsExportRec {

	private String exptTime;
	private String exptPath;
	private boolean isExist;

	public SmsExportRec(String exptTime, String exptPath, boolean isExist) {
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
	 * The existence flag is the only field with a setter; time and path stay fixed.
	 */
	public void setExist(boolean isExist) {
		this.isExist = isExist;
	}
}
