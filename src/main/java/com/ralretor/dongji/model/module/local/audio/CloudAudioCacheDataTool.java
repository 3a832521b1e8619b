/*
 * Removes deleted items from the cached cloud audio list. The cache is read and parsed on the
 * caller's thread. A new thread then drops the items whose encoded names were passed in. It
 * deletes the cache entry if no items remain, or else saves the rest as rebuilt by
 * buildAudioDataParams. The call returns before the cache is written.
 */
package com.ralretor.dongji.model.module.local.audio;

import com.ralretor.dongji.model.bean.to.respon.audio.AudioDataItem;
import com.ralretor.dongji.model.bean.to.respon.audio.AudioDataRespon;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.net.ResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云音删除
 *
 */
public class CloudAudioCacheDataTool {
	
	/**
	 * 删除audioEncodeNames所涵盖的数据
	 * @param audioEncodeNames
	 */
	public static void removeCloudAudioListCacheData(final ArrayList<String> audioEncodeNames){
		// A null or empty name list leaves the cache untouched and starts no thread.
		if(audioEncodeNames == null){
			return;
		}
		if(audioEncodeNames.size() == 0){
			return;
		}
		String cacheData = CacheInfoTool.pickCloudAudioListCacheData();
		if(cacheData == null){
			return;
		}
		if(cacheData.length() == 0){
			return;
		}
		final AudioDataRespon respon = ResponseParser.parseAudioDataRespon(cacheData);
		final ArrayList<AudioDataItem> audioList = respon.getAudioList();
		// A cached response with no items is cleared rather than rewritten.
		if(audioList == null || audioList.size() <= 0){
			CacheInfoTool.removeCloudAudioListCacheData();
			return;
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (String fileName : audioEncodeNames) {
					// Each name removes only its first match, so names [a, a] against items [a, b,
					// a] remove both a's and leave [b].
					int index = findIndex(fileName, audioList);
					if(index >= 0){
						audioList.remove(index);
					}
				}
				if(audioList.size() == 0){
					CacheInfoTool.removeCloudAudioListCacheData();
				}else{
					//把处理过的数据再次放入缓存，替换原缓存数据
					CacheInfoTool.saveCloudAudioListCacheData(buildAudioDataParams(
							respon.getRetCode(), respon.getRetMsg(), audioList));
				}
			}
		}).start();
	}
	
	/**
	 * Rebuilds the cached response JSON. Each item keeps only length, encoded name and original name, and
	 * "audio" holds the array, as the server sends it. An empty list omits the key.
	 */
	private static String buildAudioDataParams(Integer retCode, String retMsg,
			ArrayList<AudioDataItem> audioList){
		
		// If a put throws, the trace is printed and the keys added so far are still serialized and
		// returned.
		JSONObject jsonRootObj = new JSONObject();
		try {
			jsonRootObj.put("retCode", retCode); //接口处理结果状态
			jsonRootObj.put("retMsg", retMsg); //接口处理结果错误消息文本
			if(audioList != null && audioList.size() > 0){
				JSONArray audioArray = new JSONArray();
				for (AudioDataItem item : audioList) {
					JSONObject audioObj = new JSONObject();
					audioObj.put("length", item.getFileLen());
					audioObj.put("fileEncodeName", item.getFileEncodeName());
					audioObj.put("fileOriginalName", item.getFileOriginalName());
					audioArray.put(audioObj);
				}
				jsonRootObj.put("audio", audioArray);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonRootObj.toString();
	}
	
	/**
	 * Scans the list in order, comparing encoded names exactly with equals. Returns the first
	 * matching index, or -1 for a null name, a null or empty list, or no match. Items whose
	 * encoded name is null never match.
	 */
	private static int findIndex(String name, ArrayList<AudioDataItem> audioList){
		if(name == null){
			return -1;
		}
		if(audioList == null){
			return -1;
		}
		if(audioList.size() <= 0){
			return -1;
		}
		
		for(int i = 0; i < audioList.size(); i++){
			AudioDataItem item = audioList.get(i);
			String itemName = item.getFileEncodeName();
			if(itemName != null && itemName.equals(name)){
				return i;
			}
		}
		return -1;
	}
}
