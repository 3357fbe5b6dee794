/*
 * POSTs a form body built from a map over HttpURLConnection and returns the reply as a UTF-8
 * string. Any exception, including a timeout or a refused connection, is caught and turned into a
 * null result, as is an error status, so a caller can check only for null.
 */
package com.lanrinex.yulongzhi.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpUtil {

    /**
     * POSTs the params form-urlencoded in UTF-8 and returns the reply body, or null when the
     * request fails or the server answers with a status of 400 or above.
     */
    public static String httpPost(String url, HashMap<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Pairs are joined with '&' in the map's iteration order, which a HashMap leaves
                // unspecified.
                if (body.length() > 0) {
                    body.append('&');
                }
                // A null value is sent as an empty one, so {a=null} becomes "a=".
                String value = entry.getValue() == null ? "" : entry.getValue();
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
            // The body is encoded before connecting, so an encoding failure returns null without
            // contacting the server.
            byte[] all = body.toString().getBytes("UTF-8");

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10 * 1000); // 10 second
            connection.setReadTimeout(10 * 1000);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.addRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            OutputStream os = connection.getOutputStream();
            os.write(all);
            os.close();

            // An error reply's body is not read; getResponseCode also throws when no reply
            // arrives, and that lands in the catch below.
            if (connection.getResponseCode() >= 400) {
                return null;
            }
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Reads the reply in 1 KB chunks until end of stream, then decodes all the bytes at
            // once, so a multi-byte character split across chunks stays whole.
            while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, len);
            }
            is.close();
            return new String(baos.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Disconnects on every path, including the null returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
