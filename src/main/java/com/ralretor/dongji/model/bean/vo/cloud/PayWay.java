/*
 * Pairs an image resource id with a selection flag, starting unselected.
 */
package com.ralretor.dongji.model.bean.vo.cloud;

public class PayWay {

	private int imgResId;
	private boolean isSel = false;

	public int getImgResId() {
		return imgResId;
	}

	/**
	 * The parameter called name is stored as the image resource id.
	 */
	public void setImgResId(int name) {
		this.imgResId = name;
	}

	public boolean isSel() {
		return isSel;
	}

	public void setSel(boolean isSel) {
		this.isSel = isSel;
	}
}
