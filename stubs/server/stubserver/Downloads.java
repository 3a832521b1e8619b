/*
 * Part of the cloud server stand-in: the GETs of stored files (fileServerDownloadAddr + relativePath),
 * with the Range support a resumable downloader asks for, on a loopback socket of its own. It writes
 * "Content-Length"/"Content-Range" as real servers do: the JDK's HTTP server writes them as
 * "Content-length"/"Content-range", which Aria's header lookup (case-sensitive under a JVM) misses.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Downloads {
    private final CloudServer server;
    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-downloads");
        t.setDaemon(true);
        return t;
    });

    Downloads(CloudServer server) throws IOException {
        this.server = server;
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pool.execute(this::accept);
    }

    String addr() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/dl/";
    }

    private void accept() {
        while (true) {
            try {
                Socket c = socket.accept();
                pool.execute(() -> serve(c));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One request per connection: the stored file, whole or from the asked range on. */
    private void serve(Socket c) {
        try (c; InputStream in = c.getInputStream(); OutputStream out = c.getOutputStream()) {
            String[] line = readLine(in).split(" ");
            Map<String, String> h = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String l; !(l = readLine(in)).isEmpty(); ) {
                h.put(l.substring(0, l.indexOf(':')).trim(), l.substring(l.indexOf(':') + 1).trim());
            }
            String path = URLDecoder.decode(line[1].replaceFirst("\\?.*", ""), "UTF-8");
            File f = path.startsWith("/dl/") ? new File(server.dataDir, path.substring(4)) : null;
            // 带 userId 时校验 token = md5(sk)；不带的（壁纸缩略图）照样返回
            User u = h.containsKey("userId") ? server.store.users.get(h.get("userId")) : null;
            if (f == null || !f.isFile() || (h.containsKey("userId")
                    && (u == null || !Crypto.md5(u.sk).equalsIgnoreCase(h.get("token"))))) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            long len = f.length(), from = 0, to = len - 1;
            String range = h.get("Range");
            if (range != null && range.startsWith("bytes=")) {
                String[] r = range.substring(6).split("-", -1);
                from = Long.parseLong(r[0]);
                to = r[1].isEmpty() ? to : Math.min(to, Long.parseLong(r[1]));
            }
            String head = (range == null ? "HTTP/1.1 200 OK\r\n"
                    : "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from + "-" + to + "/" + len + "\r\n")
                    + "Content-Type: application/octet-stream\r\nContent-Length: " + (to - from + 1)
                    + "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            if (!"HEAD".equals(line[0])) {
                try (RandomAccessFile file = new RandomAccessFile(f, "r")) {
                    file.seek(from);
                    byte[] buf = new byte[8192];
                    for (long left = to - from + 1; left > 0; ) {
                        int n = file.read(buf, 0, (int) Math.min(buf.length, left));
                        out.write(buf, 0, n);
                        left -= n;
                    }
                }
            }
        } catch (IOException e) {
            // 客户端中途断开（暂停、取消下载）
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int ch; (ch = in.read()) >= 0 && ch != '\n'; ) {
            if (ch != '\r') {
                b.write(ch);
            }
        }
        return b.toString(StandardCharsets.UTF_8);
    }
}
