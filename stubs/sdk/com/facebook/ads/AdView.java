// Stand-in for Facebook Audience Network's AdView: an empty banner view; loadAd() reports, on the main looper,
// loaded when it has a placement id and an error otherwise.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

public class AdView extends View implements Ad {

    private final String placementId;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                listener.onError(this, new AdError("No placement id"));
            } else {
                listener.onAdLoaded(this);
            }
        });
    }

    public void destroy() {
        // nothing is held
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // an empty ad keeps a banner's height (50dp) instead of taking all the room it is offered
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (int) (50 * getResources().getDisplayMetrics().density));
    }
}
