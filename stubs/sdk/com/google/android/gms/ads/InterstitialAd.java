// Stand-in for Google Mobile Ads' InterstitialAd: loadAd() reports, on the main looper, loaded when it has an ad
// unit id and a failure otherwise; show() shows a loaded ad once (opened, then closed).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd {

    private String adUnitId;
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            loaded = !TextUtils.isEmpty(adUnitId);
            if (loaded) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> listener.onAdOpened());
        main.post(() -> listener.onAdClosed());
    }
}
