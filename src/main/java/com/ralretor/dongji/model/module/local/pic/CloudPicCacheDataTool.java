/*
 * Removes deleted pictures from the cached cloud picture list. The cache is read and parsed on the
 * caller's thread. A new thread then drops the pictures whose encoded names were passed in. It
 * deletes the cache entry if no pictures remain, or else saves a rebuilt response with the album
 * names carried over unfiltered. The call returns before the cache is written.
 */
package com.ralretor.dongji.model.module.local.pic;

import com.ralretor.dongji.model.bean.to.respon.pic.PicDataItem;
import com.ralretor.dongji.model.bean.to.respon.pic.PicDataRespon;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.net.ResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云图删除
 *
 */
public class CloudPicCacheDataTool {
	/**
	 * 删除delPicEncodeNameList所涵盖的图片数据
	 * 
	 * @param delPicEncodeNameList
	 */
	public static void removeCloudPicListCacheData(final ArrayList<String> delPicEncodeNameList) {
		// A null or empty list of names means no work: the cache is untouched and no thread
		// starts.
		if (delPicEncodeNameList == null) {
			return;
		}
		if (delPicEncodeNameList.size() == 0) {
			return;
		}
		String cacheData = CacheInfoTool.pickCloudPicListCacheData();
		if (cacheData == null) {
			return;
		}
		if (cacheData.length() == 0) {
			return;
		}
		final PicDataRespon respon = ResponseParser.parsePicDataRespon(cacheData);
		final ArrayList<PicDataItem> picList = respon.getPicList();
		// A cached response without pictures is cleared, whatever albums it lists.
		if (picList == null || picList.size() <= 0) {
			CacheInfoTool.removeCloudPicListCacheData();
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The list trimmed here is the one passed to buildPicDataParams below. Each name
				// removes at most its first match, so [p1, p9] against [p1, p2] leaves [p2].
				for (String picName : delPicEncodeNameList) {
					int index = findIndex(picName, picList);
					if (index >= 0) {
						picList.remove(index);
					}
				}
				// Only the picture count decides here, so albums alone never keep the cache entry.
				if (picList.size() == 0) {
					CacheInfoTool.removeCloudPicListCacheData();
				} else {
					// 把处理过的数据再次放入缓存，替换原缓存数据
					CacheInfoTool.saveCloudPicListCacheData(buildPicDataParams(respon.getRetCode(), respon.getRetMsg(),
							picList, respon.getAlbumNameList()));
				}
			}
		}).start();
	}

	/**
	 * Rebuilds the cached response. Each picture keeps only length, original name and encoded name. Each album
	 * becomes an object with an "albumName" key. "pic" and "album" hold their arrays, as the server
	 * sends them, and each is omitted when its list is empty.
	 */
	private static String buildPicDataParams(Integer retCode, String retMsg, ArrayList<PicDataItem> picList,
			ArrayList<String> albumNames) {
		JSONObject jsonRootObj = new JSONObject();
		try {
			jsonRootObj.put("retCode", retCode); // 接口处理结果状态
			jsonRootObj.put("retMsg", retMsg); // 接口处理结果错误消息文本
			if (picList != null && picList.size() > 0) {
				JSONArray picArray = new JSONArray();
				for (PicDataItem item : picList) {
					JSONObject picObj = new JSONObject();
					picObj.put("length", item.getFileLen());
					picObj.put("fileOriginalName", item.getFileOriginalName());
					picObj.put("fileEncodeName", item.getFileEncodeName());
					picArray.put(picObj);
				}
				jsonRootObj.put("pic", picArray);
			}
			// Each album name is wrapped in its own object, so Trip becomes {"albumName":"Trip"}.
			if (albumNames != null && albumNames.size() > 0) {
				JSONArray albumArray = new JSONArray();
				for (String name : albumNames) {
					JSONObject albumObj = new JSONObject();
					albumObj.put("albumName", name);
					albumArray.put(albumObj);
				}
				jsonRootObj.put("album", albumArray);
			}
		} catch (JSONException e) {
			// A failed put still returns the partly built object.
			e.printStackTrace();
		}
		return jsonRootObj.toString();
	}

	/**
	 * Returns the first index whose encoded name equals name exactly. It returns -1 for a null
	 * name, a null or empty list, or no match. Pictures with a null encoded name never match.
	 */
	private static int findIndex(String name, ArrayList<PicDataItem> picList) {
		if (name == null) {
			return -1;
		}
		if (picList == null) {
			return -1;
		}
		if (picList.size() <= 0) {
			return -1;
		}

		for (int i = 0; i < picList.size(); i++) {
			PicDataItem item = picList.get(i);
			String itemName = item.getFileEncodeName();
			if (itemName != null && itemName.equals(name)) {
				return i;
			}
		}
		return -1;
	}
}
