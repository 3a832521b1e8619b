/*
 * Holds one selectable option as three display strings plus enabled and selected flags. All fields
 * are plain properties with no checks.
 */
package com.ralretor.dongji.model.bean.vo.cloud;

public class CapacityItem {

	private String capacity;
	private String sub;
	private String desc;
	/**
	 * Both flags start false, so a new item is disabled and unselected until its setters are
	 * called.
	 */
	private boolean enable = false;
	private boolean isSel = false;

	public String getCapacity() {
		return capacity;
	}

	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}

	public String getSub() {
		return sub;
	}

	public void setSub(String sub) {
		this.sub = sub;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
	public boolean isSel() {
		return isSel;
	}

	public void setSel(boolean isSel) {
		this.isSel = isSel;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
