// Stand-in for StartApp's StartAppSDK: there is no SDK to start, so init has nothing to do.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {

    public static void init(Context context, String developerId, String appId, boolean returnAds) {
    }
}
