/*
 * One shared client that turns a string map into a form body, POSTs it and parses the reply as
 * JSON; every failure, from a null map to an HTTP error or a reply that is not JSON, ends as a
 * null return, so callers test for null instead of catching.
 */
package com.torrora.android.sdk.http;

import com.torrora.android.sdk.utils.log.QGLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts the signed fields to the SDK server. The base URL is the setting qg.api_url.
 */
public class ApiClient {
    private static final ApiClient INSTANCE = new ApiClient();

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * POSTs the fields form-urlencoded to the base URL + path; the JSON reply, or null when
     * anything fails (a null map included).
     */
    public JSONObject request(String path, Map<String, String> reqData) {
        // Checked before any connection is opened, so a null map costs no network call.
        if (reqData == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Pairs follow the map's iteration order; for example a="1 2" and b="x&y" become
            // a=1+2&b=x%26y, because URLEncoder turns a space into + and & into %26; a null key or
            // value throws inside the try and so returns null.
            for (Map.Entry<String, String> entry : reqData.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            // The property is read on every call, so setting it, as the tests do, redirects the
            // next request.
            conn = (HttpURLConnection) new URL(System.getProperty("qg.api_url", "https://sdk.example") + path).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            os.close();
            // Statuses of 400 and up return null before the body is read; getInputStream would
            // throw on them.
            if (conn.getResponseCode() >= 400) {
                QGLog.e("QGApiClient", path + " http " + conn.getResponseCode());
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            is.close();
            String reply = baos.toString("UTF-8");
            QGLog.d("QGApiClient", path + " -> " + reply);
            return new JSONObject(reply);
        } catch (Exception e) {
            QGLog.e("QGApiClient", path + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
