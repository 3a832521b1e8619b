/*
 * Keeps seven lists of file entries in the private SharedPreferences file "files_cache", each
 * under its own string key. Each save method turns every FileItem into a JSON object holding its
 * name, path and last-modified string, collects these in a JSONArray, and commits the array text
 * under its key, replacing the earlier list. The matching pick method reads the same key and
 * rebuilds new FileItem objects in the stored order. A save method and its pick method must use
 * the same key and the three shared property-name fields, or the list cannot be read back.
 */
package com.ralretor.dongji.model.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralretor.dongji.model.bean.po.local.FileItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地文件列表缓存，以 JSON 形式保存在 SharedPreferences 中
 */

public class FileCacheInfoHelper {

    /**
     * These JSON property names are shared by every save and pick method. If one is renamed, lists
     * saved before the change lack the new name, so getString throws and the pick method returns
     * null.
     */
    private final String KEY_FILE_NAME = "fileName";
    private final String KEY_FILE_PATH = "filePath";
    private final String KEY_FILE_LAST_MODIFIED = "lastModified";

    /**
     * Used only to open the "files_cache" preferences on each call. No SharedPreferences instance
     * is kept between calls.
     */
    private Context context;

    public FileCacheInfoHelper(Context context) {
        super();
        this.context = context;
    }

    /**
     * Replaces the list stored under "all_doc_files". A null list returns at once and keeps what
     * was stored before. An empty list stores "[]", which pickOtherDocFiles reads back as an empty
     * list rather than null. For example, three items become a three-element array of objects with
     * the keys fileName, filePath and lastModified.
     */
    public void saveOtherDocFiles(List<FileItem> fileItems){
       if(null == fileItems){
           return;
       }
        JSONArray jsonArray = new JSONArray();
        try {
            for(FileItem item : fileItems){
                String fileName = item.getFileName();
                String filePath = item.getPath();
                String lastModified = item.getLastModified();
                JSONObject jsonObject = new JSONObject();
                // JSONObject.put with a null value leaves the key out. An item with a null name,
                // path or last-modified string is therefore stored without that property, and a
                // later pick of this whole list fails and returns null.
                jsonObject.put(KEY_FILE_NAME, fileName);
                jsonObject.put(KEY_FILE_PATH, filePath);
                jsonObject.put(KEY_FILE_LAST_MODIFIED, lastModified);
                jsonArray.put(jsonObject);
            }

            // The whole text is built before the preferences are opened. A JSONException thrown
            // while building therefore leaves the stored list unchanged.
            String json = jsonArray.toString();
            SharedPreferences sharedPreferences = context.getSharedPreferences("files_cache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("all_doc_files", json);
            // commit writes the preferences to disk before it returns, so the new list is
            // persisted once this method ends.
            editor.commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the list saved under "all_doc_files", rebuilt as new FileItem objects in saved
     * order. Null means nothing was ever saved under this key or the text could not be parsed. An
     * empty list means "[]" was saved, so callers can tell "no usable cache" from "cached as
     * empty".
     */
    public List<FileItem> pickOtherDocFiles(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("files_cache", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("all_doc_files", null);

        if(null == json){
            return null;
        } else {
            try {
                // Parsing the whole text before the loop means a value that is not a JSON array
                // throws here and goes straight to the catch.
                JSONArray jsonArray = new JSONArray(json);
                int length = jsonArray.length();
                List<FileItem> fileItems = new ArrayList<FileItem>();
                for(int i=0; i<length; i++){
                    // getJSONObject and getString throw on a non-object element or a missing
                    // property. One bad element discards the items already built, and the method
                    // falls through to return null.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String fileName = jsonObject.getString(KEY_FILE_NAME);
                    String filePath = jsonObject.getString(KEY_FILE_PATH);
                    String lastModified = jsonObject.getString(KEY_FILE_LAST_MODIFIED);
                    FileItem fileItem = new FileItem();
                    fileItem.setFileName(fileName);
                    fileItem.setPath(filePath);
                    // lastModified stays the same string it was saved as; it is not converted to a
                    // number or date.
                    fileItem.setLastModified(lastModified);
                    fileItems.add(fileItem);
                }
                return fileItems;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Uses the same format and rules as saveOtherDocFiles, but stores under "all_doc_excel_files"
     * in the same "files_cache" file, so neither list overwrites the other.
     */
    public void saveExcelDocFiles(List<FileItem> fileItems){
        if(null == fileItems){
            return;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for(FileItem item : fileItems){
                String fileName = item.getFileName();
                String filePath = item.getPath();
                String lastModified = item.getLastModified();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY_FILE_NAME, fileName);
                jsonObject.put(KEY_FILE_PATH, filePath);
                jsonObject.put(KEY_FILE_LAST_MODIFIED, lastModified);
                jsonArray.put(jsonObject);
            }

            String json = jsonArray.toString();
            SharedPreferences sharedPreferences = context.getSharedPreferences("files_cache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("all_doc_excel_files", json);
            editor.commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "all_doc_excel_files" list. Null means there is no saved list or the text cannot
     * be parsed, and an empty list means "[]" was saved.
     */
    public List<FileItem> pickExcelDocFiles(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("files_cache", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("all_doc_excel_files", null);

        if(null == json){
            return null;
        } else {
            try {
                JSONArray jsonArray = new JSONArray(json);
                // For a stored "[]" the length is 0, so the loop is skipped and an empty list is
                // returned.
                int length = jsonArray.length();
                List<FileItem> fileItems = new ArrayList<FileItem>();
                for(int i=0; i<length; i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String fileName = jsonObject.getString(KEY_FILE_NAME);
                    String filePath = jsonObject.getString(KEY_FILE_PATH);
                    String lastModified = jsonObject.getString(KEY_FILE_LAST_MODIFIED);
                    FileItem fileItem = new FileItem();
                    fileItem.setFileName(fileName);
                    fileItem.setPath(filePath);
                    fileItem.setLastModified(lastModified);
                    fileItems.add(fileItem);
                }
                return fileItems;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Stores the list under "all_doc_word_wps_files". A null list changes nothing, and saving
     * again fully replaces the previous array rather than merging with it.
     */
    public void saveWordWpsDocFiles(List<FileItem> fileItems){
        if(null == fileItems){
            return;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for(FileItem item : fileItems){
                String fileName = item.getFileName();
                String filePath = item.getPath();
                String lastModified = item.getLastModified();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY_FILE_NAME, fileName);
                jsonObject.put(KEY_FILE_PATH, filePath);
                jsonObject.put(KEY_FILE_LAST_MODIFIED, lastModified);
                jsonArray.put(jsonObject);
            }

            String json = jsonArray.toString();
            SharedPreferences sharedPreferences = context.getSharedPreferences("files_cache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("all_doc_word_wps_files", json);
            editor.commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads back what saveWordWpsDocFiles stored, keeping item order. It returns null if the key
     * is absent or any element is malformed.
     */
    public List<FileItem> pickWordWpsDocFiles(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("files_cache", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("all_doc_word_wps_files", null);

        if(null == json){
            return null;
        } else {
            try {
                // A truncated or non-array value throws here, so the method returns null instead
                // of a partial list.
                JSONArray jsonArray = new JSONArray(json);
                int length = jsonArray.length();
                List<FileItem> fileItems = new ArrayList<FileItem>();
                for(int i=0; i<length; i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String fileName = jsonObject.getString(KEY_FILE_NAME);
                    String filePath = jsonObject.getString(KEY_FILE_PATH);
                    String lastModified = jsonObject.getString(KEY_FILE_LAST_MODIFIED);
                    FileItem fileItem = new FileItem();
                    fileItem.setFileName(fileName);
                    fileItem.setPath(filePath);
                    fileItem.setLastModified(lastModified);
                    fileItems.add(fileItem);
                }
                return fileItems;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Stores the list under "all_doc_ppt_pdf_files". The entry format and the null and empty-list
     * behaviour match the other save methods.
     */
    public void savePptPdfDocFiles(List<FileItem> fileItems){
        if(null == fileItems){
            return;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for(FileItem item : fileItems){
                String fileName = item.getFileName();
                String filePath = item.getPath();
                String lastModified = item.getLastModified();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY_FILE_NAME, fileName);
                jsonObject.put(KEY_FILE_PATH, filePath);
                jsonObject.put(KEY_FILE_LAST_MODIFIED, lastModified);
                jsonArray.put(jsonObject);
            }

            String json = jsonArray.toString();
            SharedPreferences sharedPreferences = context.getSharedPreferences("files_cache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Only this key changes; the other lists in "files_cache" are left as they are.
            editor.putString("all_doc_ppt_pdf_files", json);
            editor.commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "all_doc_ppt_pdf_files" list as new FileItem objects. Each call parses the stored
     * text again and returns a fresh list.
     */
    public List<FileItem> pickPptPdfDocFiles(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("files_cache", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("all_doc_ppt_pdf_files", null);

        if(null == json){
            return null;
        } else {
            try {
                JSONArray jsonArray = new JSONArray(json);
                int length = jsonArray.length();
                List<FileItem> fileItems = new ArrayList<FileItem>();
                for(int i=0; i<length; i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String fileName = jsonObject.getString(KEY_FILE_NAME);
                    String filePath = jsonObject.getString(KEY_FILE_PATH);
                    String lastModified = jsonObject.getString(KEY_FILE_LAST_MODIFIED);
                    FileItem fileItem = new FileItem();
                    fileItem.setFileName(fileName);
                    fileItem.setPath(filePath);
                    fileItem.setLastModified(lastModified);
                    fileItems.add(fileItem);
                }
                return fileItems;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Stores the list under "all_video_files". A JSONException while building the array prints the
     * stack trace and writes nothing.
     */
    public void saveVideoFiles(List<FileItem> fileItems){
        if(null == fileItems){
            return;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for(FileItem item : fileItems){
                String fileName = item.getFileName();
                String filePath = item.getPath();
                String lastModified = item.getLastModified();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY_FILE_NAME, fileName);
                jsonObject.put(KEY_FILE_PATH, filePath);
                jsonObject.put(KEY_FILE_LAST_MODIFIED, lastModified);
                jsonArray.put(jsonObject);
            }

            String json = jsonArray.toString();
            SharedPreferences sharedPreferences = context.getSharedPreferences("files_cache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("all_video_files", json);
            editor.commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "all_video_files" list. Null signals a missing key or a failed parse, so callers
     * need a null check before iterating.
     */
    public List<FileItem> pickVideoFiles(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("files_cache", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("all_video_files", null);

        if(null == json){
            return null;
        } else {
            try {
                JSONArray jsonArray = new JSONArray(json);
                int length = jsonArray.length();
                List<FileItem> fileItems = new ArrayList<FileItem>();
                for(int i=0; i<length; i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String fileName = jsonObject.getString(KEY_FILE_NAME);
                    String filePath = jsonObject.getString(KEY_FILE_PATH);
                    String lastModified = jsonObject.getString(KEY_FILE_LAST_MODIFIED);
                    FileItem fileItem = new FileItem();
                    fileItem.setFileName(fileName);
                    fileItem.setPath(filePath);
                    fileItem.setLastModified(lastModified);
                    fileItems.add(fileItem);
                }
                return fileItems;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Stores the list under "all_audio_files", replacing any earlier audio list. Duplicate items
     * are stored as separate elements.
     */
    public void saveAudioFiles(List<FileItem> fileItems){
        if(null == fileItems){
            return;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for(FileItem item : fileItems){
                String fileName = item.getFileName();
                String filePath = item.getPath();
                String lastModified = item.getLastModified();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY_FILE_NAME, fileName);
                jsonObject.put(KEY_FILE_PATH, filePath);
                jsonObject.put(KEY_FILE_LAST_MODIFIED, lastModified);
                jsonArray.put(jsonObject);
            }

            String json = jsonArray.toString();
            SharedPreferences sharedPreferences = context.getSharedPreferences("files_cache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("all_audio_files", json);
            // A synchronous commit means a pickAudioFiles call right after this one reads the new
            // array.
            editor.commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "all_audio_files" list in saved order. Any element missing one of the three
     * properties makes the whole result null.
     */
    public List<FileItem> pickAudioFiles(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("files_cache", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("all_audio_files", null);

        if(null == json){
            return null;
        } else {
            try {
                JSONArray jsonArray = new JSONArray(json);
                int length = jsonArray.length();
                List<FileItem> fileItems = new ArrayList<FileItem>();
                for(int i=0; i<length; i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String fileName = jsonObject.getString(KEY_FILE_NAME);
                    String filePath = jsonObject.getString(KEY_FILE_PATH);
                    String lastModified = jsonObject.getString(KEY_FILE_LAST_MODIFIED);
                    FileItem fileItem = new FileItem();
                    fileItem.setFileName(fileName);
                    fileItem.setPath(filePath);
                    fileItem.setLastModified(lastModified);
                    fileItems.add(fileItem);
                }
                return fileItems;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Stores the list under "all_pic_files". The format is the same as every other save method, so
     * FileItem fields beyond name, path and last-modified are not kept.
     */
    public void savePicFiles(List<FileItem> fileItems){
        if(null == fileItems){
            return;
        }
        JSONArray jsonArray = new JSONArray();
        try {
            for(FileItem item : fileItems){
                String fileName = item.getFileName();
                String filePath = item.getPath();
                String lastModified = item.getLastModified();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(KEY_FILE_NAME, fileName);
                jsonObject.put(KEY_FILE_PATH, filePath);
                jsonObject.put(KEY_FILE_LAST_MODIFIED, lastModified);
                jsonArray.put(jsonObject);
            }

            String json = jsonArray.toString();
            SharedPreferences sharedPreferences = context.getSharedPreferences("files_cache", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("all_pic_files", json);
            editor.commit();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the "all_pic_files" list. The returned FileItem objects carry only name, path and
     * last-modified; their other fields keep FileItem's defaults.
     */
    public List<FileItem> pickPicFiles(){
        SharedPreferences sharedPreferences = context.getSharedPreferences("files_cache", Context.MODE_PRIVATE);
        String json = sharedPreferences.getString("all_pic_files", null);

        if(null == json){
            return null;
        } else {
            try {
                JSONArray jsonArray = new JSONArray(json);
                int length = jsonArray.length();
                List<FileItem> fileItems = new ArrayList<FileItem>();
                for(int i=0; i<length; i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String fileName = jsonObject.getString(KEY_FILE_NAME);
                    String filePath = jsonObject.getString(KEY_FILE_PATH);
                    String lastModified = jsonObject.getString(KEY_FILE_LAST_MODIFIED);
                    FileItem fileItem = new FileItem();
                    fileItem.setFileName(fileName);
                    fileItem.setPath(filePath);
                    fileItem.setLastModified(lastModified);
                    fileItems.add(fileItem);
                }
                return fileItems;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
