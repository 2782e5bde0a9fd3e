/*
 * Performs one blocking HTTP exchange per call with HttpURLConnection and returns the status code
 * and body, or null on failure. execute and post are thin entry points into send. A null payload
 * keeps the default GET, while a non-null one makes the request a POST that writes the bytes
 * before reading the reply. Headers are set only for non-null fields of HttpRequest, and the
 * connection is disconnected whatever the outcome.
 */
package com.dalvolin.gamemaster;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET / POST on HttpURLConnection; a request that fails gives null.
 */
final class HttpClient {

    /**
     * Applied to both the connect and the read, so an unresponsive server can hold a caller for
     * about 10 s in each phase.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    static HttpRequest createRequest(String guid, String userAgent, String url, String contentType) {
        return new HttpRequest(guid, userAgent, url, contentType);
    }

    static HttpResponse execute(HttpRequest request) {
        return send(request, null);
    }

    static HttpResponse post(HttpRequest request, byte[] data) {
        return send(request, data);
    }

    /**
     * Runs on the calling thread; Android refuses network access on the main thread, so callers
     * need a worker thread.
     */
    private static HttpResponse send(HttpRequest request, byte[] data) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (request.guid != null) {
                conn.setRequestProperty("guid", request.guid);
            }
            if (request.userAgent != null) {
                conn.setRequestProperty("User-Agent", request.userAgent);
            }
            if (request.contentType != null) {
                conn.setRequestProperty("Content-Type", request.contentType);
            }
            // An empty array still counts as a payload and sends a POST with an empty body.
            if (data != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            int statusCode = conn.getResponseCode();
            byte[] body = null;
            try {
                // HttpURLConnection throws from getInputStream for error statuses such as 404.
                // Such replies therefore still return their status, with a null body, instead of
                // failing the whole call.
                body = readAll(conn.getInputStream());
            } catch (IOException ignored) {
            }
            return new HttpResponse(statusCode, body);
        } catch (Exception e) {
            Log.w("HttpClient", "Request failed: " + request.url + ", " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads to end of stream in 4 KB chunks and closes the stream even when a read throws.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

}
