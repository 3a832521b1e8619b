/*
 * Removes deleted documents from the cached cloud document list. The cache is read and parsed on
 * the caller's thread. A new thread then drops the documents whose encoded names were passed in.
 * It deletes the cache entry if no documents remain, or else saves a rebuilt response with the
 * folder list carried over unfiltered. The call returns before the cache is written.
 */
package com.ralretor.dongji.model.module.local.doc;

import com.ralretor.dongji.model.bean.to.respon.doc.DocDataRespon;
import com.ralretor.dongji.model.bean.to.respon.doc.DocFileItem;
import com.ralretor.dongji.model.cache.CacheInfoTool;
import com.ralretor.dongji.net.ResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudDocCacheDataTool {
	/**
	 * 删除delFileEncodeNameList所涵盖的文档缓存数据
	 * @param delFileEncodeNameList
	 */
	public static void removeCloudDocListCacheData(final ArrayList<String> delFileEncodeNameList){
		// With nothing to delete, the cache is left untouched and no thread starts.
		if(delFileEncodeNameList == null){
			return;
		}
		if(delFileEncodeNameList.size() == 0){
			return;
		}
		String cacheData = CacheInfoTool.pickCloudDocListCacheData();
		if(cacheData == null){
			return;
		}
		if(cacheData.length() == 0){
			return;
		}
		final DocDataRespon respon = ResponseParser.parseDocDataRespon(cacheData);
		final ArrayList<DocFileItem> docList = respon.getDocFileItems();
		// The clear call runs when there are no documents, even if the response lists folders.
		if(docList == null || docList.size() <= 0){
			CacheInfoTool.removeCloudDocListCacheData();
			return;
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				for(String fileName : delFileEncodeNameList){
					// Each name removes at most its first matching document, and a name with no
					// match is skipped.
					int index = findIndex(fileName, docList);
					if(index >= 0){
						docList.remove(index);
					}
				}
				// Only the document count is checked, so removing the last document clears the
				// cache even when folders exist.
				if(docList.size() == 0){
					CacheInfoTool.removeCloudDocListCacheData();
				}else{
					//把处理过的数据再次放入缓存，替换原缓存数据
					CacheInfoTool.saveCloudDocListCacheData(buildDocDataParams(respon.getRetCode(), respon.getRetMsg(), 
							respon.getDocFileItems(), respon.getFolderList()));
				}
			}
		}).start();
	}
	
	/**
	 * Rebuilds the cached response. Each document keeps only length, original name and encoded name. "doc" and
	 * "folders" hold their arrays, as the server sends them, and each key is omitted when its list is
	 * empty.
	 */
	private static String buildDocDataParams(Integer retCode, String retMsg,
			ArrayList<DocFileItem> docList, ArrayList<String> folders){
		
		JSONObject jsonRootObj = new JSONObject();
		try {
			jsonRootObj.put("retCode", retCode); //接口处理结果状态
			jsonRootObj.put("retMsg", retMsg); //接口处理结果错误消息文本
			if(docList != null && docList.size() > 0){
				JSONArray docArray = new JSONArray();
				for (DocFileItem item : docList) {
					JSONObject docObj = new JSONObject();
					docObj.put("length", item.getLen());
					docObj.put("fileOriginalName", item.getFileOriginalName());
					docObj.put("fileEncodeName", item.getFileEncodeName());
					docArray.put(docObj);
				}
				jsonRootObj.put("doc", docArray);
			}
			// Folder names go in as plain strings, in their parsed order.
			if(folders != null && folders.size() > 0){
				JSONArray foldersArr = new JSONArray();
				for (String name : folders) {
					foldersArr.put(name);
				}
				jsonRootObj.put("folders", foldersArr);
			}
		} catch (JSONException e) {
			// On a JSONException the object built so far is still returned, possibly without "doc"
			// or "folders".
			e.printStackTrace();
		}
		return jsonRootObj.toString();
	}

	/**
	 * Returns the index of the first document whose encoded name equals name exactly. It returns
	 * -1 for a null name, a null or empty list, or no match. Documents with a null encoded name
	 * never match.
	 */
	private static int findIndex(String name, ArrayList<DocFileItem> docList){
		if(name == null){
			return -1;
		}
		if(docList == null){
			return -1;
		}
		if(docList.size() <= 0){
			return -1;
		}
		
		for(int i = 0; i < docList.size(); i++){
			DocFileItem item = docList.get(i);
			String itemName = item.getFileEncodeName();
			if(itemName != null && itemName.equals(name)){
				return i;
			}
		}
		return -1;
	}
}
