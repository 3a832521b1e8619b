/*
 * Persists two lists of local album directory paths, one for pictures and one for videos, as JSON
 * array strings in the private preferences file album_dir_cache. Each save method turns its list
 * into a JSON array and commits it synchronously under its own key. Each pick method reads that
 * key back and rebuilds the list in the same order. Pictures use pic_dir and videos use video_dir,
 * so saves and reads must use the matching pair. A read returns null both when nothing was saved
 * and when the stored text cannot be parsed.
 */
package com.ralretor.dongji.model.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AlbumDirCacheTool {

    /**
     * 保存本地图片相册目录
     * @param ctx
     * @param dirPathList
     */
    public static boolean savePicAlbumDirList(Context ctx, ArrayList<String> dirPathList) {
        // A null list writes nothing and returns false, leaving any earlier saved list in place;
        // an empty list still saves, as [].
        if (dirPathList == null) {
            return false;
        }
        JSONArray jAry = new JSONArray();
        for (String dir : dirPathList) {
            jAry.put(dir);
        }
        String dirListStr = jAry.toString();
        SharedPreferences sp = ctx.getSharedPreferences("album_dir_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("pic_dir", dirListStr);
        // commit writes synchronously and returns whether the write reached storage, which becomes
        // this method's result.
        return editor.commit();
    }

    /**
     * 读取本地图片相册目录
     * @param ctx
     * @return
     */
    public static ArrayList<String> pickPicAlbumDirList(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("album_dir_cache", Context.MODE_PRIVATE);
        String dirList = sp.getString("pic_dir", null);
        // Null here means this key was never saved; a saved empty list instead parses to a list
        // with zero entries.
        if (dirList == null) {
            return null;
        }
        JSONArray jAry;
        try {
            // For example, the stored text ["/a","/b"] yields a two-element list with /a first.
            jAry = new JSONArray(dirList);
            int jArySize = jAry.length();
            ArrayList<String> dirPathLists = new ArrayList<>();
            for (int i = 0; i < jArySize; i++) {
                dirPathLists.add(jAry.getString(i));
            }
            return dirPathLists;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存本地视频相册目录
     * @param ctx
     * @param dirPathList
     */
    public static boolean saveVideoAlbumDirList(Context ctx, ArrayList<String> dirPathList) {
        if (dirPathList == null) {
            return false;
        }
        JSONArray jAry = new JSONArray();
        for (String dir : dirPathList) {
            jAry.put(dir);
        }
        String dirListStr = jAry.toString();
        SharedPreferences sp = ctx.getSharedPreferences("album_dir_cache", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Same steps as the picture save, but the video_dir key keeps the two lists from
        // overwriting each other.
        editor.putString("video_dir", dirListStr);
        return editor.commit();
    }

    /**
     * 读取本地视频相册目录
     * @param ctx
     * @return
     */
    public static ArrayList<String> pickVideoAlbumDirList(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("album_dir_cache", Context.MODE_PRIVATE);
        // Mirrors the picture read, including a null result for a missing or unparsable value, but
        // uses the video_dir key.
        String dirList = sp.getString("video_dir", null);
        if (dirList == null) {
            return null;
        }
        JSONArray jAry;
        try {
            jAry = new JSONArray(dirList);
            int jArySize = jAry.length();
            ArrayList<String> dirPathLists = new ArrayList<>();
            for (int i = 0; i < jArySize; i++) {
                dirPathLists.add(jAry.getString(i));
            }
            return dirPathLists;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
