/*
 * Adds an integer infoType to the inherited SmsInfo fields. The InfoType constants name the values
 * it is compared against.
 */
package com.ralretor.dongji.model.bean.vo;

import com.ralretor.dongji.model.bean.po.SmsInfo;

public class SmsDetail extends SmsInfo{

	/**
	 * Constants 0, 1 and 2 for infoType. The setter does not reject other values.
	 */
	public class InfoType{
		public static final int MINE = 0;
		public static final int OTHER = 1;
		public static final int MY_OTHER_TYPE = 2;
	}
	
	private int infoType;
	
	public int getInfoType() {
		return infoType;
	}
	public void setInfoType(int infoType) {
		this.infoType = infoType;
	}
	
}
