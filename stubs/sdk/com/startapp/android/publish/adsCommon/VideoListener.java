// Stand-in for StartApp's VideoListener: hears when a rewarded video has been watched to the end.
package com.startapp.android.publish.adsCommon;

public interface VideoListener {

    void onVideoCompleted();
}
