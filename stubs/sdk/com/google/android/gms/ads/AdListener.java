// Stand-in for Google Mobile Ads' AdListener: the callbacks of an ad, each doing nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }
}
