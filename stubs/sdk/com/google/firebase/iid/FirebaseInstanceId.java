// Stand-in for Firebase Instance ID. The token is one random id per install, kept in the app's SharedPreferences.
// The app's context comes from FirebaseAnalytics.getInstance(Context), which the app calls when it starts.
package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        SharedPreferences prefs = FirebaseAnalytics.getApplicationContext()
                .getSharedPreferences("com.google.android.gms.appid", 0);
        String token = prefs.getString("token", null);
        // Never null here; Firebase gives null until a token is fetched.
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).apply();
        }
        return token;
    }
}
