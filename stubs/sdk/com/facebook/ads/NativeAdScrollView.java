// Stand-in for Facebook Audience Network's NativeAdScrollView: an empty view where the native ads would scroll.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdScrollView extends View {

    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // an empty ad keeps a banner's height (50dp) instead of taking all the room it is offered
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (int) (50 * getResources().getDisplayMetrics().density));
    }
}
