/*
 * Turns one crash report into a JSON body and sends it in a single POST, then gives only success
 * or failure by the HTTP status.
 */
package upload;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Posts a crash report as JSON to the URL in system property {@value #URL_PROPERTY}.
 */
public final class UploadClient {
    public static final String URL_PROPERTY = "crash.upload.url";

    /**
     * Sends {"id", "name", "appKey", "items": [...]}; true when the server answers 2xx.
     */
    public static boolean upload(Context context, String id, String name, String appKey,
            List<String> items) throws Exception {
        JSONObject body = new JSONObject();
        body.put("id", id);
        body.put("name", name);
        body.put("appKey", appKey);
        body.put("items", new JSONArray(items));
        // The body is encoded before connecting so its exact byte length can be declared up front.
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);

        // If the property is unset the URL cannot be built and the call throws before anything is
        // sent.
        HttpURLConnection connection =
                (HttpURLConnection) new URL(System.getProperty(URL_PROPERTY)).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Sends a Content-Length header instead of chunking; it must be set before
            // getOutputStream.
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            // Reading the status finishes the exchange. A 204 gives true and a 404 or 500 gives
            // false without throwing.
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } finally {
            connection.disconnect();
        }
    }
}
