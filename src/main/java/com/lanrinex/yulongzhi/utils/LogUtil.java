package com.lanrinex.yulongzhi.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "yulongzhi";

    public static void d(String msg) {
        d(TAG, msg);
    }

    // Log rejects a null message on a device, so it is logged as "null".
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
