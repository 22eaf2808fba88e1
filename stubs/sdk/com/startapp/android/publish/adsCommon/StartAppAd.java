// Stand-in for StartApp's StartAppAd (full-screen and rewarded video ads): a load always succeeds (StartApp takes
// no id); showing a ready ad shows it once (displayed, the video completed for REWARDED_VIDEO, then hidden).
// Every callback is posted to the main looper. There is no splash ad and no state to keep across the lifecycle.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {

    public enum AdMode {
        AUTOMATIC, REWARDED_VIDEO
    }

    private AdMode mode;
    private boolean ready;
    private VideoListener videoListener;

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void loadAd(AdMode mode, AdEventListener listener) {
        this.mode = mode;
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            listener.onReceiveAd(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean showAd() {
        return showAd(null);
    }

    public boolean showAd(AdDisplayListener listener) {
        boolean shown = ready;
        ready = false;
        Handler main = new Handler(Looper.getMainLooper());
        // adClicked is never called here; StartApp calls it when the shown ad is tapped.
        if (listener != null) {
            main.post(() -> {
                if (shown) {
                    listener.adDisplayed(this);
                } else {
                    listener.adNotDisplayed(this);
                }
            });
        }
        if (shown && mode == AdMode.REWARDED_VIDEO && videoListener != null) {
            main.post(videoListener::onVideoCompleted);
        }
        if (shown && listener != null) {
            main.post(() -> listener.adHidden(this));
        }
        return shown;
    }

    // Shows the ad that is ready, if any, as the back-press ad.
    public void onBackPressed() {
        showAd();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}
