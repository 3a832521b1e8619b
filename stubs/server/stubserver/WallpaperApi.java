/*
 * Part of the cloud server stand-in: wallpapers. An upload keeps the picture and its thumbnail as a
 * "wallpaper" file of the user with the size the app read off the wallpaper; the lists go by page,
 * newest first, for all wallpapers or for one upload date.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class WallpaperApi {
    private static final int PAGE_SIZE = 20;

    static void register(CloudServer s) {
        s.on(10120, WallpaperApi::upload);
        // 删除壁纸：名单在 "pic" 下
        s.on(10121, req -> {
            List<String> names = new ArrayList<>();
            JSONArray pics = req.json.optJSONArray("pic");
            for (int i = 0; pics != null && i < pics.length(); i++) {
                names.add(pics.getJSONObject(i).getString("fileEncodeName"));
            }
            Store store = req.server.store;
            synchronized (store) {
                for (StoredFile f : wallpapers(req.server, req.user())) {
                    if (names.contains(f.fileEncodeName)) {
                        store.files.remove(f);
                        f.file.delete();
                        new File(req.server.dataDir, f.thumbRelativePath).delete();
                    }
                }
            }
            return new JSONObject();
        });
        // 全部壁纸（不分页）
        s.on(10122, req -> new JSONObject().put("wallpaper", items(wallpapers(req.server, req.user()))));
        s.on(10123, req -> page(wallpapers(req.server, req.user()), req.str("oldestFileEncodeName")));
        // 某天上传的壁纸
        s.on(10146, req -> {
            String date = req.str("date");
            List<StoredFile> list = new ArrayList<>();
            for (StoredFile f : wallpapers(req.server, req.user())) {
                if (date != null && f.uploadTime.startsWith(date)) {
                    list.add(f);
                }
            }
            return page(list, req.str("oldestFileEncodeName"));
        });
    }

    /** Multipart: srcFile, compressFile (the thumbnail), width and height; the secure key in clear. */
    private static JSONObject upload(Request req) throws Exception {
        User u = req.user();
        File src = req.files.get("srcFile");
        File thumb = req.files.get("compressFile");
        if (src == null) {
            throw new CloudServer.Fail(1, "没有上传文件");
        }
        Store store = req.server.store;
        StoredFile f = new StoredFile();
        f.type = "wallpaper";
        f.fileOriginalName = req.fileNames.get("srcFile");
        f.fileEncodeName = store.hex(8) + ".jpg";
        f.relativePath = u.userId + "/wallpaper/" + f.fileEncodeName;
        f.thumbRelativePath = thumb == null ? f.relativePath : u.userId + "/wallpaper/thumb/" + f.fileEncodeName;
        f.file = FileApi.keep(req.server, src, f.relativePath);
        if (thumb != null) {
            FileApi.keep(req.server, thumb, f.thumbRelativePath);
        }
        f.length = f.file.length();
        f.width = req.json.optInt("width");
        f.height = req.json.optInt("height");
        f.uploadTime = f.lastModified = Store.now();
        synchronized (store) {
            store.files.add(f);
        }
        return new JSONObject();
    }

    /** The user's wallpapers, newest first. */
    private static List<StoredFile> wallpapers(CloudServer s, User u) {
        List<StoredFile> list = s.store.files(u, "wallpaper");
        list.sort(Comparator.comparing((StoredFile f) -> f.uploadTime).thenComparing(f -> f.fileEncodeName).reversed());
        return list;
    }

    /** The page after the wallpaper named by the cursor (the first page without one). */
    private static JSONObject page(List<StoredFile> list, String oldest) throws Exception {
        int from = 0;
        if (oldest != null) {
            from = list.size();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).fileEncodeName.equals(oldest)) {
                    from = i + 1;
                }
            }
        }
        return new JSONObject().put("pageSizeLimit", PAGE_SIZE)
                .put("wallpaper", items(list.subList(from, Math.min(list.size(), from + PAGE_SIZE))));
    }

    private static JSONArray items(List<StoredFile> list) throws Exception {
        JSONArray items = new JSONArray();
        for (StoredFile f : list) {
            items.put(new JSONObject().put("relativePath", f.relativePath).put("thumbRelativePath", f.thumbRelativePath)
                    .put("length", f.length).put("width", f.width).put("height", f.height)
                    .put("fileEncodeName", f.fileEncodeName).put("uploadTime", f.uploadTime));
        }
        return items;
    }
}
