// Stand-in for the crash-report collection server: a loopback receiver that records each report.
package crashreceiver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Accepts reports at /crash on 127.0.0.1 and answers 200; every other path gets 404.
 */
public final class CrashReceiver {
    public static final String PATH = "/crash";

    /** The bodies received, in arrival order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    public final HttpServer server;

    private CrashReceiver(HttpServer server) {
        this.server = server;
    }

    /** Starts a receiver on 127.0.0.1:port (0 picks a free port). */
    public static CrashReceiver start(int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        CrashReceiver receiver = new CrashReceiver(server);
        server.createContext(PATH, exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            receiver.received.add(body);
            byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return receiver;
    }

    /** The URL to give UploadClient (system property crash.upload.url). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }
}
