/*
 * Part of the cloud server stand-in: the multipart uploads of pictures, videos, documents and audio.
 * Each file and its thumbnail are kept under the user, where the file GETs under /dl/ serve them.
 */
package stubserver;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

final class FileApi {

    static void register(CloudServer s) {
        s.on(10101, req -> upload(req, "pic"));
        s.on(10110, req -> upload(req, "video"));
        s.on(10114, req -> upload(req, "doc"));
        s.on(10130, req -> upload(req, "audio"));
    }

    /** Keeps srcFile (and compressFile as its thumbnail) and answers the bytes now used by the type. */
    private static JSONObject upload(Request req, String type) throws Exception {
        User u = req.user();
        File src = req.files.get("srcFile");
        if (src == null) {
            throw new CloudServer.Fail(1, "没有上传文件");
        }
        Store store = req.server.store;
        StoredFile f = new StoredFile();
        f.type = type;
        f.fileOriginalName = req.json.optString("fileOriginalName", req.fileNames.get("srcFile"));
        int dot = f.fileOriginalName.lastIndexOf('.');
        f.fileEncodeName = store.hex(8) + (dot < 0 ? "" : f.fileOriginalName.substring(dot).toLowerCase());
        f.relativePath = u.userId + "/" + type + "/" + f.fileEncodeName;
        f.file = keep(req.server, src, f.relativePath);
        f.length = f.file.length();
        File thumb = req.files.get("compressFile");
        f.thumbRelativePath = thumb == null ? f.relativePath : u.userId + "/" + type + "/thumb/" + f.fileEncodeName + ".jpg";
        if (thumb != null) {
            keep(req.server, thumb, f.thumbRelativePath);
        }
        String lastModified = req.str("lastModified");
        f.lastModified = new SimpleDateFormat("yyyyMMddHHmmss").format(
                lastModified == null ? new Date() : new Date(Long.parseLong(lastModified)));
        f.uploadTime = Store.now();
        f.duration = req.json.optLong("duration", 0);
        f.exif = req.str("exif");
        // 相册名，或文档目录（相对 dj_doc_root，去掉首尾的 "/"）
        String dir = req.str("cloudDir");
        if (dir != null && "doc".equals(type)) {
            dir = dir.replaceFirst("^/*dj_doc_root", "").replaceAll("^/+|/+$", "");
        }
        f.dir = dir;
        synchronized (store) {
            store.files.add(f);
        }
        return new JSONObject().put("len", store.usedBytes(u, type));
    }

    static File keep(CloudServer s, File part, String relativePath) throws Exception {
        File dest = new File(s.dataDir, relativePath);
        dest.getParentFile().mkdirs();
        Files.move(part.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return dest;
    }
}
