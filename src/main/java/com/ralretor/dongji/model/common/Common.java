package com.ralretor.dongji.model.common;

import java.util.ArrayList;

/**
 * 说明：通用数据类
 */
public class Common {
	
	/**
	 * 是否显示【注销此账号】项的提示
	 */
	public static boolean isShowLogoffAccItem = true;

	/**
	 * 文件服务器维护提示
	 */
	public static String fileServerMaintenanceTip;

	/**
	 * 是否显示活动钱数据清除提示
	 */
	public static boolean isShowOutActiveTimeClrDataTip;

	/**
	 * 是否移动网络自动下载
	 */
	public static boolean isAutoDownloadInMobileNet;

	/**
	 * 已删除的图片文件的文件名集合
	 */
	public static ArrayList<String> deletedPicFileEncodeNames;

	/**
	 * 已删除的语音文件的文件名集合
	 */
	public static ArrayList<String> deletedAudioFileEncodeNameList;

	/**
	 * 已删除的视频文件的文件名集合
	 */
	public static ArrayList<String> deletedVideoFileEncodeNames;
	
	/**
	 * 已删除的文档文件的文件名集合
	 */
	public static ArrayList<String> deletedDocFileEncodeNameList;
	
	/**
	 * 已删除的自定义壁纸文件的文件名集合
	 */
	public static ArrayList<String> deletedWallpaperFileEncodeNames;

}
