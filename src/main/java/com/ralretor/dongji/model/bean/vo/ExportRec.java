package com.ralretor.dongji.model.bean.vo;

/**
 * Records one export with type, time and path strings. There are no setters, so all three are
 * fixed by the constructor.
 */
public class ExportRec {

	private String type;
	private String exptTime;
	private String exptPath;

	public ExportRec(String type, String exptTime, String exptPath) {
		this.type = type;
		this.exptTime = exptTime;
		this.exptPath = exptPath;
	}

	public String getType() {
		return type;
	}

	public String getExptTime() {
		return exptTime;
	}

	public String getExptPath() {
		return exptPath;
	}
}
