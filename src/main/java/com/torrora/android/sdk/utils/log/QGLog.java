/*
 * Static pass-throughs to android.util.Log; String.valueOf turns a null message into the text
 * "null" before it is logged.
 */
package com.torrora.android.sdk.utils.log;

import android.util.Log;

/**
 * The SDK's log over android.util.Log.
 */
public class QGLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void LogException(Exception e) {
        // Uses the fixed tag QGLog and passes the exception along, so its stack trace is logged
        // too.
        Log.e("QGLog", String.valueOf(e.getMessage()), e);
    }
}
