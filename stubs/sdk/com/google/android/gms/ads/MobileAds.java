// Stand-in for Google Mobile Ads' MobileAds: there is no SDK to start, so initialize has nothing to do.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
