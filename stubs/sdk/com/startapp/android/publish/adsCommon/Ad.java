// Stand-in for StartApp's Ad: the ad (a StartAppAd) a listener callback is about.
package com.startapp.android.publish.adsCommon;

public abstract class Ad {
}
