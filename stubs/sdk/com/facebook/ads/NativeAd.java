// Stand-in for Facebook Audience Network's NativeAd: only its media cache flag, which the app passes to
// NativeAdsManager.loadAds.
package com.facebook.ads;

public class NativeAd {

    public enum MediaCacheFlag {
        ALL
    }
}
