/*
 * Forwards analytics calls to the MyApplication instance; the application context must be a
 * MyApplication, or the cast throws ClassCastException.
 */
package com.valratro.gaudesigns.analytics;

import android.content.Context;

import com.valratro.fivexdesigns.MyApplication;

public class FirebaseAnalyticsHelper {

    public static void trackEvent(Context context, String category, String action, String label) {
        ((MyApplication) context.getApplicationContext()).logEvent(category, action, label);
    }

    public static void trackScreen(Context context, String screenName) {
        ((MyApplication) context.getApplicationContext()).logViewItem(screenName);
    }

    public static void trackAppOpen(Context context) {
        // Logs category App and action Open, with the package name as the label.
        trackEvent(context, "App", "Open", context.getPackageName());
    }
}
