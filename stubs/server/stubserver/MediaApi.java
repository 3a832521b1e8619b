/*
 * Part of the cloud server stand-in: videos and audio. They are the user's "video" and "audio"
 * files that the upload keeps (FileApi); this area adds the summaries the local lists compare
 * with, the lists by page, deletion and the day records.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class MediaApi {
    private static final int PAGE_SIZE = 20;

    static void register(CloudServer s) {
        // 视频：概要、详情分页、删除、某天上传的
        s.on(10111, req -> summary(req, "video"));
        s.on(10112, req -> page(req, "video", null));
        s.on(10113, req -> delete(req, "video"));
        s.on(10144, req -> page(req, "video", req.str("date")));
        // 音频：删除、概要、详情分页、某天上传的
        s.on(10127, req -> delete(req, "audio"));
        s.on(10128, req -> summary(req, "audio"));
        s.on(10129, req -> page(req, "audio", null));
        s.on(10145, req -> page(req, "audio", req.str("date")));
    }

    /** Every file of the type: length and names (the app marks a local file uploaded by its length). */
    private static JSONObject summary(Request req, String type) throws Exception {
        JSONArray items = new JSONArray();
        for (StoredFile f : files(req, type)) {
            items.put(new JSONObject().put("length", f.length)
                    .put("fileEncodeName", f.fileEncodeName).put("fileOriginalName", f.fileOriginalName));
        }
        return new JSONObject().put(type, items);
    }

    /** The page after the file named by the cursor (the first page without one), of one upload day when given. */
    private static JSONObject page(Request req, String type, String date) throws Exception {
        List<StoredFile> list = new ArrayList<>();
        for (StoredFile f : files(req, type)) {
            if (date == null || f.uploadTime.startsWith(date)) {
                list.add(f);
            }
        }
        String oldest = req.str("oldestFileEncodeName");
        int from = 0;
        if (oldest != null) {
            from = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).fileEncodeName.equals(oldest)) {
                    from = i + 1;
                }
            }
        }
        JSONArray items = new JSONArray();
        for (StoredFile f : list.subList(from, Math.min(list.size(), from + PAGE_SIZE))) {
            JSONObject o = new JSONObject().put("relativePath", f.relativePath).put("length", f.length)
                    .put("fileEncodeName", f.fileEncodeName).put("fileOriginalName", f.fileOriginalName)
                    .put("lastModified", f.lastModified).put("uploadTime", f.uploadTime)
                    .put("duration", f.duration);
            if ("video".equals(type)) {
                o.put("thumbRelativePath", f.thumbRelativePath);
            }
            items.put(o);
        }
        return new JSONObject().put("pageSizeLimit", PAGE_SIZE).put(type, items);
    }

    /** Deletes the named files and answers the bytes of the type left ("videoLen" / "audioLen"). */
    private static JSONObject delete(Request req, String type) throws Exception {
        User u = req.user();
        List<String> names = new ArrayList<>();
        JSONArray arr = req.json.optJSONArray(type);
        for (int i = 0; arr != null && i < arr.length(); i++) {
            names.add(arr.getJSONObject(i).getString("fileEncodeName"));
        }
        Store store = req.server.store;
        synchronized (store) {
            for (StoredFile f : store.files(u, type)) {
                if (names.contains(f.fileEncodeName)) {
                    store.files.remove(f);
                    f.file.delete();
                }
            }
        }
        return new JSONObject().put(type + "Len", store.usedBytes(u, type));
    }

    /** The user's files of the type, newest first. */
    private static List<StoredFile> files(Request req, String type) throws Exception {
        List<StoredFile> list = req.server.store.files(req.user(), type);
        list.sort(Comparator.comparing((StoredFile f) -> f.lastModified)
                .thenComparing(f -> f.fileEncodeName).reversed());
        return list;
    }
}
