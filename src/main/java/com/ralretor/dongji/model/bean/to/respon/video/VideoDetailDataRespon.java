/*
 * Extends BaseRespon with a list of VideoDetailDataItem entries and an integer page size limit.
 * Both are plain fields, with no validation in either setter.
 */
package com.ralretor.dongji.model.bean.to.respon.video;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

import java.util.ArrayList;

public class VideoDetailDataRespon extends BaseRespon {

	private ArrayList<VideoDetailDataItem> videoList;
	/**
	 * As an int field it is 0 until set, and nothing keeps it positive.
	 */
	private int pageSizeLimit;

	public ArrayList<VideoDetailDataItem> getVideoList() {
		return videoList;
	}

	public void setVideoList(ArrayList<VideoDetailDataItem> videoList) {
		this.videoList = videoList;
	}

	public int getPageSizeLimit() {
		return pageSizeLimit;
	}

	public void setPageSizeLimit(int pageSizeLimit) {
		this.pageSizeLimit = pageSizeLimit;
	}
}
