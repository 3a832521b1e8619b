/*
 * Holds one conversation summary: the other party's number, a message count, the latest body and
 * date strings, a type string, and two UI flags. Everything is passed into the single constructor,
 * and each field can later be replaced through its setter, with no validation anywhere.
 */
package com.ralretor.dongji.model.bean.vo;

public class Sms {
	private String chatPhoneNum;
	private int totalNum;
	/**
	 * The true and false initializers never survive construction, because the only constructor
	 * overwrites both flags with its arguments.
	 */
	private boolean isSelect = true;
	private boolean isShowChk = false;
	private String lastestSmsbody;
	private String lastestSmsDate;
	private String strType;

	/**
	 * Copies all seven arguments as given; the phoneNum parameter is stored in chatPhoneNum.
	 * Nothing checks for null strings or a negative totalNum.
	 */
	public Sms(String phoneNum, int totalNum, boolean isSelect, boolean isShowChk, String lastestSmsbody, String lastestSmsDate, String strType) {
		this.chatPhoneNum = phoneNum;
		this.totalNum = totalNum;
		this.isSelect = isSelect;
		this.isShowChk = isShowChk;
		this.lastestSmsbody = lastestSmsbody;
		this.lastestSmsDate = lastestSmsDate;
		this.strType = strType;
	}

	public String getChatPhoneNum() {
		return chatPhoneNum;
	}

	public void setChatPhoneNum(String chatPhoneNum) {
		this.chatPhoneNum = chatPhoneNum;
	}

	public int getTotalNum() {
		return totalNum;
	}

	/**
	 * Accepts any int, including negative values.
	 */
	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public boolean isSelect() {
		return isSelect;
	}

	/**
	 * Stores the selection state independently of isShowChk; neither setter changes the other
	 * flag.
	 */
	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean isShowChk() {
		return isShowChk;
	}

	public void setShowChk(boolean isShowChk) {
		this.isShowChk = isShowChk;
	}

	public String getLastestSmsbody() {
		return lastestSmsbody;
	}

	public void setLastestSmsbody(String lastestSmsbody) {
		this.lastestSmsbody = lastestSmsbody;
	}

	public String getLastestSmsDate() {
		return lastestSmsDate;
	}

	public void setLastestSmsDate(String lastestSmsDate) {
		this.lastestSmsDate = lastestSmsDate;
	}

	public String getStrType() {
		return strType;
	}

	public void setStrType(String strType) {
		this.strType = strType;
	}
}
