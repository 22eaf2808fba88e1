// Stand-in for StartApp's Banner: an empty banner view that loads as soon as it is made (StartApp takes no id,
// so it always loads) and reports it on the main looper.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Banner extends View {

    private BannerListener listener;

    public Banner(Context context) {
        super(context);
        new Handler(Looper.getMainLooper()).post(() -> listener.onReceiveAd(this));
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // an empty ad keeps a banner's height (50dp) instead of taking all the room it is offered
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (int) (50 * getResources().getDisplayMetrics().density));
    }
}
