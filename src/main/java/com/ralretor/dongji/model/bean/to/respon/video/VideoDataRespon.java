/*
 * Extends BaseRespon with one list of VideoDataItem entries. The setter stores the caller's list
 * reference, so the field stays null until it is set.
 */
package com.ralretor.dongji.model.bean.to.respon.video;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

import java.util.ArrayList;

public class VideoDataRespon extends BaseRespon {

	private ArrayList<VideoDataItem> videoList;
	
	public ArrayList<VideoDataItem> getVideoList() {
		return videoList;
	}

	public void setVideoList(ArrayList<VideoDataItem> videoList) {
		this.videoList = videoList;
	}
}
