// Stand-in for Facebook Audience Network's NativeAdView: only the template height the app asks for.
package com.facebook.ads;

public class NativeAdView {

    public enum Type {
        HEIGHT_100
    }
}
