/*
 * Sends GET or POST requests whose Bundle parameters are encoded as UTF-8 form data, and returns
 * the response body as a UTF-8 string. Both paths set up the connection and hand it to execute.
 * execute applies the timeouts, turns any status other than 200 into an IOException, reads the
 * whole body and disconnects in a finally block.
 */
package com.sina.push.net;

import android.os.Bundle;

import com.sina.push.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 推送接口的HTTP请求
 */
public final class PushHttpClient {

    /**
     * Connect and read timeout in milliseconds, that is 20 seconds.
     */
    private static final int TIMEOUT = 20000;

    /**
     * GET 请求, 参数放在查询串中
     */
    public static String request(String url, Bundle params) throws IOException {
        String query = encode(params);
        // A null or empty Bundle gives an empty query, so no '?' is appended to the URL.
        HttpURLConnection conn = (HttpURLConnection) new URL(query.length() > 0 ? url + "?" + query : url)
                .openConnection();
        conn.setRequestMethod("GET");
        return execute(conn);
    }

    /**
     * POST 请求, 参数以表单形式提交
     */
    public static String post(String url, Bundle params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The body is encoded first. The connect timeout is set here because getOutputStream opens
        // the connection before execute sets the timeouts.
        byte[] body = encode(params).getBytes("UTF-8");
        conn.setConnectTimeout(TIMEOUT);
        OutputStream out = conn.getOutputStream();
        try {
            out.write(body);
        } finally {
            out.close();
        }
        return execute(conn);
    }

    private static String execute(HttpURLConnection conn) throws IOException {
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try {
            // Only 200 counts as success; for example, 204 or 404 both become an IOException
            // naming the status and the URL.
            int code = conn.getResponseCode();
            Logger.verbose("http " + conn.getRequestMethod() + " " + conn.getURL() + " -> " + code);
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("http status " + code + " from " + conn.getURL());
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                // Copies the body in 4 KB chunks until end of stream. Decoding waits until every
                // byte has arrived, so a multi-byte character split across two chunks stays
                // intact.
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Runs after the body is read and also after a status error, so the connection is
            // released either way.
            conn.disconnect();
        }
    }

    private static String encode(Bundle params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            // Key order follows the Bundle's key set, which is unspecified. A null value is sent
            // as an empty string and any other value through String.valueOf; for example, {a=1,
            // b=x y} gives a=1&b=x+y.
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
