/*
 * Holds one export record, turning the integer code given to the constructor into the type string
 * that ExptRecService stores and matches on.
 */
package com.ralretor.dongji.model.db.po;

/**
 * 说明：导出记录表PO
 */
public class ExptRec{
	
	private String type;

	private String exptTime;

	private String exptDir;
	
	public ExptRec(int type, String exptTime, String exptDir){
		// Codes 0, 1 and 2 become CONTACT, SMS and CALLLOG; any other code leaves type null.
		if(type == 0){
			this.type = "CONTACT";
		}else if(type == 1){
			this.type = "SMS";
		}else if(type == 2){
			this.type = "CALLLOG";
		}
		this.exptTime = exptTime;
		this.exptDir = exptDir;
	}

	public String getType() {
		return type;
	}

	public String getExptTime() {
		return exptTime;
	}

	public String getExptDir() {
		return exptDir;
	}
	
}
