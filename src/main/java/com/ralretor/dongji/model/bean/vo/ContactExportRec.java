/*
 * Records one export as time and path strings plus a flag for local existence. All three are set
 * together by the constructor.
 */
package com.ralretor.dongji.model.bean.vo;

public class ContactExportRec {

	private String exptTime;
	private String exptPath;
	private boolean isLocalExist;

	public ContactExportRec(String exptTime, String exptPath,boolean isLocalExist) {
		this.exptTime = exptTime;
		this.exptPath = exptPath;
		this.isLocalExist = isLocalExist;
	}

	public String getExptTime() {
		return exptTime;
	}

	public String getExptPath() {
		return exptPath;
	}

	public boolean isLocalExist() {
		return isLocalExist;
	}

	/**
	 * This is the only mutable field; time and path keep their constructor values.
	 */
	public void setLocalExist(boolean isLocalExist) {
		this.isLocalExist = isLocalExist;
	}
}
