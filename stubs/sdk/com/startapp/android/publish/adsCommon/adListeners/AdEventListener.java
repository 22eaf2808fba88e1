// Stand-in for StartApp's AdEventListener: the callbacks of a load.
package com.startapp.android.publish.adsCommon.adListeners;

import com.startapp.android.publish.adsCommon.Ad;

public interface AdEventListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad);
}
