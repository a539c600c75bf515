// Stand-in for the app's update server: answers the update query and serves the APK, on loopback.
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The protocol of download.DownloadHelper. POST /update with the app's JSON
 * {"packageName":..,"versionCode":..,"versionName":..}: when its versionCode is lower than the
 * offered one the answer is
 * {"hasNew":true,"title":..,"content":..,"versionCode":..,"policy":..,"type":..,"url":"http://127.0.0.1:<port>/apk",
 * "md5":..,"totlesize":..,"update_frequency":..} (md5 and size from the APK file), else
 * {"hasNew":false}. GET/HEAD /apk serves the file, with Range support (206 + Content-Range).
 */
public final class UpdateServer {
    public static final String QUERY_PATH = "/update";
    public static final String APK_PATH = "/apk";

    private static final Pattern VERSION_CODE = Pattern.compile("\"versionCode\"\\s*:\\s*(-?\\d+)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private UpdateServer() {}

    /** Starts on 127.0.0.1:port (0 picks a free port) with update_frequency 24 hours. */
    public static HttpServer start(int port, File apk, int versionCode, int state, int type,
                                   String content, String title) throws IOException {
        final long size = apk.length();
        final String md5 = md5(apk);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final int actualPort = server.getAddress().getPort();
        server.createContext(QUERY_PATH, exchange -> {
            String request;
            try (InputStream in = exchange.getRequestBody()) {
                request = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Matcher matcher = VERSION_CODE.matcher(request);
            int clientVersion = matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
            String answer;
            if (clientVersion < versionCode) {
                answer = "{\"hasNew\":true"
                        + ",\"title\":" + quote(title)
                        + ",\"content\":" + quote(content)
                        + ",\"versionCode\":" + versionCode
                        + ",\"policy\":" + state
                        + ",\"type\":" + type
                        + ",\"url\":" + quote("http://127.0.0.1:" + actualPort + APK_PATH)
                        + ",\"md5\":" + quote(md5)
                        + ",\"totlesize\":" + size
                        + ",\"update_frequency\":24"
                        + "}";
            } else {
                answer = "{\"hasNew\":false}";
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            send(exchange, 200, answer);
        });
        server.createContext(APK_PATH, exchange -> serveFile(exchange, apk));
        // Several okdownload block connections may be open at once.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static void serveFile(HttpExchange exchange, File apk) throws IOException {
        String method = exchange.getRequestMethod();
        long total = apk.length();
        long start = 0;
        long end = total - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null) {
            // The client asks for "bytes=N-" or "bytes=N-M".
            Matcher matcher = RANGE.matcher(range.trim());
            matcher.matches();
            start = Long.parseLong(matcher.group(1));
            if (!matcher.group(2).isEmpty()) {
                end = Math.min(end, Long.parseLong(matcher.group(2)));
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + total);
        }
        long length = end - start + 1;
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if ("HEAD".equals(method)) {
            // HttpServer writes no length for HEAD by itself.
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, length);
        try (RandomAccessFile file = new RandomAccessFile(apk, "r");
             OutputStream out = exchange.getResponseBody()) {
            file.seek(start);
            byte[] buffer = new byte[65536];
            long left = length;
            while (left > 0) {
                int read = file.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                left -= read;
            }
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Lower-case hex MD5 of the file, as UpdateUtil.getFileMd5 gives it. */
    static String md5(File file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : (text == null ? "" : text).toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\');
            }
            out.append(c);
        }
        return out.append('"').toString();
    }
}
