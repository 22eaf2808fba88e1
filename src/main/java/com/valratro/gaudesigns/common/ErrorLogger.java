package com.valratro.gaudesigns.common;

import android.content.Context;
import android.util.Log;

public class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logException(Exception e) {
        Log.e(TAG, e.toString(), e);
    }

    public static void logSilently(Exception e) {
        Log.w(TAG, e.toString(), e);
    }

    public static void reportException(Context context, String where, Exception e) {
        Log.e(TAG, where + ": " + e, e);
    }
}
