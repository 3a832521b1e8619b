/*
 * Part of the cloud server stand-in: documents and their folder tree. The documents are the user's
 * "doc" files that the upload keeps, with the folder in StoredFile.dir (relative to the root
 * "dj_doc_root", "" or null for the root); this area keeps the folders made by hand, and lists the
 * tree, makes folders, deletes, copies and moves, and answers the summary and the day record.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class DocApi {
    private static final String ROOT = "dj_doc_root";
    private static final int PAGE_SIZE = 20;

    /** The folders by user id, relative to the root: "a", "a/b". */
    private final Map<String, TreeSet<String>> folders = new HashMap<>();

    static void register(CloudServer s) {
        DocApi api = new DocApi();
        // 整棵目录树（文件的地址 = 下载地址 + relativePath + fileEncodeName）
        s.on(10115, req -> api.tree(req).put("relativePath", req.user().userId + "/doc/"));
        s.on(10116, api::mkdir);
        s.on(10117, api::delete);
        s.on(10118, req -> api.copyOrMove(req, true));
        s.on(10119, req -> api.copyOrMove(req, false));
        // 文档概要（本地文档与之对比是否已上传）与可上传到的子目录
        s.on(10131, req -> {
            JSONArray doc = new JSONArray();
            for (StoredFile f : docs(req)) {
                doc.put(new JSONObject().put("length", f.length)
                        .put("fileOriginalName", f.fileOriginalName).put("fileEncodeName", f.fileEncodeName));
            }
            JSONArray dirs = new JSONArray();
            for (String d : api.allFolders(req)) {
                dirs.put(ROOT + "/" + d);
            }
            return new JSONObject().put("doc", doc).put("folders", dirs);
        });
        // 某天上传的文档，分页
        s.on(10142, req -> {
            String date = req.str("date");
            List<StoredFile> list = new ArrayList<>();
            for (StoredFile f : docs(req)) {
                if (date != null && f.uploadTime.startsWith(date)) {
                    list.add(f);
                }
            }
            list.sort(Comparator.comparing((StoredFile f) -> f.uploadTime).thenComparing(f -> f.fileEncodeName).reversed());
            int from = 0;
            String oldest = req.str("oldestFileEncodeName");
            for (int i = 0; oldest != null && i < list.size(); i++) {
                from = list.get(i).fileEncodeName.equals(oldest) ? i + 1 : from;
            }
            JSONArray doc = new JSONArray();
            for (StoredFile f : list.subList(Math.min(from, list.size()), Math.min(list.size(), from + PAGE_SIZE))) {
                doc.put(item(f));
            }
            return new JSONObject().put("pageSizeLimit", PAGE_SIZE).put("doc", doc);
        });
    }

    /** A folder path as sent ("/a/x", "dj_doc_root/a/", "a/b") relative to the root ("a/x", "" for the root). */
    static String rel(String path) {
        return path == null ? "" : path.replaceFirst("^/*" + ROOT, "").replaceAll("^/+|/+$", "");
    }

    private static String child(String dir, String name) {
        return dir.isEmpty() ? name : dir + "/" + name;
    }

    private static boolean under(String path, String dir) {
        return path.equals(dir) || path.startsWith(dir + "/");
    }

    private static List<StoredFile> docs(Request req) throws CloudServer.Fail {
        return req.server.store.files(req.user(), "doc");
    }

    private synchronized TreeSet<String> made(User u) {
        return folders.computeIfAbsent(u.userId, id -> new TreeSet<>());
    }

    /**
     * Every folder of the user: those made, and those an upload named (kept from then on, as if
     * made), with their parents.
     */
    private synchronized TreeSet<String> allFolders(Request req) throws CloudServer.Fail {
        TreeSet<String> all = made(req.user());
        for (StoredFile f : docs(req)) {
            all.add(rel(f.dir));
        }
        for (String d : new ArrayList<>(all)) {
            for (int i = d.indexOf('/'); i > 0; i = d.indexOf('/', i + 1)) {
                all.add(d.substring(0, i));
            }
        }
        all.remove("");
        return new TreeSet<>(all);
    }

    private static JSONObject item(StoredFile f) throws Exception {
        return new JSONObject().put("length", f.length).put("fileOriginalName", f.fileOriginalName)
                .put("fileEncodeName", f.fileEncodeName).put("relativePath", f.relativePath)
                .put("lastModified", f.lastModified).put("uploadTime", f.uploadTime)
                .put("thumbRelativePath", f.thumbRelativePath);
    }

    /** The reply carrying the whole tree as the text {"folders":[...],"files":{dir:[...]}}. */
    private JSONObject tree(Request req) throws Exception {
        JSONArray dirs = new JSONArray().put(ROOT + "/");
        JSONObject files = new JSONObject();
        for (String d : allFolders(req)) {
            dirs.put(ROOT + "/" + d + "/");
        }
        for (StoredFile f : docs(req)) {
            String key = rel(f.dir).isEmpty() ? ROOT : ROOT + "/" + rel(f.dir);
            if (!files.has(key)) {
                files.put(key, new JSONArray());
            }
            files.getJSONArray(key).put(item(f));
        }
        return new JSONObject().put("doc", new JSONObject().put("folders", dirs).put("files", files).toString());
    }

    private JSONObject mkdir(Request req) throws Exception {
        String dir = rel(req.str("cloudDir"));
        if (dir.isEmpty() || dir.contains(" ")) {
            throw new CloudServer.Fail(1, "文件夹名称不能为空或包含空格");
        }
        synchronized (this) {
            if (allFolders(req).contains(dir)) {
                throw new CloudServer.Fail(1, "文件夹已存在");
            }
            made(req.user()).add(dir);
        }
        return tree(req);
    }

    private static List<String> list(Request req, String key) throws Exception {
        List<String> names = new ArrayList<>();
        JSONArray a = req.json.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            names.add(a.getString(i));
        }
        return names;
    }

    /** Deletes the folders named under srcDir with all they hold, and the documents by encode name. */
    private JSONObject delete(Request req) throws Exception {
        User u = req.user();
        String src = rel(req.str("srcDir"));
        List<String> dirs = new ArrayList<>();
        for (String name : list(req, "folders")) {
            dirs.add(child(src, name));
        }
        List<String> names = list(req, "files");
        Store store = req.server.store;
        synchronized (this) {
            allFolders(req);
            made(u).removeIf(d -> dirs.stream().anyMatch(x -> under(d, x)));
            synchronized (store) {
                for (StoredFile f : docs(req)) {
                    if (names.contains(f.fileEncodeName) || dirs.stream().anyMatch(x -> under(rel(f.dir), x))) {
                        store.files.remove(f);
                        f.file.delete();
                    }
                }
            }
        }
        return tree(req).put("docLen", store.usedBytes(u, "doc"));
    }

    /**
     * Copies or moves the folders named under srcDir (with all they hold) and the documents of
     * srcDir into destDir. The screen names documents by encode name to move and by original name
     * to copy; a copy is a new document (new encode name and bytes, as document URLs hold no folder).
     */
    private JSONObject copyOrMove(Request req, boolean copy) throws Exception {
        User u = req.user();
        String src = rel(req.str("srcDir"));
        String dest = rel(req.str("destDir"));
        List<String> names = list(req, "files");
        Map<String, String> dirs = new HashMap<>();
        for (String name : list(req, "folders")) {
            dirs.put(child(src, name), child(dest, name));
        }
        Store store = req.server.store;
        synchronized (this) {
            TreeSet<String> made = made(u);
            for (String d : allFolders(req)) {
                for (Map.Entry<String, String> e : dirs.entrySet()) {
                    if (under(d, e.getKey())) {
                        made.add(e.getValue() + d.substring(e.getKey().length()));
                        if (!copy) {
                            made.remove(d);
                        }
                    }
                }
            }
            synchronized (store) {
                for (StoredFile f : docs(req)) {
                    String dir = rel(f.dir);
                    String to = null;
                    if (dir.equals(src) && names.contains(copy ? f.fileOriginalName : f.fileEncodeName)) {
                        to = dest;
                    }
                    for (Map.Entry<String, String> e : dirs.entrySet()) {
                        if (under(dir, e.getKey())) {
                            to = e.getValue() + dir.substring(e.getKey().length());
                        }
                    }
                    if (to != null && copy) {
                        store.files.add(copyOf(req.server, u, f, to));
                    } else if (to != null) {
                        f.dir = to;
                    }
                }
            }
        }
        return tree(req);
    }

    private static StoredFile copyOf(CloudServer s, User u, StoredFile f, String dir) throws Exception {
        StoredFile c = new StoredFile();
        c.type = f.type;
        c.fileOriginalName = f.fileOriginalName;
        int dot = f.fileEncodeName.lastIndexOf('.');
        c.fileEncodeName = s.store.hex(8) + (dot < 0 ? "" : f.fileEncodeName.substring(dot));
        c.relativePath = u.userId + "/doc/" + c.fileEncodeName;
        c.thumbRelativePath = c.relativePath;
        c.file = new java.io.File(s.dataDir, c.relativePath);
        Files.copy(f.file.toPath(), c.file.toPath());
        c.length = f.length;
        c.lastModified = f.lastModified;
        c.uploadTime = f.uploadTime;
        c.dir = dir;
        return c;
    }
}
