package com.ralretor.dongji.model.bean.vo.cloud;

import com.ralretor.dongji.model.bean.to.ContactBkData;

import java.io.Serializable;

/**
 * Adds a sort-letter string and two UI flags to the inherited ContactBkData. It is declared
 * Serializable, so these fields are written with the object too.
 */
public class CloudContact extends ContactBkData implements Serializable {

	private String sortLetters; // 显示数据拼音的首字母
	/**
	 * A new contact starts selected, with its checkbox hidden.
	 */
	private boolean isSelect = true;
	private boolean isShowChk = false;

	/**
	 * Overrides the inherited accessor pair so the sort letters are read from and written to this
	 * class's own field.
	 */
	@Override
	public String getSortLetters() {
		return sortLetters;
	}

	@Override
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public boolean isShowChk() {
		return isShowChk;
	}

	public void setShowChk(boolean isShowChk) {
		this.isShowChk = isShowChk;
	}
}
