/*
 * Extends BaseRespon with a list of WallpaperDataItem entries and an integer page size limit. The
 * setters store values as given, so the list reference is shared with the caller.
 */
package com.ralretor.dongji.model.bean.to.respon.wallpaper;

import com.ralretor.dongji.model.bean.to.base.BaseRespon;

import java.util.ArrayList;

public class WallpaperDataRespon extends BaseRespon {

	private ArrayList<WallpaperDataItem> wallpaperList;
	/**
	 * Starts at 0 until set; no setter check enforces a positive value.
	 */
	private int pageSizeLimit;

	public ArrayList<WallpaperDataItem> getWallpaperList() {
		return wallpaperList;
	}

	public void setWallpaperList(ArrayList<WallpaperDataItem> wallpaperList) {
		this.wallpaperList = wallpaperList;
	}

	public int getPageSizeLimit() {
		return pageSizeLimit;
	}

	public void setPageSizeLimit(int pageSizeLimit) {
		this.pageSizeLimit = pageSizeLimit;
	}
}
