/*
 * Holds one selectable duration string with selected and recommended flags, both plain properties.
 */
package com.ralretor.dongji.model.bean.vo.cloud;

public class DurationItem {

	private String duration;
	/**
	 * Both flags are uninitialized booleans, so each starts false until its setter is called.
	 */
	private boolean isSel;
	private boolean isRecommend;

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public boolean isSel() {
		return isSel;
	}

	public void setSel(boolean isSel) {
		this.isSel = isSel;
	}

	public boolean isRecommend() {
		return isRecommend;
	}

	public void setRecommend(boolean isRecommend) {
		this.isRecommend = isRecommend;
	}
}
