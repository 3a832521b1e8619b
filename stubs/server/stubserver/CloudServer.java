/*
 * Stand-in for the app's cloud server (member server, file server and file downloads), which is not
 * available: plain Java on the JDK's HTTP server, listening on loopback, data in memory and uploaded
 * files on disk. It routes on the trailing "NNNNN.do" of each POST, opens the request envelope the
 * app sends and does the real work of each endpoint (the area classes register them). Tests and the
 * start example run it in-process; main() runs it alone.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CloudServer {

    /** One endpoint: reads the request, changes the store, returns the reply fields. */
    public interface Handler {
        JSONObject handle(Request req) throws Exception;
    }

    /** Thrown by handlers to answer a non-zero retCode. */
    public static final class Fail extends Exception {
        final int code;

        public Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final Pattern DO = Pattern.compile("/(\\d+)\\.do$");
    private static CloudServer instance;

    public final Store store = new Store();
    public final File dataDir;
    private final Map<String, Handler> handlers = new HashMap<>();
    final HttpServer http;
    private final Downloads downloads;

    private CloudServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        AccountApi.register(this);
        BackupApi.register(this);
        AccountCentreApi.register(this);
        WeixinApi.register(this);
        PayApi.register(this);
        FileApi.register(this);
        StartApi.register(this);
        PicApi.register(this);
        WallpaperApi.register(this);
        DocApi.register(this);
        MediaApi.register(this);
        downloads = new Downloads(this);
        http.start();
    }

    /**
     * The running server of this process, started on the port of the system property
     * "dongji.stub.port" (0 = a free one), which is also where the app's setting points.
     */
    public static synchronized CloudServer get() {
        if (instance == null) {
            try {
                File dir = Files.createTempDirectory("dongji-server").toFile();
                instance = new CloudServer(Integer.getInteger("dongji.stub.port", 0), dir);
                System.setProperty("dongji.server", instance.base() + "/CloudService");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public static void main(String[] args) {
        CloudServer s = get();
        System.out.println("cloud server stand-in at " + s.base() + ", data in " + s.dataDir);
    }

    public String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Where the login reply points the app's file-server calls and downloads. */
    String fileServerAddr() {
        return base() + "/FileService";
    }

    String downloadAddr() {
        return downloads.addr();
    }

    public void on(int code, Handler handler) {
        handlers.put(String.valueOf(code), handler);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher m = DO.matcher(path);
            Handler h = m.find() ? handlers.get(m.group(1)) : null;
            if (h == null) {
                reply(ex, 404, "no such endpoint");
                return;
            }
            Request req = new Request(this, ex);
            JSONObject out;
            try {
                out = h.handle(req);
                if (!out.has("retCode")) {
                    out.put("retCode", 0);
                    out.put("retMsg", "成功");
                }
            } catch (Fail f) {
                out = new JSONObject().put("retCode", f.code).put("retMsg", f.getMessage());
            }
            String body = out.toString();
            if (req.encryptReply) {
                body = Crypto.aes(javax.crypto.Cipher.ENCRYPT_MODE, body, Crypto.md5(req.json.optString("pkgName")).substring(8, 24));
            }
            reply(ex, 200, body);
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
    }
}
