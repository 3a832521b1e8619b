/*
 * Part of the cloud server stand-in: pictures and albums. The pictures are the user's "pic" files
 * that the upload keeps (an upload into an album names it in StoredFile.dir); this area adds the
 * lists by page with the EXIF read from each picture, the albums, deletion and the day record.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PicApi {
    private static final int PAGE_SIZE = 20;

    /** One album: when it was made, and the pictures added to it (besides those uploaded into it). */
    private static final class Album {
        long lastModified = System.currentTimeMillis();
        final Set<String> pics = new LinkedHashSet<>();
    }

    /** Albums by user id, then by name. */
    private final Map<String, Map<String, Album>> albums = new HashMap<>();

    static void register(CloudServer s) {
        PicApi api = new PicApi();
        // 照片概要（本地照片与之对比是否已上传）
        s.on(10102, req -> {
            User u = req.user();
            JSONArray pics = new JSONArray();
            for (StoredFile f : pics(req.server, u)) {
                pics.put(new JSONObject().put("length", f.length)
                        .put("fileOriginalName", f.fileOriginalName).put("fileEncodeName", f.fileEncodeName));
            }
            return new JSONObject().put("pic", pics).put("album", api.albumNames(req.server, u));
        });
        // 照片详情，分页
        s.on(10103, req -> page(pics(req.server, req.user()), req.str("oldestFileEncodeName"))
                .put("album", api.albumNames(req.server, req.user())));
        s.on(10104, api::createAlbum);
        // 相册里的照片，分页
        s.on(10105, req -> page(api.albumPics(req.server, req.user(), req.str("albumName")),
                req.str("oldestFileEncodeName")));
        // 删除相册（照片保留）
        s.on(10106, req -> {
            String name = req.str("albumName");
            synchronized (api) {
                api.albums(req.user()).remove(name);
            }
            for (StoredFile f : pics(req.server, req.user())) {
                if (name != null && name.equals(f.dir)) {
                    f.dir = null;
                }
            }
            return new JSONObject();
        });
        // 添加照片至相册
        s.on(10107, req -> {
            String name = req.str("albumName");
            if (name == null) {
                throw new CloudServer.Fail(1, "相册名称不能为空");
            }
            synchronized (api) {
                Album a = api.albums(req.user()).computeIfAbsent(name, n -> new Album());
                a.pics.addAll(encodeNames(req));
            }
            return new JSONObject();
        });
        // 从相册移除照片
        s.on(10108, req -> {
            String name = req.str("albumName");
            List<String> names = encodeNames(req);
            synchronized (api) {
                Album a = api.albums(req.user()).get(name);
                if (a != null) {
                    a.pics.removeAll(names);
                }
            }
            for (StoredFile f : pics(req.server, req.user())) {
                if (names.contains(f.fileEncodeName) && name != null && name.equals(f.dir)) {
                    f.dir = null;
                }
            }
            return new JSONObject();
        });
        s.on(10109, api::delete);
        // 相册列表
        s.on(10125, req -> new JSONObject().put("album", api.albumItems(req.server, req.user())));
        // 某天上传的照片
        s.on(10143, req -> {
            String date = req.str("date");
            List<StoredFile> list = new ArrayList<>();
            for (StoredFile f : pics(req.server, req.user())) {
                if (date != null && f.uploadTime.startsWith(date)) {
                    list.add(f);
                }
            }
            return page(list, req.str("oldestFileEncodeName"));
        });
    }

    private synchronized Map<String, Album> albums(User u) {
        return albums.computeIfAbsent(u.userId, id -> new LinkedHashMap<>());
    }

    /** The user's albums: those made or added to, and those named by an upload. */
    private synchronized Map<String, Album> allAlbums(CloudServer s, User u) {
        Map<String, Album> map = albums(u);
        for (StoredFile f : pics(s, u)) {
            if (f.dir != null && f.dir.length() > 0) {
                map.computeIfAbsent(f.dir, n -> new Album());
            }
        }
        return map;
    }

    private synchronized List<StoredFile> albumPics(CloudServer s, User u, String name) {
        Album a = allAlbums(s, u).get(name);
        List<StoredFile> list = new ArrayList<>();
        for (StoredFile f : pics(s, u)) {
            if (a != null && (a.pics.contains(f.fileEncodeName) || name.equals(f.dir))) {
                list.add(f);
            }
        }
        return list;
    }

    private JSONArray albumNames(CloudServer s, User u) throws Exception {
        JSONArray names = new JSONArray();
        for (String name : allAlbums(s, u).keySet()) {
            names.put(new JSONObject().put("albumName", name));
        }
        return names;
    }

    /** The album list with each album's picture count and up to three covers. */
    private JSONArray albumItems(CloudServer s, User u) throws Exception {
        JSONArray items = new JSONArray();
        for (Map.Entry<String, Album> e : allAlbums(s, u).entrySet()) {
            List<StoredFile> pics = albumPics(s, u, e.getKey());
            JSONArray cover = new JSONArray();
            for (StoredFile f : pics.subList(0, Math.min(3, pics.size()))) {
                cover.put(new JSONObject().put("fileEncodeName", f.fileEncodeName)
                        .put("thumbRelativePath", f.thumbRelativePath));
            }
            items.put(new JSONObject().put("albumName", e.getKey()).put("length", pics.size())
                    .put("lastModified", e.getValue().lastModified).put("cover", cover));
        }
        return items;
    }

    private JSONObject createAlbum(Request req) throws Exception {
        User u = req.user();
        String name = req.str("albumName");
        if (name == null || name.length() == 0 || name.contains(" ")) {
            throw new CloudServer.Fail(1, "相册名称不能为空或包含空格");
        }
        Album a;
        synchronized (this) {
            if (allAlbums(req.server, u).containsKey(name)) {
                throw new CloudServer.Fail(1, "相册已存在");
            }
            a = new Album();
            albums(u).put(name, a);
        }
        return new JSONObject().put("albumName", name).put("lastModified", a.lastModified)
                .put("album", albumItems(req.server, u));
    }

    /** Deletes the pictures (files, album memberships, day records) and answers the bytes left. */
    private JSONObject delete(Request req) throws Exception {
        User u = req.user();
        List<String> names = encodeNames(req);
        Store store = req.server.store;
        synchronized (store) {
            for (StoredFile f : pics(req.server, u)) {
                if (names.contains(f.fileEncodeName)) {
                    store.files.remove(f);
                    f.file.delete();
                }
            }
        }
        synchronized (this) {
            for (Album a : albums(u).values()) {
                a.pics.removeAll(names);
            }
        }
        return new JSONObject().put("picLen", store.usedBytes(u, "pic"));
    }

    private static List<String> encodeNames(Request req) throws Exception {
        List<String> names = new ArrayList<>();
        JSONArray pics = req.json.optJSONArray("pic");
        for (int i = 0; pics != null && i < pics.length(); i++) {
            names.add(pics.getJSONObject(i).getString("fileEncodeName"));
        }
        return names;
    }

    /** The user's pictures, newest first. */
    private static List<StoredFile> pics(CloudServer s, User u) {
        List<StoredFile> list = s.store.files(u, "pic");
        list.sort(Comparator.comparing((StoredFile f) -> f.lastModified)
                .thenComparing(f -> f.fileEncodeName).reversed());
        return list;
    }

    /** The page of pictures after the one named by the cursor (the first page without one). */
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
        JSONArray pics = new JSONArray();
        for (StoredFile f : list.subList(from, Math.min(list.size(), from + PAGE_SIZE))) {
            JSONObject o = new JSONObject().put("relativePath", f.relativePath)
                    .put("thumbRelativePath", f.thumbRelativePath).put("length", f.length)
                    .put("fileOriginalName", f.fileOriginalName).put("fileEncodeName", f.fileEncodeName)
                    .put("lastModified", f.lastModified).put("uploadTime", f.uploadTime);
            String exif = exif(f.file);
            if (exif != null) {
                o.put("exif", exif);
            }
            pics.put(o);
        }
        return new JSONObject().put("pageSizeLimit", PAGE_SIZE).put("pic", pics);
    }

    /** The EXIF a JPEG carries, as the JSON text the app reads, or null when it has none. */
    static String exif(File file) {
        try {
            byte[] b = Files.readAllBytes(file.toPath());
            int i = 2;
            while (i + 10 < b.length && (b[i] & 0xff) == 0xff && (b[i + 1] & 0xff) != 0xda) {
                int len = ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
                if ((b[i + 1] & 0xff) == 0xe1 && new String(b, i + 4, 4, StandardCharsets.ISO_8859_1).equals("Exif")) {
                    return exif(ByteBuffer.wrap(b, i + 10, len - 8).slice());
                }
                i += 2 + len;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String exif(ByteBuffer tiff) throws Exception {
        tiff.order(tiff.get(0) == 'I' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        Map<Integer, Object> tags = new HashMap<>();
        ifd(tiff, tiff.getInt(4), tags);
        if (tags.get(0x8769) instanceof Number) {
            ifd(tiff, ((Number) tags.get(0x8769)).intValue(), tags);
        }
        Map<Integer, Object> gps = new HashMap<>();
        if (tags.get(0x8825) instanceof Number) {
            ifd(tiff, ((Number) tags.get(0x8825)).intValue(), gps);
        }
        JSONObject o = new JSONObject()
                .putOpt("Make", tags.get(0x010f)).putOpt("Model", tags.get(0x0110))
                .putOpt("Date_Time", tags.containsKey(0x9003) ? tags.get(0x9003) : tags.get(0x0132))
                .putOpt("Image_Width", tags.containsKey(0xa002) ? tags.get(0xa002) : tags.get(0x0100))
                .putOpt("Image_Height", tags.containsKey(0xa003) ? tags.get(0xa003) : tags.get(0x0101))
                .putOpt("ISO_Speed_Ratings", tags.containsKey(0x8827) ? String.valueOf(tags.get(0x8827)) : null)
                .putOpt("F_Number", tags.get(0x829d) instanceof double[] ? "f/" + ((double[]) tags.get(0x829d))[0] : null);
        if (gps.get(2) instanceof double[] && gps.get(4) instanceof double[]) {
            o.put("GPS_Latitude", String.valueOf(degrees((double[]) gps.get(2))))
                    .put("GPS_Longitude", String.valueOf(degrees((double[]) gps.get(4))))
                    .putOpt("GPS_Latitude_Ref", gps.get(1)).putOpt("GPS_Longitude_Ref", gps.get(3));
            if (gps.get(6) instanceof double[]) {
                o.put("GPS_Altitude", String.valueOf((int) ((double[]) gps.get(6))[0]));
            }
        }
        return o.length() == 0 ? null : o.toString();
    }

    /** Reads one IFD: text, whole numbers and rationals, by tag. */
    private static void ifd(ByteBuffer t, int offset, Map<Integer, Object> tags) {
        int count = t.getShort(offset) & 0xffff;
        for (int n = 0; n < count; n++) {
            int e = offset + 2 + n * 12;
            int tag = t.getShort(e) & 0xffff, type = t.getShort(e + 2), num = t.getInt(e + 4);
            int size = type == 2 ? num : type == 3 ? 2 * num : type == 4 ? 4 * num : 8 * num;
            int at = size <= 4 ? e + 8 : t.getInt(e + 8);
            if (type == 2) {
                byte[] s = new byte[Math.max(0, num - 1)];
                t.get(at, s);
                tags.put(tag, new String(s, StandardCharsets.ISO_8859_1).trim());
            } else if (type == 3) {
                tags.put(tag, t.getShort(at) & 0xffff);
            } else if (type == 4) {
                tags.put(tag, t.getInt(at));
            } else if (type == 5 || type == 10) {
                double[] r = new double[num];
                for (int k = 0; k < num; k++) {
                    r[k] = (double) t.getInt(at + 8 * k) / t.getInt(at + 8 * k + 4);
                }
                tags.put(tag, r);
            }
        }
    }

    private static double degrees(double[] dms) {
        return dms[0] + (dms.length > 1 ? dms[1] / 60 : 0) + (dms.length > 2 ? dms[2] / 3600 : 0);
    }
}
