// Stand-in for Facebook Audience Network's InterstitialAd: loadAd() reports, on the main looper, loaded when it
// has a placement id and an error otherwise; show() shows a loaded ad once (displayed, then dismissed).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = !TextUtils.isEmpty(placementId);
            if (loaded) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, new AdError("No placement id"));
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> listener.onInterstitialDisplayed(this));
        main.post(() -> listener.onInterstitialDismissed(this));
        return true;
    }

    public void destroy() {
        loaded = false;
    }
}
