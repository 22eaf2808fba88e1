// Stand-in for Firebase Analytics: keeps the events it is given (name and parameters) in memory, in order, and
// logs them; nothing is sent. One instance per application.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final Context context;
    private final List<Pair<String, Bundle>> events = new ArrayList<>();
    private boolean enabled = true;
    private String userId;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new FirebaseAnalytics(app);
        }
        return instance;
    }

    // Stand-in only: the application context of the instance, for FirebaseInstanceId (real Firebase has FirebaseApp).
    public static synchronized Context getApplicationContext() {
        return instance.context;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // No sessions are kept, so their durations change nothing.
    public void setMinimumSessionDuration(long milliseconds) {
    }

    public void setSessionTimeoutDuration(long milliseconds) {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (enabled) {
            events.add(new Pair<>(name, params));
            Log.d("FirebaseAnalytics", "user " + userId + ": " + name + " " + params);
        }
    }

    // Stand-in only: the events kept so far (name, parameters).
    public synchronized List<Pair<String, Bundle>> getLoggedEvents() {
        return new ArrayList<>(events);
    }

    public static class Param {
        public static final String ITEM_NAME = "item_name";
    }

    public static class Event {
        public static final String VIEW_ITEM = "view_item";
    }
}
