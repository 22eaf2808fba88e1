// Stand-in for Facebook Audience Network's NativeAdsManager: loadAds() reports, on the main looper, loaded when
// it has a placement id and an error otherwise.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class NativeAdsManager {

    private final String placementId;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
        this.placementId = placementId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        loadAds(NativeAd.MediaCacheFlag.ALL);
    }

    public void loadAds(NativeAd.MediaCacheFlag mediaCacheFlag) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                listener.onAdError(new AdError("No placement id"));
            } else {
                listener.onAdsLoaded();
            }
        });
    }

    public interface Listener {

        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
