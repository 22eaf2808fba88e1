/*
 * Starts analytics through the application object, which must be a MyApplication, or the cast
 * throws ClassCastException.
 */
package com.valratro.gaudesigns.startup;

import android.content.Context;

import com.valratro.fivexdesigns.MyApplication;

public class AppStartup {

    public static void init(Context context) {
        ((MyApplication) context.getApplicationContext()).initAnalytics();
    }
}
