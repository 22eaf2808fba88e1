/*
 * Base activity that fills a banner slot, a native-ad slot and full-screen interstitials from
 * three ad networks (Facebook, Google and StartApp), and reports each outcome to Firebase
 * analytics. The stored integer preference add_data, together with which placement ids are stored
 * non-empty, picks the order in which networks are tried. Each loader creates an ad object,
 * attaches a listener and requests an ad; on failure the listener tears the ad down and calls the
 * next loader, and the banner and interstitial chains end with StartApp. Banner loaders share
 * adLayout, retryAttempted and bannerLoaded with the rotation runnable, and native loaders share
 * adPlaceholder and nativeAdLoaded. Interstitials come either on demand through processAd and
 * processAdFlow, or from two static preloaded ads used by startActivityWithAd and
 * checkBackPressInterstitialAd, with counters kept in AppUtils deciding when one is due.
 */
package com.valratro.fivexdesigns;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.fivex.name.on.photo.R;
import com.valratro.gaudesigns.analytics.FirebaseAnalyticsHelper;
import com.valratro.gaudesigns.common.AppHelper;
import com.valratro.gaudesigns.common.AppUtils;
import com.valratro.gaudesigns.common.ErrorLogger;
import com.valratro.gaudesigns.dialog.DialogHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.Date;

/**
 * Local Base Application Activity
 */

public class BaseAdActivity extends Activity {

    private String logTag = "LocalBaseActivity";

    /**
     * Banner container with id adLayout, looked up lazily by the Facebook and Google banner
     * loaders and looked up again on every StartApp banner load; every banner loader clears it
     * before adding its own view, so at most one banner is ever attached.
     */
    private LinearLayout adLayout;
    /**
     * Live Facebook banner, or null after it has failed or the activity is destroyed; the error
     * listener and onDestroy both destroy it before nulling it.
     */
    private AdView facebookBannerView;
    /**
     * On-demand Facebook interstitial; it is reused and shown immediately when it is still loaded,
     * and it is destroyed and nulled on error, click or dismissal so the next request builds a
     * fresh one.
     */
    private InterstitialAd facebookInterstitialAd;
    /**
     * Holds a manager that requests one Facebook native ad; its listener builds the scroll view
     * that is shown in adPlaceholder.
     */
    private NativeAdsManager facebookNativeAdsManager;
    /**
     * Native-ad container with id fl_adplaceholder, looked up only the first time either native
     * loader runs and then shared by both of them.
     */
    private FrameLayout adPlaceholder;
    /**
     * Live Google banner; onResume and onPause forward to it while it is non-null, and the failure
     * listener destroys and nulls it.
     */
    private com.google.android.gms.ads.AdView googleBannerView;
    /**
     * On-demand Google interstitial; like the Facebook one, it is shown straight away when a
     * previous load is still ready instead of being requested again.
     */
    private com.google.android.gms.ads.InterstitialAd googleInterstitialAd;
    /**
     * Google native express view; it is paused, resumed and destroyed only while nativeAdLoaded is
     * true.
     */
    private NativeExpressAdView googleNativeAdView;


    /**
     * StartApp full-screen ad object created with the activity itself; it receives the lifecycle
     * callbacks and is used by the fallback path through loadAd, showAd and onBackPressed.
     */
    private StartAppAd startAppAd;

    /**
     * Lazily built wait dialog shown while an on-demand interstitial loads; it is set back to null
     * after each dismissal, so the next show builds a new one.
     */
    private ProgressDialog progressDialog;

    /**
     * Shows the permission explanation dialog once the first storage permission request has
     * already been used.
     */
    public DialogHelper permissionHelper = new DialogHelper();

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity; it
     * runs rotateRunnable, and onDestroy removes any pending posts of that runnable.
     */
    public Handler handler = new Handler();

    /**
     * The StartApp ad is created in the constructor rather than in onCreate, so startAppAd is
     * already non-null when any lifecycle override or fallback runs.
     */
    public BaseAdActivity() {
        startAppAd = new StartAppAd(this);
    }

    /**
     * Returns this activity; every preference, analytics and ad call in the class obtains its
     * context through this method.
     */
    public Activity getActivityContext() {
        return this;
    }

    //region Banner Ad

    public void loadBannerAd() {
        // Picks the banner network from add_data. 1 tries Google, then Facebook, then StartApp. 2
        // tries Facebook, then Google, then StartApp. 3 tries only Facebook, then StartApp. 4
        // tries only Google, then StartApp. Any other value goes straight to StartApp. A network
        // counts as available only if its stored id is non-empty. For example, add_data 2 with an
        // empty Facebook id and a Google id set loads the Google smart banner.
        try {

            // Copies rotate_data into rotateEnabled before any banner loads, so that
            // rotateRunnable sees the current setting even if startBannerRotation is never called.
            setRotateEnabled(AppUtils.getBooleanPreference(getActivityContext(), "rotate_data", false));

            ErrorLogger.logDebug(logTag, "isRotateDataStop:" + AppUtils.getBooleanPreference(getActivityContext(), "rotate_data", false));

            ErrorLogger.logDebug(logTag, "ADD_DATA:" + AppUtils.getIntPreference(getActivityContext(), "add_data", 1));

            // The first load of the chosen network passes false: Google then asks for the adaptive
            // SMART_BANNER size, and Facebook ignores the flag.
            if (AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 1) {
                if (AppUtils.getStringPreference(getActivityContext(), "google_banner_id", "GOOGLE_BANNER_AD_UNIT_ID").length() != 0) {
                    loadGoogleBanner(false);
                } else if (AppUtils.getStringPreference(getActivityContext(), "facebook_banner_id", "FACEBOOK_BANNER_PLACEMENT_ID").length() != 0) {
                    loadFacebookBanner(false);
                } else {
                    loadStartAppBanner();
                }
            } else if (AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 2) {
                if (AppUtils.getStringPreference(getActivityContext(), "facebook_banner_id", "FACEBOOK_BANNER_PLACEMENT_ID").length() != 0) {
                    loadFacebookBanner(false);
                } else if (AppUtils.getStringPreference(getActivityContext(), "google_banner_id", "GOOGLE_BANNER_AD_UNIT_ID").length() != 0) {
                    loadGoogleBanner(false);
                } else {
                    loadStartAppBanner();
                }

            } else if (AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 3) {
                // Under add_data 3, Google is never tried here; it can only appear later as the
                // fallback after a Facebook failure.
                if (AppUtils.getStringPreference(getActivityContext(), "facebook_banner_id", "FACEBOOK_BANNER_PLACEMENT_ID").length() != 0) {
                    loadFacebookBanner(false);
                } else {
                    loadStartAppBanner();
                }
            } else if (AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 4) {
                if (AppUtils.getStringPreference(getActivityContext(), "google_banner_id", "GOOGLE_BANNER_AD_UNIT_ID").length() != 0) {
                    loadGoogleBanner(false);
                } else {
                    loadStartAppBanner();
                }
            } else {
                // A missing add_data reads as 1, so this branch is reached only when a value other
                // than 1 to 4 has been stored.
                loadStartAppBanner();
            }
        } catch (Exception e) {
            // Any exception during selection is only logged, so the banner slot stays as it was
            // and no further network is tried.
            ErrorLogger.logException(e);
        }

    }

    // region Facebook Banner

    private void loadFacebookBanner(boolean retry) {
        // Cleared before loading so that startBannerRotation ignores the slot until the new ad's
        // onAdLoaded sets it again.
        bannerLoaded = false;

        // The lookup and the software-layer switch run only the first time; once adLayout is set,
        // later Facebook loads reuse it.
        if (adLayout == null) {
            adLayout = (LinearLayout) findViewById(R.id.adLayout);

            try {
                // Software rendering is forced only on exactly API level 21 or on a device whose
                // model name contains "nexus"; on any other device the default layer type is kept.
                boolean isLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean modelNex = Build.MODEL.toLowerCase().contains("nexus");

                if (isLollipop || modelNex) {
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }

        // The is_tablet resource picks the 90 dp high Facebook banner on tablets and the 50 dp one
        // elsewhere.
        boolean is_tablet = getResources().getBoolean(R.bool.is_tablet);
        if (retry)
            facebookBannerView = new AdView(getActivityContext(), AppUtils.getStringPreference(getActivityContext(), "facebook_banner_id", "FACEBOOK_BANNER_PLACEMENT_ID"), is_tablet ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
        else
            facebookBannerView = new AdView(getActivityContext(), AppUtils.getStringPreference(getActivityContext(), "facebook_banner_id", "FACEBOOK_BANNER_PLACEMENT_ID"), is_tablet ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);

        // The listener is attached before loadAd, so even an immediate error reaches
        // facebookBannerListener and its fallback chain.
        facebookBannerView.setAdListener(facebookBannerListener);
        facebookBannerView.loadAd();
        // The view is added and the slot made visible straight away, before any ad has arrived;
        // the error listener hides the slot again if the load fails.
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.addView(facebookBannerView);
            if (adLayout.getVisibility() == View.GONE)
                adLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared Facebook banner listener. A success sets bannerLoaded and logs analytics. A failure
     * destroys the view, hides the slot and moves on: first a single retry on Facebook, then
     * Google when add_data is 2 or 3 and a Google id exists, otherwise StartApp.
     */
    private AdListener facebookBannerListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            try {
                ErrorLogger.logDebug(logTag, "adFacebookListener:onError" + adError.getErrorMessage());
                bannerLoaded = false;
                FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Facebook", "Banner Failed To ReceiveAd");

                // The failed view is destroyed and nulled before any retry, so onDestroy never
                // touches a banner that is no longer attached.
                if (facebookBannerView != null) {
                    facebookBannerView.destroy();
                    facebookBannerView = null;
                }
                if (adLayout != null) {
                    adLayout.removeAllViews();
                    if (adLayout.getVisibility() == View.VISIBLE) {
                        adLayout.setVisibility(View.GONE);
                    }
                }
                // retryAttempted is shared with the Google banner listener and is never cleared in
                // this class. Only the first banner failure of the activity, on either network,
                // earns a same-network retry; every later failure goes straight to the
                // cross-network step.
                if (!retryAttempted) {
                    FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Facebook", "Banner Add Retry");
                    retryAttempted = true;
                    loadFacebookBanner(true);
                } else {
                    // Example with add_data 3 and a Google id set: Facebook fails, the Facebook
                    // retry fails, and the Google banner loads at the fixed BANNER size. If that
                    // also fails, the Google listener sees retryAttempted true and add_data 3, so
                    // it falls to StartApp.
                    if (AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 2 || AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 3) {
                        if (AppUtils.getStringPreference(getActivityContext(), "google_banner_id", "GOOGLE_BANNER_AD_UNIT_ID").length() != 0) {
                            // Sets the flag again so that a Google failure after this fallback
                            // goes to the next network rather than retrying Google.
                            retryAttempted = true;
                            loadGoogleBanner(true);
                        } else {
                            loadStartAppBanner();
                        }
                    } else {
                        loadStartAppBanner();
                    }
                }

            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            try {
                ErrorLogger.logDebug(logTag, "adFacebookListener:onAdLoaded");
                // bannerLoaded is the only switch that startBannerRotation checks before it allows
                // rotation.
                bannerLoaded = true;
                FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Facebook", "Banner Add Displayed");

            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            try {
                ErrorLogger.logDebug(logTag, "adFacebookListener:onAdClicked");
                FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Facebook", "Banner Add Clicked");

            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            ErrorLogger.logDebug(logTag, "adFacebookListener:onLoggingImpression");
        }
    };

    // endregion

    private boolean retryAttempted = false;

    // region Google Banner

    private void loadGoogleBanner(boolean fixedSize) {
        // The fixedSize flag doubles as the retry marker: it is true on the Google retry and on
        // the fallback from Facebook.
        bannerLoaded = false;

        if (adLayout == null) {
            adLayout = (LinearLayout) findViewById(R.id.adLayout);
            try {
                boolean isLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean modelNex = Build.MODEL.toLowerCase().contains("nexus");

                if (isLollipop || modelNex) {
                    adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
        // A new Google view is created on every call; the previous one, if any, was already
        // destroyed by the failure listener before it triggered this load.
        googleBannerView = new com.google.android.gms.ads.AdView(getActivityContext());
        googleBannerView.setAdUnitId(AppUtils.getStringPreference(getActivityContext(), "google_banner_id", "GOOGLE_BANNER_AD_UNIT_ID"));

        // Retries and fallbacks use the fixed BANNER size; a first attempt uses SMART_BANNER,
        // which adapts its width to the screen.
        if (fixedSize)
            googleBannerView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        else
            googleBannerView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
        googleBannerView.setAdListener(googleBannerListener);
        // The request registers the two device ids from AppHelper as test devices, so those
        // devices receive test ads.
        googleBannerView.loadAd(new AdRequest.Builder().addTestDevice(AppHelper.testDeviceId).addTestDevice(AppHelper.secondTestDeviceId).build());

        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.addView(googleBannerView);
            if (adLayout.getVisibility() == View.GONE)
                adLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared Google banner listener, the mirror of the Facebook one. Only onAdLoaded, onAdOpened
     * and onAdFailedToLoad change state or send analytics; the other callbacks only write debug
     * logs.
     */
    private com.google.android.gms.ads.AdListener googleBannerListener = new com.google.android.gms.ads.AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                ErrorLogger.logDebug(logTag, "adGoogleListener:onAdLoaded");
                bannerLoaded = true;
                FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Admob", "Banner Add Displayed");
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }

        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            try {
                ErrorLogger.logDebug(logTag, "adGoogleListener:onAdOpened");
                // Opening the banner is what gets reported as a click; onAdClicked below only
                // logs.
                FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Admob", "Banner Add Clicked");
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            ErrorLogger.logDebug(logTag, "adGoogleListener:onAdLeftApplication");
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            ErrorLogger.logDebug(logTag, "adGoogleListener:onAdClosed");

        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            ErrorLogger.logDebug(logTag, "adGoogleListener:onAdImpression");
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            ErrorLogger.logDebug(logTag, "adGoogleListener:onAdClicked");

        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            try {
                ErrorLogger.logDebug(logTag, "adGoogleListener:onAdFailedToLoad" + errorCode);
                FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Admob", "Banner Failed To ReceiveAd");
                bannerLoaded = false;
                if (googleBannerView != null) {
                    googleBannerView.destroy();
                    googleBannerView = null;
                }
                if (adLayout != null) {
                    adLayout.removeAllViews();
                    if (adLayout.getVisibility() == View.VISIBLE) {
                        adLayout.setVisibility(View.GONE);
                    }
                }
                // Example with add_data 1 and both ids set: the smart banner fails, Google retries
                // at the fixed size, that fails, and the Facebook banner loads with retry true. A
                // Facebook failure then finds retryAttempted already set and add_data 1, and so
                // goes to StartApp.
                if (!retryAttempted) {
                    FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Admob", "Banner Add Retry");
                    retryAttempted = true;
                    loadGoogleBanner(true);
                } else {
                    // Facebook is the fallback only under add_data 1 or 4. With 2 or 3, Google ran
                    // either first after a Facebook failure or as its fallback, so the chain ends
                    // here with StartApp.
                    if (AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 1 || AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 4) {
                        if (AppUtils.getStringPreference(getActivityContext(), "facebook_banner_id", "FACEBOOK_BANNER_PLACEMENT_ID").length() != 0) {
                            retryAttempted = true;
                            loadFacebookBanner(true);
                        } else {
                            loadStartAppBanner();
                        }
                    } else {
                        loadStartAppBanner();

                    }
                }


            } catch (Exception e) {
                ErrorLogger.logException(e);

            }
        }
    };

    // endregion

    // region StartApp Banner

    private void loadStartAppBanner() {
        // The StartApp banner is the end of every banner chain; its failure only hides the slot
        // and triggers no further load.
        bannerLoaded = false;
        // Unlike the other two loaders, this one looks up the container on every call, even when
        // adLayout is already set.
        adLayout = (LinearLayout) findViewById(R.id.adLayout);

        try {
            // Here the test is greater-or-equal, so every API level from 21 up, as well as any
            // device whose model contains "nexus", gets a software layer on the container.
            boolean isLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
            boolean modelNex = Build.MODEL.toLowerCase().contains("nexus");

            if (isLollipopOrLater || modelNex) {
                adLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        // The banner is built, given its listener and attached before any ad arrives; its listener
        // is the only place that reports the outcome.
        Banner banner = new Banner(getActivityContext());
        banner.setBannerListener(new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                try {
                    ErrorLogger.logDebug(logTag, "loadStartAppBanner:onReceiveAd");
                    bannerLoaded = true;
                    FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Start App", "Banner Add Displayed");
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                try {
                    ErrorLogger.logDebug(logTag, "loadStartAppBanner:onFailedToReceiveAd");
                    FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Start App", "Banner Failed To ReceiveAd");

                    // Clearing bannerLoaded here keeps startBannerRotation from toggling an empty,
                    // hidden slot.
                    bannerLoaded = false;

                    if (adLayout != null) {
                        adLayout.removeAllViews();
                        if (adLayout.getVisibility() == View.VISIBLE) {
                            adLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }

            @Override
            public void onClick(View view) {
                try {
                    ErrorLogger.logDebug(logTag, "loadStartAppBanner:onClick");
                    FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Start App", "Banner Add Clicked");
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        });

        // The null check guards against a layout that has no adLayout view, in which case the
        // banner is created but never shown.
        if (adLayout != null) {
            adLayout.removeAllViews();
            adLayout.addView(banner);
            if (adLayout.getVisibility() == View.GONE)
                adLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Static, so the preloaded Google interstitial is shared by every instance of this activity
     * class and its subclasses, and it survives the activity being recreated; startActivityWithAd
     * and checkBackPressInterstitialAd show it when it is loaded.
     */
    private static com.google.android.gms.ads.InterstitialAd interstitialGooglePreLoadAd;

    /**
     * Static Facebook counterpart of interstitialGooglePreLoadAd, filled by loadFacebookPreLoadAd
     * and set to null again after a click, a dismissal or an error.
     */
    private static InterstitialAd interstitialFacebookPreLoadAd;

    // endregion

    //endregion

    //region NativeAd

    public void loadNativeAd() {
        // Native ads follow add_data in pairs: 2 and 3 try Facebook first, 1 and 4 try Google
        // first, and each one falls back to the other network on failure. Any other add_data
        // value, or an empty id for the first network, loads nothing.
        ErrorLogger.logDebug(logTag, "ADD_DATA:" + AppUtils.getIntPreference(getActivityContext(), "add_data", 1));
        if (AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 2 || AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 3) {
            if (AppUtils.getStringPreference(getActivityContext(), "facebook_native_id", "FACEBOOK_NATIVE_PLACEMENT_ID").length() != 0) {
                loadFacebookNativeAd();
            }
        } else if (AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 1 || AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 4) {
            if (AppUtils.getStringPreference(getActivityContext(), "google_native_id", "GOOGLE_NATIVE_AD_UNIT_ID").length() != 0) {
                loadGoogleNativeAd();
            }
        }
    }

    /**
     * The Facebook scroll view currently inside adPlaceholder; it is kept so that a later load can
     * remove it before adding its replacement.
     */
    private NativeAdScrollView nativeAdScrollView;
    /**
     * True only between a native onAdLoaded and the next load or failure; the lifecycle overrides
     * use it to decide whether the Google native view is paused, resumed or destroyed.
     */
    private boolean nativeAdLoaded = false;

    /**
     * Facebook Native
     */

    private void loadFacebookNativeAd() {

        ErrorLogger.logDebug(logTag, "LoadFacebookNativeAd : ");

        // Reset before the request so that a Google native view from an earlier load is no longer
        // paused or resumed while this Facebook load is pending.
        nativeAdLoaded = false;

        // adPlaceholder is shared with loadGoogleNativeAd, so whichever native loader runs first
        // performs the lookup and the layer setup for both.
        if (adPlaceholder == null) {
            adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);

            try {
                boolean isLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean modelNex = Build.MODEL.toLowerCase().contains("nexus");

                if (isLollipop || modelNex) {
                    adPlaceholder.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }

        // The last argument asks the manager for a single ad, so the scroll view built from it
        // holds one card.
        facebookNativeAdsManager = new NativeAdsManager(this, AppUtils.getStringPreference(getActivityContext(), "facebook_native_id", "FACEBOOK_NATIVE_PLACEMENT_ID"), 1);
        facebookNativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {

                ErrorLogger.logDebug(logTag, "LoadFacebookNativeAd : onAdsLoaded");
                try {

                    FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Facebook", "Native Install Add Displayed");

                    nativeAdLoaded = true;

                    // Only the previous Facebook scroll view is removed here; a Google native view
                    // added earlier is left in place, whereas the Google loader clears the whole
                    // placeholder.
                    if (nativeAdScrollView != null) {
                        adPlaceholder.removeView(nativeAdScrollView);
                    }

                    // Each card uses the HEIGHT_100 native template, and the placeholder is made
                    // visible only once an ad is actually present.
                    nativeAdScrollView = new NativeAdScrollView(getActivityContext(), facebookNativeAdsManager, NativeAdView.Type.HEIGHT_100);
                    adPlaceholder.addView(nativeAdScrollView);
                    adPlaceholder.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }


            }

            @Override
            public void onAdError(AdError adError) {

                try {
                    ErrorLogger.logDebug(logTag, "LoadFacebookNativeAd : onAdError" + adError.getErrorMessage());

                    FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Facebook", "Native Failed To ReceiveAd");

                    nativeAdLoaded = false;

                    // The placeholder is emptied and hidden before the fallback, so a failed
                    // Facebook load never leaves a blank gap in the layout.
                    adPlaceholder.removeAllViews();

                    adPlaceholder.setVisibility(View.GONE);


                    // With add_data 3, which never loads Google banners or interstitials from the
                    // main selectors, a Facebook native failure still falls back to the Google
                    // native ad when a Google native id is stored.
                    if (AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 2 || AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 3) {
                        if (AppUtils.getStringPreference(getActivityContext(), "google_native_id", "GOOGLE_NATIVE_AD_UNIT_ID").length() != 0) {
                            loadGoogleNativeAd();
                        }

                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        });
        // loadAds is called twice, first with the ALL media cache flag and then with no argument;
        // both calls go to the same manager and the same listener.
        facebookNativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
        facebookNativeAdsManager.loadAds();
    }

    /**
     * Google Native
     */

    private void loadGoogleNativeAd() {
        ErrorLogger.logDebug(logTag, "LoadGoogleNativeAd : ");

        // Cleared at the start so that onPause and onResume skip the new view until its own
        // onAdLoaded arrives.
        nativeAdLoaded = false;

        if (adPlaceholder == null) {
            adPlaceholder = (FrameLayout) findViewById(R.id.fl_adplaceholder);

            try {
                boolean isLollipop = Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP;
                boolean modelNex = Build.MODEL.toLowerCase().contains("nexus");

                if (isLollipop || modelNex) {
                    adPlaceholder.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }

        // A fresh native express view is built on every call, and it is added to the placeholder
        // only on success.
        googleNativeAdView = new NativeExpressAdView(this);
        googleNativeAdView.setAdUnitId(AppUtils.getStringPreference(getActivityContext(), "google_native_id", "GOOGLE_NATIVE_AD_UNIT_ID"));
        // MATCH_PARENT is -1, which the ads AdSize constructor takes as full width; the height is
        // 80 dp.
        googleNativeAdView.setAdSize(new com.google.android.gms.ads.AdSize(ViewGroup.LayoutParams.MATCH_PARENT, 80));
        // As with the banner, the two AppHelper device ids are registered as test devices for this
        // request.
        googleNativeAdView.loadAd(new AdRequest.Builder().addTestDevice(AppHelper.testDeviceId).addTestDevice(AppHelper.secondTestDeviceId).build());
        googleNativeAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                ErrorLogger.logDebug(logTag, "LoadGoogleNativeAd : onAdLoaded");

                try {

                    FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Admob", "Native Install Add Displayed");

                    nativeAdLoaded = true;

                    // removeAllViews drops whatever native view was shown before, including a
                    // Facebook scroll view, before this ad is added.
                    adPlaceholder.removeAllViews();
                    adPlaceholder.addView(googleNativeAdView);
                    adPlaceholder.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                ErrorLogger.logDebug(logTag, "LoadGoogleNativeAd : onAdOpened");
                try {
                    // Opening the native ad is what gets reported as a click; onAdClicked below
                    // only logs.
                    FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Admob", "Native Add Clicked");
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                ErrorLogger.logDebug(logTag, "LoadGoogleNativeAd : onAdClosed");
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();

                ErrorLogger.logDebug(logTag, "LoadGoogleNativeAd : onAdLeftApplication");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                ErrorLogger.logDebug(logTag, "LoadGoogleNativeAd : onAdImpression");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                ErrorLogger.logDebug(logTag, "LoadGoogleNativeAd : onAdClicked");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                ErrorLogger.logDebug(logTag, "LoadGoogleNativeAd : onAdFailedToLoad" + errorCode);

                try {
                    FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Admob", "Native Failed To ReceiveAd");
                    nativeAdLoaded = false;

                    // Hidden before the fallback in the same way as the Facebook failure path.
                    adPlaceholder.removeAllViews();
                    adPlaceholder.setVisibility(View.GONE);


                    // The two native failure paths can call each other. When both native ids are
                    // set, a Facebook failure under add_data 2 leads to Google, and that Google
                    // failure does not go back to Facebook, because the Google listener falls back
                    // only under add_data 1 or 4, so no loop forms.
                    if (AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 1 || AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 4) {
                        if (AppUtils.getStringPreference(getActivityContext(), "facebook_native_id", "FACEBOOK_NATIVE_PLACEMENT_ID").length() != 0) {
                            loadFacebookNativeAd();
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        });
    }

    //endregion

    /**
     * Activity Lifecycle
     */

    @Override
    protected void onResume() {
        // super.onResume runs first, and then the Google views are resumed; the native one is
        // resumed only after it has loaded.
        super.onResume();
        try {
            if (googleBannerView != null)
                googleBannerView.resume();
            if (googleNativeAdView != null && nativeAdLoaded)
                googleNativeAdView.resume();

        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        try {
            // The StartApp call sits in its own try block so that an exception from the Google
            // views cannot keep it from running.
            if (startAppAd != null)
                startAppAd.onResume();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    protected void onPause() {
        // The Google views are paused before super.onPause, the reverse of the order used in
        // onResume.
        try {
            if (googleBannerView != null)
                googleBannerView.pause();

            if (googleNativeAdView != null && nativeAdLoaded)
                googleNativeAdView.pause();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        super.onPause();

        // The StartApp pause runs after super.onPause, in its own try block.
        try {
            if (startAppAd != null) {
                startAppAd.onPause();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The activity state is saved first and then StartApp adds its own entries to the same
        // bundle; restoring below uses the reverse order.
        super.onSaveInstanceState(outState);
        try {
            if (startAppAd != null) {
                startAppAd.onSaveInstanceState(outState);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // StartApp reads its entries before super.onRestoreInstanceState restores the views.
        try {
            if (startAppAd != null) {
                startAppAd.onRestoreInstanceState(savedInstanceState);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        try {

            // Removing pending posts first stops a delayed rotation step from toggling adLayout
            // after the views have been torn down.
            handler.removeCallbacks(rotateRunnable);

            // Emptying the container before destroying the banners detaches them from the view
            // tree first.
            if (adLayout != null) {
                adLayout.removeAllViews();
            }
            if (facebookBannerView != null) {
                facebookBannerView.destroy();
                facebookBannerView = null;
            }

            if (googleBannerView != null) {
                googleBannerView.destroy();
                googleBannerView = null;
            }
            // The native view is destroyed only while nativeAdLoaded is true; a view whose load
            // was still pending or had failed is left as it is.
            if (googleNativeAdView != null && nativeAdLoaded)
                googleNativeAdView.destroy();
            // Closes a wait dialog that is still showing so that it does not outlive the activity.
            toggleProgressDialog(false, false);


        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        super.onDestroy();
        try {
            // Explicitly requests garbage collection after the activity has been destroyed.
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

    }

    /**
     * Ad Rotation
     */


    private boolean rotateEnabled = false;
    /**
     * Tracks which half of a rotation cycle is in effect: false means the next run of
     * rotateRunnable hides the banner, true means it shows it again.
     */
    private boolean bannerHidden = true;
    /**
     * Set only by the banner listeners' load callbacks and cleared by every new load and every
     * failure; it gates startBannerRotation.
     */
    private boolean bannerLoaded = false;

    private void setRotateEnabled(boolean enabled) {
        this.rotateEnabled = enabled;
    }

    /**
     * Each call counts one rotation opportunity in AppUtils, but only while a banner has loaded;
     * AppUtils.canShowRotateAd then decides whether this call starts a hide-and-show cycle.
     */
    public void startBannerRotation() {
        try {

            if (adLayout != null && bannerLoaded) {
                // Reads rotate_data again so that a change stored since loadBannerAd takes effect
                // on this cycle.
                setRotateEnabled(AppUtils.getBooleanPreference(getActivityContext(), "rotate_data", false));
                AppUtils.incrementRotateAdCounter(getActivityContext());

                if (AppUtils.canShowRotateAd(getActivityContext())) {
                    ErrorLogger.logDebug(logTag, "canShowRotateAd Now");
                    bannerHidden = false;

                    // Pending runs are cleared before posting, so repeated calls never stack up
                    // several delayed runs of the runnable.
                    handler.removeCallbacks(rotateRunnable);
                    handler.post(rotateRunnable);
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    // When rotate_data is set, hides the banner for three seconds and then shows it again
    protected Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            // With rotation disabled, a run only makes sure the banner is visible and clears
            // bannerHidden; it posts no further run.
            if (!rotateEnabled) {
                bannerHidden = false;
                if (adLayout != null && (adLayout.getVisibility() == View.GONE)) {
                    adLayout.setVisibility(View.VISIBLE);
                }
            } else if (bannerHidden == false) {
                // First half of a cycle: hide the banner and schedule the next run 3000 ms later,
                // which then goes to the final branch.
                bannerHidden = true;
                if (adLayout != null && (adLayout.getVisibility() == View.VISIBLE)) {
                    adLayout.setVisibility(View.GONE);
                }
                handler.postDelayed(rotateRunnable, 3000);
            } else {
                // Second half: show the banner again. No new post is made here, so each cycle ends
                // until startBannerRotation starts another.
                bannerHidden = false;
                if (adLayout != null && (adLayout.getVisibility() == View.GONE)) {
                    adLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };


    /**
     * Interstitial Logic
     **/

    public void processAd() {
        // Counts one interstitial opportunity in AppUtils whether or not the network is up; the ad
        // is requested only when a connection exists and AppUtils.canShowAd says one is due.
        ErrorLogger.logDebug(logTag, "processAd");
        AppUtils.incrementProgressAdCounter(getActivityContext());

        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            if (AppUtils.canShowAd(getActivityContext())) {
                ErrorLogger.logDebug(logTag, "canShowAd");
                // Passes false, so the wait dialog follows show_progress and a shown ad does not
                // reset the direct-ad counter.
                loadInterstitialAd(false);
            }
        }
    }

    public void processAdFlow() {
        // Does nothing without a network. With direct_add off, direct_position 0 sends the call to
        // processAd and any other value sends it to processDirectAd. With direct_add on, only
        // direct_position 0 does anything here, because the other positions are served through
        // startActivityWithAd.
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            if (!AppUtils.getBooleanPreference(getActivityContext(), "direct_add", false)) {
                if (AppUtils.getIntPreference(getActivityContext(), "direct_position", 3) == 0) {
                    processAd();
                } else {
                    processDirectAd();
                }
            } else {
                if (AppUtils.getIntPreference(getActivityContext(), "direct_position", 3) == 0) {
                    processAd();
                }
            }
        }
    }

    private void processDirectAd() {
        ErrorLogger.logDebug(logTag, "processDirectAd");
        // The direct counter is advanced before the network check, just as processAd does with its
        // own counter.
        AppUtils.incrementDirectAdCounter(getActivityContext());

        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            if (AppUtils.canShowDirectAd(getActivityContext())) {
                ErrorLogger.logDebug(logTag, "canShowDirectAd");
                // Passing true makes a shown ad reset the counter through AppUtils.resetAdCounter,
                // and makes the wait dialog follow direct_add_progress.
                loadInterstitialAd(true);
            }
        }
    }


    private void loadInterstitialAd(boolean isDirect) {
        try {

            ErrorLogger.logDebug(logTag, "loadInterstitialAd");
            ErrorLogger.logDebug(logTag, "loadInterstitialAd:ADD_DATA:" + AppUtils.getIntPreference(getActivityContext(), "add_data", 1));
            ErrorLogger.logDebug(logTag, "loadInterstitialAd:PREVIOUS_LOAD_ADD_DATA:" + AppUtils.getBooleanPreference(getActivityContext(), "previous_load_add_data", true));

            // Same network order as the banner selector. The difference is that under add_data 1
            // or 2, when both interstitial ids are set, the previous_load_add_data flag alternates
            // the networks: true picks Facebook, false picks Google. Showing a Facebook ad stores
            // false and showing a Google ad stores true.
            if (AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 1) {
                if (AppUtils.getStringPreference(getActivityContext(), "google_interstitial_id", "GOOGLE_INTERSTITIAL_AD_UNIT_ID").length() != 0 && AppUtils.getStringPreference(getActivityContext(), "facebook_interstitial_id", "FACEBOOK_INTERSTITIAL_PLACEMENT_ID").length() != 0) {
                    // Example: on first use the flag reads true, so Facebook is requested; once it
                    // shows, the flag becomes false, and the next call under add_data 1 or 2 picks
                    // Google.
                    if (AppUtils.getBooleanPreference(getActivityContext(), "previous_load_add_data", true)) {
                        loadFacebookInterstitialAd(isDirect);
                    } else {
                        loadGoogleInterstitialAd(isDirect);
                    }
                } else if (AppUtils.getStringPreference(getActivityContext(), "google_interstitial_id", "GOOGLE_INTERSTITIAL_AD_UNIT_ID").length() != 0) {
                    loadGoogleInterstitialAd(isDirect);
                } else if (AppUtils.getStringPreference(getActivityContext(), "facebook_interstitial_id", "FACEBOOK_INTERSTITIAL_PLACEMENT_ID").length() != 0) {
                    loadFacebookInterstitialAd(isDirect);
                } else {
                    handleFallbackAd();
                }
            } else if (AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 2) {
                if (AppUtils.getStringPreference(getActivityContext(), "google_interstitial_id", "GOOGLE_INTERSTITIAL_AD_UNIT_ID").length() != 0 && AppUtils.getStringPreference(getActivityContext(), "facebook_interstitial_id", "FACEBOOK_INTERSTITIAL_PLACEMENT_ID").length() != 0) {
                    if (AppUtils.getBooleanPreference(getActivityContext(), "previous_load_add_data", true)) {
                        loadFacebookInterstitialAd(isDirect);
                    } else {
                        loadGoogleInterstitialAd(isDirect);
                    }
                } else if (AppUtils.getStringPreference(getActivityContext(), "facebook_interstitial_id", "FACEBOOK_INTERSTITIAL_PLACEMENT_ID").length() != 0) {
                    loadFacebookInterstitialAd(isDirect);
                } else if (AppUtils.getStringPreference(getActivityContext(), "google_interstitial_id", "GOOGLE_INTERSTITIAL_AD_UNIT_ID").length() != 0) {
                    loadGoogleInterstitialAd(isDirect);
                } else {
                    handleFallbackAd();
                }
            } else if (AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 3) {
                // add_data 3 uses Facebook alone, and add_data 4 below uses Google alone; either
                // one falls back to StartApp through handleFallbackAd when its id is empty.
                if (AppUtils.getStringPreference(getActivityContext(), "facebook_interstitial_id", "FACEBOOK_INTERSTITIAL_PLACEMENT_ID").length() != 0) {
                    loadFacebookInterstitialAd(isDirect);
                } else {
                    handleFallbackAd();
                }
            } else if (AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 4) {
                if (AppUtils.getStringPreference(getActivityContext(), "google_interstitial_id", "GOOGLE_INTERSTITIAL_AD_UNIT_ID").length() != 0) {
                    loadGoogleInterstitialAd(isDirect);
                } else {
                    handleFallbackAd();
                }
            } else {
                // add_data values outside 1 to 4 go straight to the StartApp fallback, which then
                // takes its own date-based branch.
                handleFallbackAd();
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }


    /**
     * With show true, builds the dialog once and shows it only if the matching preference allows
     * it: direct_add_progress for direct ads and show_progress otherwise. With show false, it
     * dismisses the dialog and drops it, but only when it is currently showing.
     */
    private void toggleProgressDialog(boolean show, boolean isDirect) {

        if (show) {
            try {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(AppUtils.getDialogThemeContext(getActivityContext()));
                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.setTitle("");
                    progressDialog.setIndeterminate(true);
                    // Whether the user can cancel the wait comes from set_cancelable, which
                    // defaults to true.
                    progressDialog.setCancelable(AppUtils.getBooleanPreference(getActivityContext(), "set_cancelable", true));
                }
                if (isDirect) {
                    if (AppUtils.getBooleanPreference(getActivityContext(), "direct_add_progress", true))
                        progressDialog.show();
                } else {
                    if (AppUtils.getBooleanPreference(getActivityContext(), "show_progress", true))
                        progressDialog.show();
                }
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        } else {
            try {
                // A dialog that exists but is not showing keeps its reference, so it is reused by
                // the next show call without being rebuilt.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                try {
                    ErrorLogger.logException(e);
                } catch (Exception e1) {
                    ErrorLogger.logException(e1);
                }
            }
        }
    }

    /**
     * Either shows a Facebook interstitial that is already loaded or starts a new load with the
     * wait dialog up. The listener shows the ad as soon as it arrives, and on failure moves to
     * Google or to the StartApp fallback.
     */
    private void loadFacebookInterstitialAd(boolean isDirect) {

        if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()) {
            try {
                ErrorLogger.logDebug(logTag, "loadFacebookInterstitialAd:interstitialAd already loaded");
                FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Facebook", "Interstitial Add Displayed");
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            // Storing false makes the next alternating choice in loadInterstitialAd pick Google.
            AppUtils.saveBooleanPreference(getActivityContext(), "previous_load_add_data", false);

            // Only direct ads reset the AppUtils counter; on-demand ads leave it to
            // AppUtils.canShowAd.
            if (isDirect) {
                AppUtils.resetAdCounter(getActivityContext());
            }
            facebookInterstitialAd.show();
        } else {
            ErrorLogger.logDebug(logTag, "loadFacebookInterstitialAd:interstitialAd new loaded");
            // The dialog is shown before the ad object is created, and every listener path that
            // ends the wait dismisses it.
            toggleProgressDialog(true, isDirect);
            facebookInterstitialAd = new InterstitialAd(BaseAdActivity.this, AppUtils.getStringPreference(getActivityContext(), "facebook_interstitial_id", "FACEBOOK_INTERSTITIAL_PLACEMENT_ID"));
            facebookInterstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    try {
                        ErrorLogger.logDebug(logTag, "loadFacebookInterstitialAd:onError" + adError.getErrorMessage());

                        // Dismissed first, so the wait dialog never stays up while the next
                        // network loads.
                        toggleProgressDialog(false, isDirect);
                        if (facebookInterstitialAd != null) {
                            facebookInterstitialAd.destroy();
                            facebookInterstitialAd = null;
                        }
                        FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Facebook", "Interstitial Failed To ReceiveAd");
                        ErrorLogger.logDebug(logTag, "loadFacebookInterstitialAd:ADD_DATA:" + AppUtils.getIntPreference(getActivityContext(), "add_data", 1));
                        ErrorLogger.logDebug(logTag, "loadFacebookInterstitialAd:PREVIOUS_LOAD_ADD_DATA:" + AppUtils.getBooleanPreference(getActivityContext(), "previous_load_add_data", true));

                        // The flag is stored as false on failure as well, so the next alternating
                        // choice moves to Google whether Facebook showed or failed.
                        AppUtils.saveBooleanPreference(getActivityContext(), "previous_load_add_data", false);

                        // Google is the next step only under add_data 1 or 4; under 2 or 3 the
                        // chain goes directly to the StartApp fallback, even when a Google id is
                        // stored.
                        if (AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 1 || AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 4) {
                            if (AppUtils.getStringPreference(getActivityContext(), "google_interstitial_id", "GOOGLE_INTERSTITIAL_AD_UNIT_ID").length() != 0) {
                                loadGoogleInterstitialAd(isDirect);
                            } else {
                                handleFallbackAd();
                            }
                        } else {
                            handleFallbackAd();
                        }

                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {

                    try {
                        ErrorLogger.logDebug(logTag, "loadFacebookInterstitialAd:onAdLoaded");
                        toggleProgressDialog(false, isDirect);
                        // Checks isAdLoaded again before showing, since the field may have been
                        // nulled or replaced by the time the callback runs.
                        if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded()) {
                            try {
                                FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Facebook", "Interstitial Add Displayed");
                            } catch (Exception e) {
                                ErrorLogger.logException(e);
                            }
                            ErrorLogger.logDebug(logTag, "interstitialAd loaded");
                            AppUtils.saveBooleanPreference(getActivityContext(), "previous_load_add_data", false);

                            if (isDirect) {
                                AppUtils.resetAdCounter(getActivityContext());
                            }
                            facebookInterstitialAd.show();
                        }
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                    try {
                        ErrorLogger.logDebug(logTag, "loadFacebookInterstitialAd:onAdClicked");
                        // A click also ends the wait and releases the ad, so the next request
                        // builds a fresh interstitial.
                        toggleProgressDialog(false, isDirect);
                        FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Facebook", "Interstitial Add Clicked");
                        if (facebookInterstitialAd != null) {
                            facebookInterstitialAd.destroy();
                            facebookInterstitialAd = null;
                        }
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    ErrorLogger.logDebug(logTag, "loadFacebookInterstitialAd:onInterstitialDisplayed");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    ErrorLogger.logDebug(logTag, "loadFacebookInterstitialAd:onInterstitialDismissed");
                    // Dismissal dismisses any leftover wait dialog and destroys the ad, so the
                    // branch at the top of the method never shows it a second time.
                    toggleProgressDialog(false, isDirect);
                    if (facebookInterstitialAd != null) {
                        facebookInterstitialAd.destroy();
                        facebookInterstitialAd = null;
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    ErrorLogger.logDebug(logTag, "loadFacebookInterstitialAd:onLoggingImpression");
                }
            });

            // The listener is attached before loadAd, so every outcome of this request reaches it.
            facebookInterstitialAd.loadAd();
        }
    }

    /**
     * Google counterpart of loadFacebookInterstitialAd: it shows a loaded ad or loads a new one
     * behind the wait dialog, and stores previous_load_add_data as true instead of false.
     */
    private void loadGoogleInterstitialAd(boolean isDirect) {
        ErrorLogger.logDebug(logTag, "loadGoogleInterstitialAd");
        if (googleInterstitialAd != null && googleInterstitialAd.isLoaded()) {
            ErrorLogger.logDebug(logTag, "loadGoogleInterstitialAd:Ad Already Loaded");
            try {
                FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Admob", "Interstitial Add Displayed");
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
            // Storing true makes the next alternating choice in loadInterstitialAd pick Facebook.
            AppUtils.saveBooleanPreference(getActivityContext(), "previous_load_add_data", true);
            if (isDirect) {
                AppUtils.resetAdCounter(getActivityContext());
            }
            googleInterstitialAd.show();
        } else {
            ErrorLogger.logDebug(logTag, "loadGoogleInterstitialAd:Start Ad Loading");
            // Each new load replaces the field with a new InterstitialAd; the earlier object,
            // which is no longer loaded, is simply dropped.
            toggleProgressDialog(true, isDirect);
            googleInterstitialAd = new com.google.android.gms.ads.InterstitialAd(BaseAdActivity.this);
            googleInterstitialAd.setAdUnitId(AppUtils.getStringPreference(getActivityContext(), "google_interstitial_id", "GOOGLE_INTERSTITIAL_AD_UNIT_ID"));
            googleInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice(AppHelper.testDeviceId).addTestDevice(AppHelper.secondTestDeviceId).build());
            googleInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    try {
                        ErrorLogger.logDebug(logTag, "loadGoogleInterstitialAd:onAdFailedToLoad >>" + errorCode);
                        toggleProgressDialog(false, isDirect);
                        FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Admob", "Interstitial Failed To ReceiveAd");
                        ErrorLogger.logDebug(logTag, "loadGoogleInterstitialAd:ADD_DATA:" + AppUtils.getIntPreference(getActivityContext(), "add_data", 1));
                        ErrorLogger.logDebug(logTag, "loadGoogleInterstitialAd:PREVIOUS_LOAD_ADD_DATA:" + AppUtils.getBooleanPreference(getActivityContext(), "previous_load_add_data", true));

                        // Stored as true on failure too, so the next alternating choice moves to
                        // Facebook.
                        AppUtils.saveBooleanPreference(getActivityContext(), "previous_load_add_data", true);


                        // Facebook is the next step only under add_data 2 or 3. That means a
                        // Google failure under add_data 1 goes straight to StartApp, while a
                        // Facebook failure under add_data 1 still tries Google.
                        if (AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 2 || AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 3) {
                            if (AppUtils.getStringPreference(getActivityContext(), "facebook_interstitial_id", "FACEBOOK_INTERSTITIAL_PLACEMENT_ID").length() != 0) {
                                loadFacebookInterstitialAd(isDirect);
                            } else {
                                handleFallbackAd();
                            }
                        } else {
                            handleFallbackAd();
                        }
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    try {
                        ErrorLogger.logDebug(logTag, "loadGoogleInterstitialAd:onAdLoaded");
                        toggleProgressDialog(false, isDirect);
                        // Shown only if the ad reports itself loaded, which keeps show from being
                        // called on an ad that is not ready.
                        if (googleInterstitialAd.isLoaded()) {
                            try {
                                FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Admob", "Interstitial Add Displayed");
                            } catch (Exception e) {
                                ErrorLogger.logException(e);
                            }
                            AppUtils.saveBooleanPreference(getActivityContext(), "previous_load_add_data", true);
                            if (isDirect) {
                                AppUtils.resetAdCounter(getActivityContext());
                            }
                            ErrorLogger.logDebug(logTag, "loadGoogleInterstitialAd:onAdLoaded show");
                            googleInterstitialAd.show();
                        }
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    try {
                        ErrorLogger.logDebug(logTag, "loadGoogleInterstitialAd:onAdOpened");
                        // Opening the ad counts as the click in analytics, and it also closes the
                        // wait dialog.
                        toggleProgressDialog(false, isDirect);
                        FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Admob", "Interstitial Add Clicked");

                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }

                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    ErrorLogger.logDebug(logTag, "loadGoogleInterstitialAd:onAdClosed");

                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    ErrorLogger.logDebug(logTag, "loadGoogleInterstitialAd:onAdImpression");

                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    ErrorLogger.logDebug(logTag, "loadGoogleInterstitialAd:onAdLeftApplication");

                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    ErrorLogger.logDebug(logTag, "loadGoogleInterstitialAd:onAdClicked");
                }
            });

        }
    }

    /**
     * Starts the given activity for result, showing a preloaded direct interstitial first when one is due.
     * With a null intent only the ad flow runs.
     *
     * @param activity    activity that starts the intent
     * @param intent      intent to start, may be null
     * @param requestCode request code for the result
     */

    public void startActivityWithAd(Activity activity, final Intent intent, final int requestCode) {
        try {
            // Without a network the intent is started directly, and a null intent does nothing.
            if (AppUtils.isNetworkAvailable(getActivityContext())) {
                // With direct_add off, no interstitial is shown before the navigation; a non-null
                // intent is started at once, and a null intent runs processAdFlow instead.
                if (!AppUtils.getBooleanPreference(getActivityContext(), "direct_add", false)) {
                    if (intent != null) {
                        activity.startActivityForResult(intent, requestCode);
                    } else {
                        processAdFlow();
                    }
                } else {
                    // With direct_add on and a non-zero direct_position, each call advances the
                    // direct counter and asks AppUtils.canShowDirectAd whether an ad is due;
                    // direct_position 0 falls to the last branch.
                    if (AppUtils.getIntPreference(getActivityContext(), "direct_position", 3) != 0) {
                        ErrorLogger.logDebug(logTag, "processDirectAd: increment counter");
                        AppUtils.incrementDirectAdCounter(getActivityContext());

                        if (AppUtils.canShowDirectAd(getActivityContext())) {
                            if (intent != null) {
                                // The Google preload is preferred over the Facebook one when both
                                // are loaded.
                                if (interstitialGooglePreLoadAd != null && interstitialGooglePreLoadAd.isLoaded()) {
                                    ErrorLogger.logDebug(logTag, "processDirectAd : interstitialGooglePreLoadAd Already Loaded");
                                    try {
                                        FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Direct Ad Admob", "Interstitial Add Loaded Displayed");
                                    } catch (Exception e) {
                                        ErrorLogger.logException(e);
                                    }
                                    // The counter is reset before show, so a slow close cannot let
                                    // another call count toward the next ad.
                                    AppUtils.resetAdCounter(getActivityContext());
                                    interstitialGooglePreLoadAd.show();
                                    // This listener replaces the one attached by
                                    // loadGooglePreLoadAd, so from now on the navigation waits for
                                    // onAdClosed rather than starting right away.
                                    interstitialGooglePreLoadAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                                        @Override
                                        public void onAdLoaded() {
                                            super.onAdLoaded();
                                            ErrorLogger.logDebug(logTag, "processDirectAd : interstitialGooglePreLoadAd onAdLoaded");

                                        }

                                        @Override
                                        public void onAdOpened() {
                                            super.onAdOpened();
                                            ErrorLogger.logDebug(logTag, "processDirectAd : interstitialGooglePreLoadAd onAdOpened");


                                        }

                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            ErrorLogger.logDebug(logTag, "processDirectAd : interstitialGooglePreLoadAd onAdClosed");

                                            // On close, a new preload is requested first and then
                                            // the held intent is started with its request code.
                                            preLoadInterstitialAd();
                                            activity.startActivityForResult(intent, requestCode);

                                        }

                                        @Override
                                        public void onAdLeftApplication() {
                                            super.onAdLeftApplication();
                                            ErrorLogger.logDebug(logTag, "processDirectAd : interstitialGooglePreLoadAd onAdLeftApplication");

                                        }

                                        @Override
                                        public void onAdClicked() {
                                            super.onAdClicked();
                                            ErrorLogger.logDebug(logTag, "processDirectAd : interstitialGooglePreLoadAd onAdClicked");

                                        }

                                        @Override
                                        public void onAdImpression() {
                                            super.onAdImpression();
                                            ErrorLogger.logDebug(logTag, "processDirectAd : interstitialGooglePreLoadAd onAdImpression");

                                        }

                                        @Override
                                        public void onAdFailedToLoad(int errorCode) {
                                            super.onAdFailedToLoad(errorCode);
                                            ErrorLogger.logDebug(logTag, "processDirectAd : interstitialGooglePreLoadAd onAdFailedToLoad" + errorCode);

                                        }
                                    });

                                } else if (interstitialFacebookPreLoadAd != null && interstitialFacebookPreLoadAd.isAdLoaded()) {

                                    // Facebook preload path. As with Google, the intent starts
                                    // only after the user dismisses the ad.
                                    ErrorLogger.logDebug(logTag, "processDirectAd : interstitialFacebookPreLoadAd Already Loaded");
                                    try {
                                        FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Direct Ad Facebook", "Interstitial Add Loaded Displayed");
                                    } catch (Exception e) {
                                        ErrorLogger.logException(e);
                                    }
                                    AppUtils.resetAdCounter(getActivityContext());
                                    interstitialFacebookPreLoadAd.show();
                                    // Replaces the listener that loadFacebookPreLoadAd attached,
                                    // so that listener's destroy-on-dismiss no longer runs for
                                    // this ad; the replacement only logs, apart from
                                    // onInterstitialDismissed below.
                                    interstitialFacebookPreLoadAd.setAdListener(new InterstitialAdListener() {
                                        @Override
                                        public void onLoggingImpression(Ad ad) {
                                            ErrorLogger.logDebug(logTag, "processDirectAd : interstitialFacebookPreLoadAd onLoggingImpression");

                                        }

                                        @Override
                                        public void onError(Ad ad, AdError adError) {
                                            ErrorLogger.logDebug(logTag, "processDirectAd : interstitialFacebookPreLoadAd onError" + adError.getErrorMessage());

                                        }

                                        @Override
                                        public void onAdLoaded(Ad ad) {
                                            ErrorLogger.logDebug(logTag, "processDirectAd : interstitialFacebookPreLoadAd onAdLoaded");

                                        }

                                        @Override
                                        public void onAdClicked(Ad ad) {
                                            ErrorLogger.logDebug(logTag, "processDirectAd : interstitialFacebookPreLoadAd onAdClicked");

                                        }

                                        @Override
                                        public void onInterstitialDisplayed(Ad ad) {
                                            ErrorLogger.logDebug(logTag, "processDirectAd : interstitialFacebookPreLoadAd onInterstitialDisplayed");

                                        }

                                        @Override
                                        public void onInterstitialDismissed(Ad ad) {
                                            ErrorLogger.logDebug(logTag, "processDirectAd : interstitialFacebookPreLoadAd onInterstitialDismissed");

                                            // preLoadInterstitialAd runs while the dismissed ad is
                                            // still in the static field, so whether a new Facebook
                                            // load starts depends on that ad's isAdLoaded at this
                                            // point.
                                            preLoadInterstitialAd();
                                            activity.startActivityForResult(intent, requestCode);
                                        }
                                    });

                                } else {
                                    ErrorLogger.logDebug(logTag, "processDirectAd: increment counter canshow ad but ad not loaded");
                                    // When an ad is due but neither preload is ready, the counter
                                    // is advanced a second time for this call, a new preload is
                                    // requested, and the navigation proceeds without an ad.
                                    AppUtils.incrementDirectAdCounter(getActivityContext());

                                    preLoadInterstitialAd();
                                    activity.startActivityForResult(intent, requestCode);
                                }
                            } else {
                                // Without an intent there is nothing to start, so a due direct ad
                                // is loaded on demand instead, with the wait dialog and the
                                // counter reset of the direct path.
                                ErrorLogger.logDebug(logTag, "canShowDirectAd");
                                loadInterstitialAd(true);
                            }
                        } else {
                            if (intent != null) {
                                // When no direct ad is due, only the navigation happens; a null
                                // intent does nothing.
                                activity.startActivityForResult(intent, requestCode);
                            }
                        }
                    } else {
                        if (intent != null) {
                            // direct_position 0 means direct ads are never shown here; a null
                            // intent runs the normal processAd counter instead.
                            activity.startActivityForResult(intent, requestCode);
                        } else {
                            processAd();
                        }
                    }
                }
            } else {
                if (intent != null) {
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

    }

    /**
     * Starts a preload only when direct ads are enabled at a non-zero position and a network is
     * available, the same conditions under which startActivityWithAd would show one.
     */
    public void requestPreLoadInterstitial() {
        if (AppUtils.getBooleanPreference(getActivityContext(), "direct_add", false)) {
            if (AppUtils.getIntPreference(getActivityContext(), "direct_position", 3) != 0) {
                if (AppUtils.isNetworkAvailable(getActivityContext())) {
                    preLoadInterstitialAd();
                }
            }
        }
    }

    /**
     * Loads into the static preload slots. add_data 2 or 3 preloads Facebook and 1 or 4 preloads
     * Google, each only when its interstitial id is set; any other value preloads nothing.
     */
    private void preLoadInterstitialAd() {

        try {
            ErrorLogger.logDebug(logTag, "preLoadInterstitialAd");
            if (AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 2 || AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 3) {
                if (AppUtils.getStringPreference(getActivityContext(), "facebook_interstitial_id", "FACEBOOK_INTERSTITIAL_PLACEMENT_ID").length() != 0) {
                    // A Facebook preload is started when the slot is empty or holds an ad that is
                    // not loaded; there is no loading check here, so a request still in flight is
                    // replaced by a new one.
                    if (interstitialFacebookPreLoadAd != null && !interstitialFacebookPreLoadAd.isAdLoaded()) {
                        loadFacebookPreLoadAd();
                    } else if (interstitialFacebookPreLoadAd == null) {
                        loadFacebookPreLoadAd();
                    }
                }

            } else if (AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 1 || AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 4) {
                if (AppUtils.getStringPreference(getActivityContext(), "google_interstitial_id", "GOOGLE_INTERSTITIAL_AD_UNIT_ID").length() != 0) {
                    // A Google preload is started only when the slot is empty or holds an ad that
                    // is neither loaded nor still loading, so a load already in progress is left
                    // to finish.
                    if (interstitialGooglePreLoadAd != null && !interstitialGooglePreLoadAd.isLoaded() && !interstitialGooglePreLoadAd.isLoading()) {
                        loadGooglePreLoadAd();
                    } else if (interstitialGooglePreLoadAd == null) {
                        loadGooglePreLoadAd();
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Shows a loaded preload, Google first, under the same conditions as
     * requestPreLoadInterstitial. It does not reset the direct counter and attaches no listener,
     * so whichever listener the ad already has handles its close.
     */
    public void checkBackPressInterstitialAd() {
        if (AppUtils.getBooleanPreference(getActivityContext(), "direct_add", false)) {
            if (AppUtils.getIntPreference(getActivityContext(), "direct_position", 3) != 0) {
                if (AppUtils.isNetworkAvailable(getActivityContext())) {
                    if (interstitialGooglePreLoadAd != null && interstitialGooglePreLoadAd.isLoaded()) {
                        ErrorLogger.logDebug(logTag, "checkForBackPressPreInterstitialAd: interstitialGooglePreLoadAd Already Loaded");
                        try {
                            FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Admob", "Interstitial Add Loaded Displayed");
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                        }
                        interstitialGooglePreLoadAd.show();
                    } else if (interstitialFacebookPreLoadAd != null && interstitialFacebookPreLoadAd.isAdLoaded()) {
                        ErrorLogger.logDebug(logTag, "checkForBackPressPreInterstitialAd: interstitialFacebookPreLoadAd Already Loaded");
                        try {
                            FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Facebook", "Interstitial Add Loaded Displayed");
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                        }
                        interstitialFacebookPreLoadAd.show();
                    }
                }
            }
        }
    }

    /**
     * PreLoad Facebook Interstitial
     */


    private void loadFacebookPreLoadAd() {
        // Each call creates a new Facebook interstitial in the static slot; the object it replaces
        // is not destroyed here.
        ErrorLogger.logDebug(logTag, "interstitialFacebookPreLoadAd new load");
        interstitialFacebookPreLoadAd = new InterstitialAd(this, AppUtils.getStringPreference(getActivityContext(), "facebook_interstitial_id", ""));
        interstitialFacebookPreLoadAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                try {
                    ErrorLogger.logDebug(logTag, "interstitialFacebookPreLoadAd:onError" + adError.getErrorMessage());

                    // A failed preload is destroyed and its slot cleared, so the next
                    // preLoadInterstitialAd call sees null and loads again.
                    if (interstitialFacebookPreLoadAd != null) {
                        interstitialFacebookPreLoadAd.destroy();
                        interstitialFacebookPreLoadAd = null;
                    }
                    FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Direct Ad Facebook", "Interstitial Failed To ReceiveAd");

                    // On failure the chain moves to a Google preload under add_data 2 or 3, using
                    // the same null-or-idle test as preLoadInterstitialAd.
                    if (AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 2 || AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 3) {
                        if (AppUtils.getStringPreference(getActivityContext(), "google_interstitial_id", "GOOGLE_INTERSTITIAL_AD_UNIT_ID").length() != 0) {
                            if (interstitialGooglePreLoadAd != null && !interstitialGooglePreLoadAd.isLoaded() && !interstitialGooglePreLoadAd.isLoading()) {
                                loadGooglePreLoadAd();
                            } else if (interstitialGooglePreLoadAd == null) {
                                loadGooglePreLoadAd();
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    ErrorLogger.logDebug(logTag, "interstitialFacebookPreLoadAd:new onAdLoaded");
                    // A successful load only reports analytics; showing the ad is left to
                    // startActivityWithAd or checkBackPressInterstitialAd.
                    if (interstitialFacebookPreLoadAd != null && interstitialFacebookPreLoadAd.isAdLoaded()) {
                        try {
                            FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Direct Ad Facebook", "Interstitial Add Displayed");
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                try {
                    ErrorLogger.logDebug(logTag, "interstitialFacebookPreLoadAd:onAdClicked");
                    FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Direct Ad Facebook", "Interstitial Add Clicked");
                    // After a click or a dismissal the slot is cleared, which lets the next
                    // preLoadInterstitialAd call start a fresh load.
                    if (interstitialFacebookPreLoadAd != null) {
                        interstitialFacebookPreLoadAd.destroy();
                        interstitialFacebookPreLoadAd = null;
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                ErrorLogger.logDebug(logTag, "interstitialFacebookPreLoadAd:onInterstitialDisplayed");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                ErrorLogger.logDebug(logTag, "interstitialFacebookPreLoadAd:onInterstitialDismissed");
                if (interstitialFacebookPreLoadAd != null) {
                    interstitialFacebookPreLoadAd.destroy();
                    interstitialFacebookPreLoadAd = null;
                }
                try {
                    FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Direct Ad Facebook", "Interstitial Add Closed");
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                ErrorLogger.logDebug(logTag, "interstitialFacebookPreLoadAd:onLoggingImpression");
            }
        });
        interstitialFacebookPreLoadAd.loadAd();
    }

    /**
     * PreLoad Google Interstitial
     */

    private void loadGooglePreLoadAd() {
        ErrorLogger.logDebug(logTag, "interstitialGooglePreLoadAd New Load");
        // Replaces the static Google slot with a new interstitial for the stored Google
        // interstitial id and sends the request, again with the two test devices.
        interstitialGooglePreLoadAd = new com.google.android.gms.ads.InterstitialAd(BaseAdActivity.this);
        interstitialGooglePreLoadAd.setAdUnitId(AppUtils.getStringPreference(getActivityContext(), "google_interstitial_id", ""));
        interstitialGooglePreLoadAd.loadAd(new AdRequest.Builder().addTestDevice(AppHelper.testDeviceId).addTestDevice(AppHelper.secondTestDeviceId).build());
        interstitialGooglePreLoadAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                try {
                    ErrorLogger.logDebug(logTag, "interstitialGooglePreLoadAd: New onAdLoaded");
                    // As with the Facebook preload, a successful load only reports analytics and
                    // nothing is shown here.
                    if (interstitialGooglePreLoadAd.isLoaded()) {
                        try {
                            FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Direct Ad Admob", "Interstitial Add Displayed");
                        } catch (Exception e) {
                            ErrorLogger.logException(e);
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                try {
                    ErrorLogger.logDebug(logTag, "interstitialGooglePreLoadAd: onAdOpened");
                    FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Direct Ad Admob", "Interstitial Add Clicked");

                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                try {
                    ErrorLogger.logDebug(logTag, "interstitialGooglePreLoadAd: onAdFailedToLoad" + errorCode);
                    FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Direct Ad Admob", "Interstitial Failed To ReceiveAd");

                    // On failure the chain moves to a Facebook preload under add_data 1 or 4,
                    // provided the slot is empty or not loaded. The failed Google object stays in
                    // its slot, which the isLoaded and isLoading test in preLoadInterstitialAd
                    // later treats as idle.
                    if (AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 1 || AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 4) {
                        if (AppUtils.getStringPreference(getActivityContext(), "facebook_interstitial_id", "FACEBOOK_INTERSTITIAL_PLACEMENT_ID").length() != 0) {
                            if (interstitialFacebookPreLoadAd != null && !interstitialFacebookPreLoadAd.isAdLoaded()) {
                                loadFacebookPreLoadAd();
                            } else if (interstitialFacebookPreLoadAd == null) {
                                loadFacebookPreLoadAd();
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                ErrorLogger.logDebug(logTag, "interstitialGooglePreLoadAd: onAdLeftApplication");

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                ErrorLogger.logDebug(logTag, "interstitialGooglePreLoadAd: onAdClosed");

            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                ErrorLogger.logDebug(logTag, "interstitialGooglePreLoadAd: onAdImpression");

            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                ErrorLogger.logDebug(logTag, "interstitialGooglePreLoadAd: onAdOpened");
            }
        });

    }

    /**
     * FallBack AD
     */

    private void handleFallbackAd() {

        // Last step of every interstitial chain. It measures the days since last_user_update_data,
        // which starts at AppHelper.releaseDate and is set to today when a rewarded ad is
        // received, and it uses AppHelper.getRandomLoadFlag to pick between StartApp paths.
        String last_update = AppUtils.getStringPreference(getApplicationContext(), "last_user_update_data", AppHelper.releaseDate);

        String new_date = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");

        // Both dates are converted from dd-MM-yyyy to yyyy-MM-dd before AppUtils.daysBetween
        // compares them; a stored date of yesterday gives 1.
        int day_different = AppUtils.daysBetween(AppUtils.reformatDate(last_update, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.reformatDate(new_date, "dd-MM-yyyy", "yyyy-MM-dd"));

        ErrorLogger.logDebug(logTag, "last_update:" + last_update);
        ErrorLogger.logDebug(logTag, "current_update:" + new_date);
        ErrorLogger.logDebug(logTag, "day_different:" + day_different);

        // For add_data 1 to 4 the day count is ignored: the random flag chooses a StartApp
        // full-screen ad, otherwise the call goes to startAppAd.onBackPressed.
        if (AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 2 || AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 3 || AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 1 || AppUtils.getIntPreference(getActivityContext(), "add_data", 1) == 4) {
            if (AppHelper.getRandomLoadFlag(getActivityContext())) {
                loadStartAppFullScreenAd();
            } else {
                if (startAppAd != null) {
                    startAppAd.onBackPressed();
                }
            }
        } else {
            // Only add_data values outside 1 to 4 reach the day test. One day or more since the
            // stored date allows the rewarded video on a false flag; since a received rewarded ad
            // stores today, later calls that day take the branch below.
            if (day_different >= 1) {
                if (AppHelper.getRandomLoadFlag(getActivityContext())) {
                    if (startAppAd != null) {
                        startAppAd.onBackPressed();
                    }
                } else {
                    loadStartAppRewardedAd();
                }
            } else {
                if (AppHelper.getRandomLoadFlag(getActivityContext())) {
                    loadStartAppFullScreenAd();
                } else {
                    if (startAppAd != null) {
                        startAppAd.onBackPressed();
                    }
                }
            }
        }
    }

    /**
     * StartApp Ad
     */

    private void loadStartAppFullScreenAd() {
        // Uses the shared startAppAd in AUTOMATIC mode and shows the ad as soon as it is received
        // and reports ready; a failure is only logged and tracked, with no further fallback.
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                // If the ad arrives but isReady is false, nothing is shown and nothing is tracked.
                if (startAppAd.isReady()) {
                    try {
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                                ErrorLogger.logDebug(logTag, "loadStartAppFullScreenAd: adHidden");
                            }

                            @Override
                            public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                                ErrorLogger.logDebug(logTag, "loadStartAppFullScreenAd: adDisplayed");
                                FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Start App", "Interstitial Add Displayed");

                            }

                            @Override
                            public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {
                                try {
                                    ErrorLogger.logDebug(logTag, "loadStartAppFullScreenAd: adClicked");
                                    FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Start App", "Interstitial Add Clicked");
                                } catch (Exception e) {
                                    ErrorLogger.logException(e);
                                }
                            }

                            @Override
                            public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                                try {
                                    ErrorLogger.logDebug(logTag, "loadStartAppFullScreenAd: adNotDisplayed");
                                    FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Start App", "Interstitial Failed To ReceiveAd");
                                } catch (Exception e) {
                                    ErrorLogger.logException(e);
                                }
                            }
                        });


                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                }
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                try {
                    ErrorLogger.logDebug(logTag, "loadStartAppFullScreenAd: onFailedToReceiveAd");
                    FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Start App", "Interstitial Failed To ReceiveAd");
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        });
    }

    private void loadStartAppRewardedAd() {

        // A separate StartApp object is used for the rewarded video so that it does not disturb
        // the shared startAppAd.
        final StartAppAd rewardedAd = new StartAppAd(this);
        // Completing the video is what gets reported as the rewarded click event.
        rewardedAd.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                try {
                    FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Start App", "Rewarded Add Clicked");

                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        });
        rewardedAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                try {
                    FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Start App", "Rewarded Add Displayed");
                    // Today's date is stored before the ad is shown, so the day count in
                    // handleFallbackAd drops to zero even if showing then fails.
                    String today = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
                    AppUtils.saveStringPreference(getApplicationContext(), "last_user_update_data", today + "");
                    rewardedAd.showAd();
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                try {
                    FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Admob", "Rewarded Failed To ReceiveAd");
                    // If no rewarded video is available, a full-screen StartApp ad is tried
                    // instead.
                    loadStartAppFullScreenAd();
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        });
    }

    /**
     * Permission
     */

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermission(int requestCode) {
        // firstTimePermission starts true and is cleared the first time both permissions are
        // requested together; after that, a denial for which the system offers no rationale leads
        // to the helper dialog instead of a new request.
        boolean is_first_time = AppUtils.getBooleanPreference(getActivityContext(), "firstTimePermission", true);
        // When the system says a rationale should be shown, the request asks again for that one
        // permission alone, write before read.
        if (getActivityContext().shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            getActivityContext().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        } else if (getActivityContext().shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            getActivityContext().requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
        } else {
            // The first time no rationale is due, both permissions are requested together and the
            // flag is cleared, so this path runs only once.
            if (is_first_time) {
                AppUtils.saveBooleanPreference(getActivityContext(), "firstTimePermission", false);
                getActivityContext().requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
            } else {
                permissionHelper.showPermissionDialog(getActivityContext());
            }
        }
    }

    public boolean hasStoragePermission() {
        // Starts as granted because below API 23 the runtime checks are skipped and the method
        // returns true.
        boolean granted = true;
        // From API 23 on, both write and read storage must be granted; either one missing returns
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivityContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            } else if (getActivityContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }

        return granted;
    }
}
