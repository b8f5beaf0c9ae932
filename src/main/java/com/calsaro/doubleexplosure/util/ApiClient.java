/*
 * Makes one HTTP request per call and reports the outcome through a callback on the calling
 * thread, after the connection is closed. The response code decides between onSuccess and
 * onFailure, and the body read from the matching stream is passed along either way.
 */
package com.calsaro.doubleexplosure.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking calls to the publisher's web service. Call it off the UI thread.
 */
public class ApiClient {

    public static final String BASE_URL = "http://apps.example/webix/";

    public interface ResponseCallback {
        void onSuccess(int code, String response);

        void onFailure(int code, String response);
    }

    /**
     * Sends a GET for BASE_URL + path when post is false, else a form POST of params. A 2xx answer
     * goes to onSuccess; any other answer, or a failed connection (code -1), to onFailure.
     */
    public static void request(String params, String path, boolean post, ResponseCallback callback) {
        // Stays -1 when the request fails before a response code is read, which sends the call to
        // onFailure.
        int code = -1;
        String body;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
            // Ten seconds each for connecting and for reading; when either runs out, an
            // IOException ends the try.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // try-with-resources closes the request body, so the request is complete before
                // the code is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.getBytes(StandardCharsets.UTF_8));
                }
            }
            code = connection.getResponseCode();
            // Codes of 400 and up carry their body on the error stream, which can be null; the
            // body is then "".
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            body = in == null ? "" : readAll(in);
        } catch (IOException e) {
            // The exception message becomes the body, and String.valueOf turns a null message into
            // "null".
            body = String.valueOf(e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Only 200 to 299 count as success; a 404 with a page, for instance, goes to
        // onFailure(404, page).
        if (code >= 200 && code < 300) {
            callback.onSuccess(code, body);
        } else {
            callback.onFailure(code, body);
        }
    }

    /**
     * Reads the whole stream into memory, 4096 bytes at a time, and closes it. Decoding once at
     * the end as UTF-8 keeps a multi-byte character that spans two reads intact.
     */
    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
