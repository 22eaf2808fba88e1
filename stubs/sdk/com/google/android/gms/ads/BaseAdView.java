// Stand-in for Google Mobile Ads' BaseAdView (of AdView and NativeExpressAdView): an empty view; loadAd() reports,
// on the main looper, loaded when it has an ad unit id and a failure otherwise.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

public abstract class BaseAdView extends View {

    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;

    BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            } else {
                listener.onAdLoaded();
            }
        });
    }

    // No refresh or resources to pause, resume or free.
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // an empty ad keeps a banner's height (50dp) instead of taking all the room it is offered
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (int) (50 * getResources().getDisplayMetrics().density));
    }
}
