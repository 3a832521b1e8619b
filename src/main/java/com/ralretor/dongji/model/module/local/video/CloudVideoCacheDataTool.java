/*
 * Removes deleted items from the cached cloud video list. The cache is read and parsed on the
 * caller's thread. A new thread then drops the items whose encoded names were passed in. It
 * deletes the cache entry if no items remain, or else saves the rest as rebuilt by
 * buildVideoDataParams. The call returns before the cache is written.
 */
package com.ralretor.dongji.model.module.local.video;

import com.ralretor.dongji.model.bean.to.respon.video.VideoDataItem;
import com.ralretor.dongji.model.bean.to.respon.video.VideoDataRespon;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.net.ResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云视删除
 *
 */
public class CloudVideoCacheDataTool {
	
	/**
	 * 删除delVideoEncodeNames所涵盖的视频数据
	 * @param delVideoEncodeNames
	 */
	public static void removeCloudVideoListCacheData(final ArrayList<String> delVideoEncodeNames){
		// Null or empty input returns at once, without reading the cache.
		if(delVideoEncodeNames == null){
			return;
		}
		if(delVideoEncodeNames.size() == 0){
			return;
		}
		String cacheData = CacheInfoTool.pickCloudVideoListCacheData();
		if(cacheData == null){
			return;
		}
		if(cacheData.length() == 0){
			return;
		}
		final VideoDataRespon respon = ResponseParser.parseVideoDataRespon(cacheData);
		final ArrayList<VideoDataItem> videoList = respon.getVideoList();
		// An empty cached list is cleared instead of being rewritten.
		if(videoList == null || videoList.size() <= 0){
			CacheInfoTool.removeCloudVideoListCacheData();
			return;
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Each name removes at most its first match, and unknown names are skipped. If no
				// name matches, the same items are still rebuilt and saved.
				for(String fileName : delVideoEncodeNames){
					int index = findIndex(fileName, videoList);
					if(index >= 0){
						videoList.remove(index);
					}
				}
				if(videoList.size() == 0){
					CacheInfoTool.removeCloudVideoListCacheData();
				}else{
					//把处理过的数据再次放入缓存，替换原缓存数据
					CacheInfoTool.saveCloudVideoListCacheData(buildVideoDataParams(respon.getRetCode(), respon.getRetMsg(), videoList));
				}
			}
		}).start();
	}
	
	/**
	 * Rebuilds the cached response. Each item keeps only length, original name and encoded name, and "video"
	 * holds the array, as the server sends it. An empty list omits the key.
	 */
	private static String buildVideoDataParams(Integer retCode, String retMsg,
			ArrayList<VideoDataItem> videoList){
		
		JSONObject jsonRootObj = new JSONObject();
		try {
			jsonRootObj.put("retCode", retCode); //接口处理结果状态
			jsonRootObj.put("retMsg", retMsg); //接口处理结果错误消息文本
			if(videoList != null && videoList.size() > 0){
				JSONArray videoArray = new JSONArray();
				for (VideoDataItem item : videoList) {
					JSONObject videoObj = new JSONObject();
					videoObj.put("length", item.getFileLen());
					videoObj.put("fileOriginalName", item.getFileOriginalName());
					videoObj.put("fileEncodeName", item.getFileEncodeName());
					videoArray.put(videoObj);
				}
				jsonRootObj.put("video", videoArray);
			}
		} catch (JSONException e) {
			// On a JSONException the partly built object is still returned.
			e.printStackTrace();
		}
		return jsonRootObj.toString();
	}
	
	/**
	 * Returns the first index whose encoded name equals name exactly. It returns -1 for a null
	 * name, a null or empty list, or no match. Items with a null encoded name never match.
	 */
	private static int findIndex(String name, ArrayList<VideoDataItem> videoList){
		if(name == null){
			return -1;
		}
		if(videoList == null){
			return -1;
		}
		if(videoList.size() <= 0){
			return -1;
		}
		
		for(int i = 0; i < videoList.size(); i++){
			VideoDataItem item = videoList.get(i);
			String itemName = item.getFileEncodeName();
			if(itemName != null && itemName.equals(name)){
				return i;
			}
		}
		return -1;
	}
}
