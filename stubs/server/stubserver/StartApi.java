/*
 * Part of the cloud server stand-in: what the app asks for once it has started. 10094 the launch
 * configuration (the logoff entry shown; the version on offer is PayApi's setting, the same one
 * 10056 answers from), 10141 the upload timeline: per upload date, newest first, a sample of up to
 * four files of each type with its count, and the names / numbers of that day's contact, SMS and
 * call-log backups (BackupApi's upload records).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class StartApi {
    private static final int PAGE_SIZE = 10;
    private static final String[] FILE_TYPES = {"pic", "video", "audio", "doc", "wallpaper"};

    private StartApi() {
    }

    static void register(CloudServer s) {
        // 启动配置：注销账号入口、版本信息（无新版本时为空串）
        s.on(10094, req -> {
            String verInfo = "";
            if (PayApi.newestVerCode > req.json.optInt("versionCode")) {
                verInfo = new JSONObject().put("retCode", 0).put("isHasNewestPkg", true)
                        .put("isForceUpdate", PayApi.isForceUpdate).put("newestPkgUrl", PayApi.newestPkgUrl)
                        .put("newestPkgVerCode", PayApi.newestVerCode).put("newestPkgVerName", PayApi.newestVerName)
                        .put("updateInfo", PayApi.updateInfo).toString();
            }
            return new JSONObject().put("logoffAccItemShowStatus", 1).put("app_version_info", verInfo);
        });
        s.on(10141, StartApi::uploadHistory);
    }

    /** The dates strictly older than oldestDate (all without it), newest first, one page of them. */
    private static JSONObject uploadHistory(Request req) throws Exception {
        User u = req.user();
        TreeMap<String, JSONObject> days = new TreeMap<>(Comparator.reverseOrder());
        for (String type : FILE_TYPES) {
            List<StoredFile> files = req.server.store.files(u, type);
            files.sort(Comparator.comparing((StoredFile f) -> f.uploadTime).reversed());
            for (StoredFile f : files) {
                JSONObject day = days.computeIfAbsent(f.uploadTime.substring(0, 8), d -> new JSONObject());
                if (!day.has(type)) {
                    day.put(type, new JSONArray());
                }
                if (day.getJSONArray(type).length() < 4) {
                    day.getJSONArray(type).put(item(f));
                }
                day.put(type + "FilesTotalCount", day.optInt(type + "FilesTotalCount") + 1);
            }
        }
        for (int t = 0; t < 3; t++) {
            for (Map.Entry<String, List<String>> e : BackupApi.records(u, t).entrySet()) {
                JSONArray list = new JSONArray();
                for (String v : e.getValue()) {
                    list.put(new JSONObject().put(t == 0 ? "name" : "phoneNum", v));
                }
                if (list.length() > 0) {
                    days.computeIfAbsent(e.getKey(), d -> new JSONObject()).put(BackupApi.REC[t], list);
                }
            }
        }
        String oldest = req.str("oldestDate");
        JSONArray page = new JSONArray();
        for (Map.Entry<String, JSONObject> e : days.entrySet()) {
            if (page.length() < PAGE_SIZE && (oldest == null || e.getKey().compareTo(oldest) < 0)) {
                page.put(e.getValue().put("date", e.getKey()));
            }
        }
        return new JSONObject().put("pageSizeLimit", PAGE_SIZE).put("dateList", page);
    }

    /** One file as the app's picture, video, audio, document and wallpaper items read it. */
    private static JSONObject item(StoredFile f) throws Exception {
        return new JSONObject().put("relativePath", f.relativePath).put("thumbRelativePath", f.thumbRelativePath)
                .put("length", f.length).put("fileOriginalName", f.fileOriginalName)
                .put("fileEncodeName", f.fileEncodeName).put("lastModified", f.lastModified)
                .put("uploadTime", f.uploadTime).put("duration", f.duration).put("width", f.width)
                .put("height", f.height).putOpt("exif", f.exif);
    }
}
