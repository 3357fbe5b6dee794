package com.torrora.android.sdk.utils;

import android.content.Context;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class CommonUtils {

    /**
     * The channel written into the app's assets.
     */
    public static String getDefaultChannel(Context context) {
        return AssetsUtils.readAssetFile(context, "qg_channel").trim();
    }

    /**
     * MD5 hex of the "key=value" pairs sorted by key and joined by "&"; null and "" values are
     * left out.
     */
    public static String generateSign(Map<String, Object> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getValue() == null || "".equals(entry.getValue().toString())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
