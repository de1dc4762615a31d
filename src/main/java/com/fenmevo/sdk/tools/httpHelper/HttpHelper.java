/*
 * Sends a text body by POST and reads the whole reply into a UTF-8 string on the calling thread,
 * blocking until the timeouts. Any exception, including Android's refusal of network access on the
 * main thread, ends in the catch, and the method returns "".
 */
package com.fenmevo.sdk.tools.httpHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking HTTP for the SDK's background tasks.
 */
public class HttpHelper {
    /**
     * Applies both to connecting and to each read, so a stalled server fails after about 30
     * seconds instead of hanging.
     */
    private static final int TIMEOUT_MILLIS = 30 * 1000;

    /** POSTs body as text and returns the reply; "" when the request fails. */
    public static String requestString(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            out.close();
            // Any status other than 200, other 2xx codes included, returns "", the same as a
            // network error, so callers cannot tell these cases apart.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, so the loop stops there.
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            // The finally block disconnects on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
