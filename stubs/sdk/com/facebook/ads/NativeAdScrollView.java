// Stand-in for Facebook Audience Network's NativeAdScrollView: an empty view where the native ads would scroll.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdScrollView extends View {

    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
    }
}
