/*
 * Logging helpers. Three static methods write to Logcat at debug, error or warning level, and
 * reportException also posts the failure to a remote endpoint asynchronously.
 */
package com.valratro.gaudesigns.common;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.valratro.gaudesigns.api.AppInfo;
import com.valratro.gaudesigns.api.StringResolver;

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

    /** Logs the exception and posts it to the app's crash-report endpoint; the handle tells when the post is done. */
    public static RequestHandle reportException(Context context, String where, Exception e) {
        // Logging comes first, so the local record exists even if building or sending the post
        // fails.
        Log.e(TAG, where + ": " + e, e);
        try {
            StringResolver sr = new StringResolver();
            RequestParams params = new RequestParams();
            // The form carries the device id, the manufacturer and model, and the location text
            // followed by the stack trace.
            params.put(sr.getSixthSpareText(), AppUtils.getDeviceId(context));
            params.put(sr.getSeventhSpareText(), Build.MANUFACTURER + ":" + Build.MODEL);
            params.put(sr.getEighthSpareText(), where + "\n" + Log.getStackTraceString(e));
            AsyncHttpClient client = new AsyncHttpClient();
            AppUtils.addRequestHeaders(context, client, true);
            BlackholeHttpResponseHandler handler = new BlackholeHttpResponseHandler();
            handler.setUsePoolThread(true); // also from a thread without a looper, such as a crashed worker
            // The request runs asynchronously, and the blackhole handler discards the response
            // body.
            return client.post(context, AppInfo.getThirdEndpointUrl(context), params, handler);
        } catch (Exception ex) {
            // Any failure while setting up the post is only logged as a warning and returns null,
            // so callers must allow for a null handle.
            logSilently(ex);
            return null;
        }
    }
}
