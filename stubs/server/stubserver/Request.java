/*
 * Part of the cloud server stand-in: one request as the app sends it. Opens the three JSON shapes
 * (encrypted pre-login, encrypted logged-in, plain) and multipart uploads, and finds the user.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

public final class Request {
    public final CloudServer server;
    /** The inner JSON (or the text fields of a multipart upload). */
    public JSONObject json = new JSONObject();
    /** The uploaded files of a multipart request, by field name. */
    public final Map<String, File> files = new HashMap<>();
    /** The original file names of the uploaded files, by field name. */
    public final Map<String, String> fileNames = new HashMap<>();
    /** Set by the login endpoints: the reply is AES-encoded as the app decodes it. */
    public boolean encryptReply;
    private User user;

    Request(CloudServer server, HttpExchange ex) throws Exception {
        this.server = server;
        byte[] raw = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(raw, type.substring(type.indexOf("boundary=") + 9));
            User u = server.store.users.get(json.optString("userId"));
            if (u != null && Crypto.md5(u.sk).equalsIgnoreCase(json.optString("token"))) {
                user = u;
            }
            return;
        }
        JSONObject body = new JSONObject(new String(raw, StandardCharsets.UTF_8));
        if (body.has("ak") && body.has("data")) {
            String p = Crypto.rsaDecrypt(body.getString("ak"));
            User u = server.store.users.get(p);
            json = new JSONObject(Crypto.aes(Cipher.DECRYPT_MODE, body.getString("data"), u != null ? u.sk : p));
            if (u != null && p.equals(json.optString("userId"))) {
                user = u;
            }
        } else {
            json = body;
            User u = server.store.users.get(json.optString("userId"));
            if (u != null && u.sk.equals(json.optString("sk"))) {
                user = u;
            }
        }
    }

    /** The signed-in user of this request, or a failure reply. */
    public User user() throws CloudServer.Fail {
        if (user == null) {
            throw new CloudServer.Fail(1, "登录已失效，请重新登录");
        }
        return user;
    }

    /** The user the request names by userId alone (the pre-login envelope carries no secret key). */
    public User namedUser() throws CloudServer.Fail {
        User u = server.store.users.get(json.optString("userId"));
        if (u == null) {
            throw new CloudServer.Fail(102, "用户不存在");
        }
        return u;
    }

    public String str(String key) {
        return json.optString(key, null);
    }

    private void multipart(byte[] raw, String boundary) throws Exception {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        String sep = "--" + boundary;
        for (String part : text.split(sep)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = between(headers, "name=\"", "\"");
            String fileName = between(headers, "filename=\"", "\"");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                File f = File.createTempFile("upload", ".part", server.dataDir);
                Files.write(f.toPath(), bytes);
                files.put(name, f);
                fileNames.put(name, new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else if (name != null) {
                json.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String s, String a, String b) {
        int i = s.indexOf(a);
        return i < 0 ? null : s.substring(i + a.length(), s.indexOf(b, i + a.length()));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
