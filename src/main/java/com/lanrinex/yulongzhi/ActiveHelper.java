/*
 * Sends a one-off JSON POST carrying a device ID and an af_id to a given URL on a new background
 * thread. active starts the runnable at once; run opens the connection with 10-second timeouts,
 * writes the body, then logs the status code and response text. Errors are only printed, and an
 * opened connection is disconnected on every path.
 */
package com.lanrinex.yulongzhi;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ActiveHelper implements Runnable {

    private String mUrl;
    private String mAfId;
    private String mDeviceId;

    public static void active(String url, String deviceId, String afId) {
        // The constructor takes afId before deviceId, unlike active, so the arguments are
        // reordered here to land in the matching fields.
        new Thread(new ActiveHelper(url, afId, deviceId)).start();
    }

    private ActiveHelper(String url, String afId, String deviceId) {
        mUrl = url;
        mAfId = afId;
        mDeviceId = deviceId;
    }

    @Override
    public void run() {
        HttpURLConnection httpURLConnection = null;
        try {
            final URL url = new URL(mUrl);

            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setConnectTimeout(10 * 1000); // 10 second
            httpURLConnection.setReadTimeout(10 * 1000);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setDoInput(true);

            final JSONObject jsonRequest = new JSONObject();
            // The same device ID fills both idfa and idfv.
            jsonRequest.put("idfa", mDeviceId);
            jsonRequest.put("idfv", mDeviceId);
            jsonRequest.put("af_id", mAfId);

            byte[] all = jsonRequest.toString().getBytes();

            httpURLConnection.addRequestProperty("Content-Type", "application/json");
            httpURLConnection.setDoOutput(true);
            // Output must be enabled and the method set before getOutputStream opens the request.
            httpURLConnection.setRequestMethod("POST");

            DataOutputStream requestWriter = new DataOutputStream(httpURLConnection.getOutputStream());
            requestWriter.write(all);
            requestWriter.close();

            // getResponseCode waits for the status; for codes of 400 and above getInputStream then
            // throws, so no body is logged and the catch prints the error.
            Log.d("ActiveHelper", "上报responseCode：" + httpURLConnection.getResponseCode());

            InputStream is = httpURLConnection.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, len);
            }

            Log.d("ActiveHelper", "上报返回：" + new String(baos.toByteArray()));

            is.close();
            baos.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the socket and its streams on every path, the error ones included.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

}
