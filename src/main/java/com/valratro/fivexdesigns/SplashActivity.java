/*
 * Runs the app's start screen. It wires the menu buttons to screens that need storage permission,
 * and 500 ms after creation it runs loadDataTask. That task sets up ads, fetches a Firebase token
 * in the background, and then either requests fresh configuration from the server or reuses the
 * cached JSON in the last_responce_data preference. parseAppData turns that JSON into preferences,
 * the more-apps strip and an optional update dialog. The inherited handler schedules loadDataTask
 * and rateUsCheckTask, and the tokenRefreshed flag limits the token retry to one. A rateus_count
 * preference counts resumes and triggers the rating dialog at five, with -1 meaning never ask
 * again.
 */
package com.valratro.fivexdesigns;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.MoreAppData;
import com.android.objects.ResponseApp;
import com.android.progressview.ProgressLoader;
import com.fivex.name.on.photo.R;
import com.valratro.gaudesigns.adapter.MoreAppsAdapter;
import com.valratro.gaudesigns.analytics.FirebaseAnalyticsHelper;
import com.valratro.gaudesigns.api.AppInfo;
import com.valratro.gaudesigns.common.AppHelper;
import com.valratro.gaudesigns.common.AppUtils;
import com.valratro.gaudesigns.common.Constants;
import com.valratro.gaudesigns.common.DelayGate;
import com.valratro.gaudesigns.common.ErrorLogger;
import com.valratro.gaudesigns.common.UncaughtExceptionReporter;
import com.valratro.gaudesigns.database.PixelWallDatabase;
import cz.msebera.android.httpclient.Header;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.gson.reflect.TypeToken;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.iid.FirebaseInstanceId;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Each screen opened from here goes through startActivityWithAd with a request code, and
 * onActivityResult routes the returned code to the next step, chaining 888 to 444 to 9824 for the
 * text flow.
 */
public class SplashActivity extends BaseAdActivity {
    private String logTag="SplashActivity";
    private TextView textButton;
    private TextView myWorkButton;
    private TextView myIdeasButton;
    private TextView rateButton;
    private TextView shareButton;
    private ImageView moreAppsIcon;
    private TextView feedbackButton;
    private ProgressLoader progressLoader;
    /**
     * Filled by initImageLoader in onCreate before the more-apps adapter is built, because the
     * adapter receives it in its constructor; it stays null if getInstance throws.
     */
    ImageLoader imageLoader;
    private MoreAppsAdapter moreAppsAdapter;
    /**
     * Recreated on every fetchAppData call; the previous instance is kept only long enough to
     * cancel its requests, and onDestroy cancels the last one.
     */
    private AsyncHttpClient httpClient;
    /**
     * Apps offered in the more-apps strip; parseAppData clears and refills it on each call,
     * keeping only entries that are neither this package nor already installed.
     */
    private ArrayList<MoreAppData> moreAppList = new ArrayList<MoreAppData>();
    /**
     * Shared by all six menu buttons; it tells them apart by comparing the clicked view with the
     * stored button fields.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View view) {
            // The pending rating check and data reload are cancelled first, so neither can show a
            // dialog or spinner over the screen this tap is about to open.
            handler.removeCallbacks(rateUsCheckTask);
            handler.removeCallbacks(loadDataTask);
            // Open progress, settings and rating dialogs are closed; a failure here is only
            // logged, so the navigation below still runs.
            try{
                showProgress(false);
                permissionHelper.dismissDialog();
                dismissRatingDialog();
            }catch(Exception ex){
                ErrorLogger.logException(ex);
            }
           if (view == textButton)
            {
                 openShayariTypeDialog();
            }
           else if (view == myWorkButton){
                openGallery();
            }
           else if (view == myIdeasButton){
                openDashboard();
            }
           else if (view == rateButton){
                rateApp();
            }
           else  if (view == shareButton){
                shareApp();
            }
           else if(view==feedbackButton){
               sendFeedback();
            }

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A failure in the ad SDK setup is reported but does not stop the screen from loading.
        try {
            StartAppSDK.init(getActivityContext(), "STARTAPP_DEVELOPER_ID", "STARTAPP_APP_ID", false);
            StartAppAd.disableSplash();
        } catch (Exception ex) {
            ErrorLogger.reportException(getActivityContext(), "StartAppSDK SplashActivity Init", ex);
        }
        setContentView(R.layout.activity_splash);
         if (getActionBar() != null) {
            getActionBar().hide();
        }
        try {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // For a 1080 by 1920 display at 480 dpi this stores " (1080 X 1920 Dpi-480)", with a
            // leading space and parentheses.
            String scr_dpi=" ("+dm.widthPixels+" X "+dm.heightPixels+" Dpi-"+dm.densityDpi+")";
            AppUtils.saveStringPreference(getActivityContext(), "screen_information", scr_dpi);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
        // Set after the preference writes above, so from here on an uncaught exception on any
        // thread goes to UncaughtExceptionReporter.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionReporter(getActivityContext()));
        FirebaseAnalyticsHelper.trackAppOpen(getActivityContext());
        saveNotificationOpenFlag();
        // The nine_apps flag is saved before the two checks, so these installer screens are
        // tracked only on the first launch that finds the flag unset; both can be tracked in that
        // one run.
        if(!AppUtils.getBooleanPreference(getActivityContext(),"nine_apps",false)) {
            AppUtils.saveBooleanPreference(getActivityContext(),"nine_apps",true);
            if(isNinePackageInstalled()){
                FirebaseAnalyticsHelper.trackScreen(getActivityContext(), "9 Apps");
            }
            if(isPlayStoreInstalled()){
                FirebaseAnalyticsHelper.trackScreen(getActivityContext(), "Play Store");
            }
        }
        // The cache check runs before the image loader is resumed and handed to the adapter.
        clearImageCacheWeekly();
        initImageLoader();
        textButton = (TextView)findViewById(R.id.img_text);
        myWorkButton = (TextView)findViewById(R.id.img_my_work);
        myIdeasButton = (TextView)findViewById(R.id.img_my_ideas);
        rateButton = (TextView)findViewById(R.id.img_rate);
        shareButton = (TextView)findViewById(R.id.img_share);
        feedbackButton = (TextView)findViewById(R.id.img_feedback);
        textButton.setOnClickListener(buttonClickListener);
        myWorkButton.setOnClickListener(buttonClickListener);
        myIdeasButton.setOnClickListener(buttonClickListener);
        rateButton.setOnClickListener(buttonClickListener);
        shareButton.setOnClickListener(buttonClickListener);
        feedbackButton.setOnClickListener(buttonClickListener);
        moreAppsIcon = (ImageView)findViewById(R.id.img_more_apps);
        // Hidden until parseAppData finds at least one app to offer.
        moreAppsIcon.setVisibility(View.GONE);
        RecyclerView moreAppsList = (RecyclerView)findViewById(R.id.list_more_apps);
        moreAppsList.setLayoutManager(new LinearLayoutManager(getActivityContext(), LinearLayoutManager.HORIZONTAL, false));
        moreAppsAdapter = new MoreAppsAdapter(getActivityContext(), imageLoader);
        moreAppsList.setAdapter(moreAppsAdapter);

        moreAppsAdapter.setListener(new MoreAppsAdapter.MoreAppsClickListener() {
            @Override
            public void onItemClick(int pos, View v) {
                // The adapter stores each MoreAppData as the clicked view's tag; a view without a
                // tag is ignored.
                MoreAppData app = (MoreAppData) v.getTag();
                if (app != null) {
                    if (AppUtils.isNetworkAvailable(getActivityContext())) {
                        try {
                            FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Splash", app.package_name);
                            // An app that is not installed is passed to
                            // AppHelper.rateAppByPackage; an installed app is opened with
                            // AppHelper.openApp on either inner branch.
                            final boolean app_installed  = AppUtils.isPackageInstalled(getActivityContext(), app.package_name);
                            if(!app_installed){
                                AppHelper.rateAppByPackage(getActivityContext(), app.package_name);
                            }else if(!AppUtils.isNetworkAvailable(getActivityContext())){
                                AppHelper.openApp(getActivityContext(), app.package_name);
                            }else{
                                AppHelper.openApp(getActivityContext(),app.package_name);
                            }
                        } catch (Exception ex) {
                            ErrorLogger.logException(ex);
                        }
                    } else {
                        permissionHelper.showSettingsDialog(getActivityContext(), getString(R.string.title_connection),
                                getString(R.string.msg_connection_not_available), false);
                    }
                }

            }
        });
        // Removing first keeps at most one loadDataTask pending; the 500 ms delay means it runs
        // only after onCreate has returned.
        handler.removeCallbacks(loadDataTask);
        handler.postDelayed(loadDataTask, 500);
    }
      /**
       * Stores 1 or 0 depending on whether the launch intent carries a notify_open extra; when the
       * intent has no extras at all, the previous value is left unchanged.
       */
      private void saveNotificationOpenFlag() {
     if (getIntent() != null) {
            Bundle data = getIntent().getExtras();
            if (data != null) {
                if (getIntent().hasExtra("notify_open")) {
                    AppUtils.saveIntPreference(getActivityContext(),"notification_open",1);
                } else {
                    AppUtils.saveIntPreference(getActivityContext(),"notification_open",0);
                }
            }
        }
    }

    private void initImageLoader() {
        try {
            // resume lets loading continue if the shared singleton loader had been paused.
            imageLoader = ImageLoader.getInstance();
            imageLoader.resume();
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    public void sendFeedback() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivityContext())) {
                permissionHelper.showSettingsDialog(getActivityContext(), getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available), false);
            } else {
                FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Splash", getString(R.string.btn_feedback));
                // The subject joins the publisher name and app name, giving for example "Feedback
                // for <publisher> <app> downloaded from Google Play Store".
                String subject="Feedback for "+ AppHelper.publisherName+" "+getString(R.string.app_name)+" downloaded from ";
                subject=subject+"Google Play Store";
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_address)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                final PackageManager pm = getPackageManager();
                // queryIntentActivities lists every app that can take a plain-text send; the loop
                // keeps the last match whose package ends in .gm or whose activity name contains
                // gmail. When none match, the intent stays unrestricted and the system resolves it
                // as usual.
                final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
                ResolveInfo best = null;
                // Prefer the Gmail app when it is installed
                for (final ResolveInfo info : matches)
                    if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                        best = info;
                if (best != null)
                    emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
                startActivityForResult(emailIntent, 108);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    public void openShayariTypeDialog() {
        // Without storage permission it asks under permissionRequestShayari, and
        // onRequestPermissionsResult calls this method again once granted; request code 888 makes
        // onActivityResult continue with the chosen entry.
        if (!hasStoragePermission()) {
            requestStoragePermission(Constants.permissionRequestShayari);
        } else {
            try {
                Intent intent = new Intent(getActivityContext(), ShayariTypeDialogActivity.class);
                startActivityWithAd(getActivityContext(), intent, 888);
            } catch (Exception ex) {
                ErrorLogger.logSilently(ex);
            }
        }
    }



    private boolean isNinePackageInstalled() {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means it is installed.
            pm.getPackageInfo("com.mobile.indiapp", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        ErrorLogger.logDebug("checkPlayServices","app_installed:"+app_installed);
        return app_installed;
    }

    private boolean isPlayStoreInstalled() {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            // Same check as isNinePackageInstalled, applied to the com.android.vending package.
            pm.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        ErrorLogger.logDebug("checkPlayServices","app_installed:"+app_installed);
        return app_installed;
    }
    public void openGallery() {
        if (!hasStoragePermission()) {
            requestStoragePermission(Constants.permissionRequestGallery);
        } else {

            try {
                Intent intent = new Intent(getActivityContext(), MyGallaryActivity.class);
                // Returning with this request code lets onActivityResult show the back-press
                // interstitial when online.
                startActivityWithAd(getActivityContext(), intent, Constants.requestCodeGallery);
            } catch (Exception ex) {
                ErrorLogger.logSilently(ex);
            }
        }
    }


    public void openDashboard() {
        if (!hasStoragePermission()) {
            requestStoragePermission(Constants.permissionRequestDashboard);
        } else {
            try {
                Intent intent = new Intent(getActivityContext(), DashboardActivity.class);
                // Returning with requestCodeDashboard leads to the same back-press interstitial
                // check as the gallery.
                startActivityWithAd(getActivityContext(), intent, Constants.requestCodeDashboard);
            } catch (Exception ex) {
                ErrorLogger.logSilently(ex);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant arrays are ignored and hasStoragePermission is checked again, so a denial does
        // nothing; each granted code re-enters the method that asked, which now takes its open
        // branch.
        if (requestCode == Constants.permissionRequestGallery) {
            if (hasStoragePermission()) {
                openGallery();
            }
        } else if (requestCode == Constants.permissionRequestDashboard) {
            if (hasStoragePermission()) {
                openDashboard();
            }
        } else if (requestCode == Constants.permissionRequestShayari) {
            if (hasStoragePermission()) {
                openShayariTypeDialog();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Each resume adds one to rateus_count unless it is -1, and schedules the check 3000
            // ms later, replacing any earlier pending one. Example: starting from 0, the fifth
            // resume stores 5 and the delayed check shows the dialog.
            if (AppUtils.getIntPreference(getActivityContext(), "rateus_count", 0) != -1) {
                int rateus_count = AppUtils.getIntPreference(getActivityContext(), "rateus_count", 0);
                rateus_count = rateus_count + 1;
                AppUtils.saveIntPreference(getActivityContext(), "rateus_count", rateus_count);
                handler.removeCallbacks(rateUsCheckTask);
                handler.postDelayed(rateUsCheckTask, 3000);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    Runnable rateUsCheckTask = new Runnable() {
        @Override
        public void run() {
            // The counter is read again when the task runs, so a -1 written during the 3000 ms
            // wait prevents the dialog. Counts of 5 or more show it only while online; an offline
            // run leaves the count to keep growing.
            if (AppUtils.getIntPreference(getActivityContext(), "rateus_count", 0) != -1) {
                    if (AppUtils.isNetworkAvailable(getActivityContext())) {
                        if (AppUtils.getIntPreference(getActivityContext(), "rateus_count", 0) >= 5) {
                            showRatingDialog();
                        }
                    }
            }
        }
    };


    Runnable loadDataTask = new Runnable() {
        @Override
        public void run() {
            // Removing itself first drops any duplicate copy queued while this one waited.
            handler.removeCallbacks(loadDataTask);
            if (AppUtils.isNetworkAvailable(getActivityContext())) {
                // Ad setup runs only while the token is not yet marked refreshed, so the retry
                // posted by onTokenReceived skips it and only fetches the token again.
                if(tokenRefreshed==false) {
                // Any add_data value from 1 to 4 initializes MobileAds. With no stored value the
                // default of 1 applies, so the first launch initializes it too; other values, such
                // as 0, skip it.
                if (AppUtils.getIntPreference(getActivityContext(), "add_data", 1)== 2 || AppUtils.getIntPreference(getActivityContext(), "add_data", 1)== 3||AppUtils.getIntPreference(getActivityContext(), "add_data", 1)== 1||AppUtils.getIntPreference(getActivityContext(), "add_data", 1)== 4) {
                    String google_app_id =AppUtils.getStringPreference(getActivityContext(), "google_app_id", "ca-app-pub-0000000000000000~0000000000");
                    // The id comes from the google_app_id preference, which parseAppData
                    // overwrites whenever the server sends one; an empty stored id skips
                    // initialization.
                    if (google_app_id.length() != 0) {
                        MobileAds.initialize(getActivityContext(),AppUtils.getStringPreference(getActivityContext(), "google_app_id", "ca-app-pub-0000000000000000~0000000000"));
                    }
                }
                processAdFlow();
                loadNativeAd();
                }
                // Runs on every online pass, including the retry, so the token is requested at
                // most twice; its callback decides whether fresh data is fetched.
                new TokenFetchTask().execute(new String[0]);
            }
            else {
                // Offline with a cached response, the cached data still drives the screen; offline
                // with nothing cached, the connection dialog opens.
                if (AppUtils.getStringPreference(getActivityContext(), "last_responce_data", "").length() != 0) {
                    parseAppData();
                } else {
                    permissionHelper.showSettingsDialog(getActivityContext(), getString(R.string.title_connection),
                            getString(R.string.msg_connection_not_available), true);
                }
            }
        }
    };
    /**
     * Set true in fetchToken, on the background thread, when a non-empty token arrives, or in
     * onTokenReceived after it schedules the single retry. Once true, loadDataTask skips ad setup
     * and onTokenReceived schedules no further retry.
     */
    boolean tokenRefreshed=false;
    /**
     * A raw AsyncTask: doInBackground casts its arguments to String[], which matches the empty
     * String array passed by loadDataTask, and fetchToken ignores them.
     */
    private class TokenFetchTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchToken((String[])objects);
        }
        @Override
        protected void onPostExecute(Object token) {
            onTokenReceived((String)token);
        }

        protected String fetchToken(String ... params) {
            try {
                // getToken can return null when no token has been issued yet. A null or empty
                // token falls through to return null and leaves tokenRefreshed unchanged; a valid
                // one is also stored under fcmTokenKey.
                String token = FirebaseInstanceId.getInstance().getToken();
                if(token!=null&& token.length() !=0){
                    ErrorLogger.logDebug(logTag,"Refreshed token received.");
                    AppUtils.saveStringPreference(getApplicationContext(), Constants.fcmTokenKey, token);
                    tokenRefreshed=true;
                    return token;
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
            return null;
        }

        protected void onTokenReceived(String RegId) {
            super.onPostExecute(RegId);
            if (RegId == null) {
                ErrorLogger.logDebug(logTag,"RegID not find.");
            } else if (RegId.isEmpty() || RegId.equals("")) {
                ErrorLogger.logDebug(logTag,"RegID not find.");
            } else {
                ErrorLogger.logDebug(logTag,"RegID received.");
            }
            // Trace: the first pass gets null while tokenRefreshed is false, so the flag is set
            // true and loadDataTask is posted again after 2000 ms. That run fetches the token
            // again, and its callback sees true, so there is no third attempt. The freshness check
            // below still runs on both passes.
            if(tokenRefreshed==false){
                Log.e(logTag,"RegID not find.");

                tokenRefreshed=true;
                handler.removeCallbacks(loadDataTask);
                handler.postDelayed(loadDataTask,2000);
            }else{
                Log.e(logTag,"RegID try complete find.");
            }
            // last_responce_update_date holds a millisecond timestamp, written only after a
            // successful response to a request made with a non-empty token; when it is missing,
            // the default "0" is used.
            String last_update = AppUtils.getStringPreference(getActivityContext(), "last_responce_update_date", "0");
            String current_update = System.currentTimeMillis() + "";
            long hour_different = 0;
            hour_different = AppUtils.getLongDifference(last_update, current_update);
            ErrorLogger.logDebug(logTag,"last_update:" + last_update);
            ErrorLogger.logDebug(logTag,"current_update:" + current_update);
            ErrorLogger.logDebug(logTag,"hour_different:" + hour_different);
            // A cached response younger than one hour is reused instead of fetching again
            if (hour_different >= (1 * 60*60*1000)||hour_different <= 0) {
                // A non-positive difference also forces a fetch. The request uses the stored FCM
                // token, which is empty if none was ever received.
                fetchAppData(AppUtils.getStringPreference(getActivityContext(), Constants.fcmTokenKey,""));
            } else {
                // Within the hour, a cache that was never written still forces a fetch.
                if (AppUtils.getStringPreference(getActivityContext(), "last_responce_data", "").length() != 0) {
                    parseAppData();
                } else {
                    fetchAppData(AppUtils.getStringPreference(getActivityContext(), Constants.fcmTokenKey,""));
                }
            }
        }


    }

    public void fetchAppData(String fcm_token){
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            try {
                RequestParams params = AppInfo.buildDeviceParams(getActivityContext());
                if(httpClient!=null){
                    // Passing true allows running requests to be interrupted, so a second call,
                    // such as the one after the token retry, replaces the first request instead of
                    // leaving both in flight.
                    httpClient.cancelRequests(getActivityContext(),true);
                }
                httpClient = new AsyncHttpClient();
                AppUtils.addRequestHeaders(getActivityContext(),httpClient,false);
                // The device parameters built by AppInfo are posted to the configuration endpoint;
                // the callback keeps the token this request was made with.
                httpClient.post(getActivityContext(), AppInfo.getSecondEndpointUrl(getActivityContext()), params, new AppDataCallback(fcm_token));
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        } else {
            // Offline, the connection dialog appears only when there is no cache; with a cache,
            // nothing happens here.
            if (AppUtils.getStringPreference(getActivityContext(), "last_responce_data", "").length() == 0) {
                permissionHelper.showSettingsDialog(getActivityContext(), getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available), true);
            }
        }
    }

    /**
     * Holds the token used for the request, so onSuccess can tell whether the response came from a
     * request made with a token.
     */
    private class AppDataCallback extends AsyncHttpResponseHandler {
        private String token="";
        public AppDataCallback(String token) {
             this.token=token;
        }

        @Override
        public void onStart() {
            super.onStart();
            // The spinner shows only when there is no cached response yet; later launches load
            // silently.
            if (AppUtils.getStringPreference(getActivityContext(), "last_responce_data", "").length() == 0) {
                showProgress(true);
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                // The response bytes are decoded as UTF-8 before Gson parses them into
                // ResponseApp.
                String data = new String(response, "UTF-8");
                if (data.length() > 0) {
                    ErrorLogger.logDebug(logTag,"UpdateAppData response:" + data);
                    Type responseType = new TypeToken<ResponseApp>() {}.getType();
                    ResponseApp inst = new Gson().fromJson(data, responseType);
                    // Only a statuscode of 1 replaces the cached response; any other status leaves
                    // the previous cache in place and skips reparsing.
                    if (inst != null && inst.statuscode == 1) {
                        // On the path through onTokenReceived, tokenRefreshed is already true
                        // here, so in effect the timestamp is saved only for a non-empty token. A
                        // response to an empty-token request is cached but not timestamped, so the
                        // age check keeps using the older timestamp.
                        if(tokenRefreshed==true&&token!=null&&token.length()!=0){
                            Log.e(logTag,"UpdateAppData try complete isrefreshedToken:"+tokenRefreshed);
                            AppUtils.saveStringPreference(getApplicationContext(), "last_responce_update_date", System.currentTimeMillis() + "");
                        }else{
                            Log.e(logTag,"UpdateAppData not isrefreshedToken:"+tokenRefreshed);
                        }
                        AppUtils.saveStringPreference(getActivityContext(), "last_responce_data", data);
                        parseAppData();
                    }
                } else {
                    // An empty body falls back to the cached response when one exists.
                    if (AppUtils.getStringPreference(getActivityContext(), "last_responce_data", "").length() != 0) {
                        parseAppData();
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after both success and failure, so the spinner never outlives the request.
            showProgress(false);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            // Failure logs the message and then falls back to any cached response, the same as an
            // empty body.
            ErrorLogger.logDebug(logTag,"error:" + e.getMessage());
            showProgress(false);
            if (AppUtils.getStringPreference(getActivityContext(), "last_responce_data", "").length() != 0) {
                parseAppData();
            }
        }


    }
    public void parseAppData() {
        // Always reads the cached preference, not a response body, so callers must store
        // last_responce_data first or rely on its earlier value.
        String data = AppUtils.getStringPreference(getActivityContext(),"last_responce_data", "");
        ErrorLogger.logDebug(logTag,"parseResponceAppData response:"+data);
        try {
            if (data.length() > 0) {
                Type responseType = new TypeToken<ResponseApp>() {}.getType();
                ResponseApp inst = new Gson().fromJson(data, responseType);
                if (inst != null && inst.statuscode == 1) {
                    // Each 0/1 flag from the server becomes a boolean preference: exactly 1 gives
                    // true, and any other value, for example 2, gives false.
                    if (inst.rotate_data == 1)
                        AppUtils.saveBooleanPreference(getActivityContext(),"rotate_data",true);
                    else AppUtils.saveBooleanPreference(getActivityContext(),"rotate_data",false);

                    if (inst.show_progress == 1)
                        AppUtils.saveBooleanPreference(getActivityContext(),"show_progress",true);
                    else AppUtils.saveBooleanPreference(getActivityContext(),"show_progress",false);

                    if (inst.direct_add == 1)
                        AppUtils.saveBooleanPreference(getActivityContext(),"direct_add",true);
                    else AppUtils.saveBooleanPreference(getActivityContext(),"direct_add",false);

                    if (inst.direct_add_progress == 1)
                        AppUtils.saveBooleanPreference(getActivityContext(),"direct_add_progress",true);
                    else
                        AppUtils.saveBooleanPreference(getActivityContext(),"direct_add_progress",false);
                    if (inst.set_cancelable == 1)
                        AppUtils.saveBooleanPreference(getActivityContext(),"set_cancelable",true);
                    else AppUtils.saveBooleanPreference(getActivityContext(),"set_cancelable",false);

                    // Integer settings are always overwritten, while the string ids below are
                    // written only when present, so a missing field keeps the value from an
                    // earlier response.
                    AppUtils.saveIntPreference(getActivityContext(),"add_data", inst.add_data);
                    AppUtils.saveIntPreference(getActivityContext(),"photo_ideas", inst.photo_ideas);

                    if(inst.token!=null)
                        AppUtils.saveStringPreference(getActivityContext(),"token",inst.token);
                    if(inst.google_app_id!=null)
                        AppUtils.saveStringPreference(getActivityContext(),"google_app_id",inst.google_app_id);
                    if(inst.google_banner_id!=null)
                        AppUtils.saveStringPreference(getActivityContext(),"google_banner_id",inst.google_banner_id);
                    if(inst.google_interstitial_id!=null)
                        AppUtils.saveStringPreference(getActivityContext(),"google_interstitial_id",inst.google_interstitial_id);
                    if(inst.google_native_id!=null)
                        AppUtils.saveStringPreference(getActivityContext(),"google_native_id",inst.google_native_id);
                    if(inst.facebook_banner_id!=null)
                        AppUtils.saveStringPreference(getActivityContext(),"facebook_banner_id",inst.facebook_banner_id);
                    if(inst.facebook_interstitial_id!=null)
                        AppUtils.saveStringPreference(getActivityContext(),"facebook_interstitial_id",inst.facebook_interstitial_id);
                    if(inst.facebook_native_id!=null)
                        AppUtils.saveStringPreference(getActivityContext(),"facebook_native_id",inst.facebook_native_id);
                    AppUtils.saveIntPreference(getActivityContext(),"interstitial_position", inst.interstitial_position);
                    AppUtils.saveIntPreference(getActivityContext(),"direct_position", inst.direct_position);
                    AppUtils.saveIntPreference(getActivityContext(),"rotate_position", inst.rotate_position);

                    if(inst.category_id!=null)
                        AppUtils.saveStringPreference(getActivityContext(),"category_id",inst.category_id);

                    if(inst.meta_data!=null)
                        AppUtils.saveStringPreference(getActivityContext(),"meta_data",inst.meta_data);
                    ErrorLogger.logDebug(logTag,"PHOTO_IDEAS:" + AppUtils.getIntPreference(getActivityContext(),"photo_ideas", 0));
                    // The ideas button is shown for any non-zero photo_ideas value and hidden for
                    // 0.
                    if(AppUtils.getIntPreference(getActivityContext(),"photo_ideas", 0)!=0){
                        myIdeasButton.setVisibility(View.VISIBLE);
                    }else{
                        myIdeasButton.setVisibility(View.GONE);
                    }
                }
                // Cleared before refilling, so a response without statuscode 1 or without apps
                // leaves the strip empty and hides its icon.
                moreAppList.clear();
                if (inst != null && inst.statuscode == 1 && inst.moreAppDatas != null && !inst.moreAppDatas.isEmpty()) {
                    final String packageName = getActivityContext().getPackageName();
                    for (int i = 0; i < inst.moreAppDatas.size(); i++) {
                        // Skips this app's own package and every package already installed on the
                        // device.
                        if (!packageName.equals(inst.moreAppDatas.get(i).package_name)&&!AppUtils.isPackageInstalled(getActivityContext(), inst.moreAppDatas.get(i).package_name)) {
                            moreAppList.add(inst.moreAppDatas.get(i));
                        }
                    }
                }
                if(moreAppList.size()>0){
                    ErrorLogger.logDebug(logTag,"moreAppDatas:" + moreAppList.size());
                    // The order is shuffled on every parse, so the strip can list apps differently
                    // each launch.
                    Collections.shuffle(moreAppList);
                    Collections.shuffle(moreAppList);
                    moreAppsAdapter.setApps(moreAppList);
                    moreAppsIcon.setVisibility(View.VISIBLE);

                }else{
                    moreAppsAdapter.setApps(moreAppList);
                    moreAppsIcon.setVisibility(View.GONE);
                }
                // update_app 1 or 2, together with a server version code above the installed one,
                // cancels the pending tasks and passes the mode and URL to showAppUpdateDialog.
                // For example, server code 12 against installed 10 shows it; 10 against 10 does
                // not.
                if(inst != null && inst.statuscode==1&&(inst.update_app==1||inst.update_app==2)) {
                    if (inst.current_version_code > AppUtils.getAppVersionCode(getActivityContext())) {
                        handler.removeCallbacks(rateUsCheckTask);
                        handler.removeCallbacks(loadDataTask);
                        permissionHelper.showAppUpdateDialog(getActivityContext(),inst.update_app,inst.update_url);
                    }
                }
            }
            // Preloading is requested on every online call, even when the cache was empty or did
            // not parse to statuscode 1.
            if(AppUtils.isNetworkAvailable(getActivityContext()))
            requestPreLoadInterstitial();
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    public void clearImageCacheWeekly() {
        // Dates are kept as dd-MM-yyyy and reformatted to yyyy-MM-dd before daysBetween; a missing
        // preference falls back to a fixed past date, so a first launch is compared against that
        // date.
        String last_update = AppUtils.getStringPreference(getApplicationContext(), "last_user_update", "01-01-2016");
        String current_update = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        int days = AppUtils.daysBetween(AppUtils.reformatDate(last_update, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.reformatDate(current_update, "dd-MM-yyyy", "yyyy-MM-dd"));

        ErrorLogger.logDebug(logTag,"last_update:" + last_update);
        ErrorLogger.logDebug(logTag,"current_update:" + current_update);
        ErrorLogger.logDebug(logTag,"day_different:" + days);
        // Clears only after more than seven days, for example 8. The new date is saved only when
        // the loader instance exists and no clear throws; otherwise the clear is tried again on
        // the next launch.
        if (days > 7) {
            try {
                PixelWallDatabase database = new PixelWallDatabase(getActivityContext());
                database.clearImageData();
                ImageLoader manager = ImageLoader.getInstance();
                if (manager != null) {
                    manager.clearMemoryCache();
                    manager.clearDiskCache();
                    manager.clearDiscCache();
                    AppUtils.saveStringPreference(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }
    }
    private void openMainActivity(String path) {
        if (!hasStoragePermission()) {
            requestStoragePermission(Constants.permissionRequestText);
        } else {
            try {
                Intent intent = new Intent(getActivityContext(), MainActivity.class);
                intent.putExtra("text_path", path);
                // Request code 9824 makes onActivityResult run the back-press interstitial check
                // when MainActivity returns.
                startActivityWithAd(getActivityContext(),intent,9824);
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // Any returning screen first closes the spinner and any dialogs left open from before it
         // started.
         try {
            showProgress( false);
            permissionHelper.dismissDialog();
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
         // Returning from the gallery, the dashboard or MainActivity shows the back-press
         // interstitial only while online.
         if (requestCode == Constants.requestCodeGallery ||requestCode == Constants.requestCodeDashboard||requestCode==9824) {
            if (AppUtils.isNetworkAvailable(getActivityContext())) {
                checkBackPressInterstitialAd();
            }
        }else if (requestCode == 222) {
            // A result for request 222 reruns loadDataTask after 1000 ms, replacing any pending
            // run.
            handler.removeCallbacks(loadDataTask);
            handler.postDelayed(loadDataTask, 1000);
        } else if (requestCode == 444) {
            // 444 is TextActivity returning; a non-empty text_path continues to MainActivity
            // through the storage permission check.
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().containsKey("text_path")) {
                        String path = data.getStringExtra("text_path");
                        if (path != null && path.length() != 0) {
                           openMainActivity(path);
                        }
                    }
                }
            }
        }else if (requestCode == 888) {
            // 888 is the type dialog returning; both extras must be present and non-empty before
            // TextActivity opens.
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().containsKey("shayari_path") &&data.getExtras().containsKey("shayari_category")) {
                    String category = data.getStringExtra("shayari_category");
                    String path= data.getStringExtra("shayari_path");
                        if (category != null && category.length() != 0&&path != null && path.length() != 0) {
                            try {
                                ErrorLogger.logDebug(logTag, "shayari_path:" + path);
                                ErrorLogger.logDebug(logTag, "shayari_category:" + category);
                                Intent intent = new Intent(getActivityContext(), TextActivity.class);
                                // The chosen path is passed to TextActivity under a different key,
                                // edttext_path.
                                intent.putExtra("edttext_path",path);
                                intent.putExtra("shayari_category", category);
                                startActivityWithAd(getActivityContext(), intent, 444);
                            } catch (Exception ex) {
                                ErrorLogger.logSilently(ex);
                            }
                        }
                    }

                }
            }
        }
    }

    public void showRatingDialog() {
        try {
            // Closes any earlier dialog and resets the counter to 0 when the prompt is shown, so
            // the next prompt needs five more resumes.
            dismissRatingDialog();
                AppUtils.saveIntPreference(getActivityContext(), "rateus_count", 0);
                String msg_title = String.format(getString(R.string.title_rate_us), "" + getString(R.string.app_name));
                String msg_text = String.format(getString(R.string.msg_rate_us_desc), "" + getString(R.string.app_name));
                AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogThemeContext(getActivityContext()));
                builder.setTitle(msg_title);
                builder.setMessage(msg_text);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.btn_rate_us, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        try{
                            if(dialog!=null){
                                dialog.dismiss();
                            }
                            FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Dashboard", getString(R.string.btn_rate_us)+" Dialog");
                            // -1 stops all future counting and prompts, because onResume and
                            // rateUsCheckTask both skip that value.
                            AppUtils.saveIntPreference(getActivityContext(),"rateus_count",-1);
                            AppHelper.rateApp(getActivityContext());
                        }catch(Exception ex){
                            ErrorLogger.logException(ex);
                        }
                    }
                });

                builder.setNegativeButton(R.string.btn_remind_later, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                        try{
                            if(dialog!=null){
                                dialog.dismiss();
                            }
                            AppUtils.saveIntPreference(getActivityContext(),"rateus_count",0);
                        }catch(Exception ex){
                            ErrorLogger.logException(ex);
                        }
                    }
                });

                // Dismiss and cancel reset the count to 0 unless it is already -1, so any way of
                // closing other than rating restarts the count.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (AppUtils.getIntPreference(getActivityContext(), "rateus_count", 0) != -1) {
                            AppUtils.saveIntPreference(getActivityContext(), "rateus_count", 0);
                        }
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (AppUtils.getIntPreference(getActivityContext(), "rateus_count", 0) != -1) {
                            AppUtils.saveIntPreference(getActivityContext(), "rateus_count", 0);
                        }
                    }
                });
                // Kept in ratingDialog so clicks, onDestroy and the next showRatingDialog can
                // close it; button colours are set after show() because getButton has no buttons
                // before then.
                ratingDialog = builder.create();
                ratingDialog.show();
                ratingDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));
                ratingDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.bg_theme_system));

        } catch (Exception ex) {
            ErrorLogger.logSilently(ex);
        }
    }


    @Override
    public void onDestroy() {
        // Tasks are removed and requests cancelled before super.onDestroy, so no delayed run or
        // network callback reaches the finished screen.
        handler.removeCallbacks(rateUsCheckTask);
        handler.removeCallbacks(loadDataTask);
        try{
            if(httpClient!=null){
                httpClient.cancelRequests(getActivityContext(),true);
            }

            showProgress( false);
            permissionHelper.dismissDialog();
            dismissRatingDialog();
        }catch(Exception ex){
            ErrorLogger.logException(ex);
        }

        super.onDestroy();
    }

    private void showProgress(boolean show_progress) {
        // The loader is created once and reused across calls; hiding before it was ever created
        // does nothing.
        if (show_progress) {
            try {
                if(progressLoader==null){
                    progressLoader = new ProgressLoader(getActivityContext());
                }
                progressLoader.setColorResource(R.color.progress_loader);
                progressLoader.setCancelable(true);
                progressLoader.run();
            } catch (Exception ex) {
                try {
                    ErrorLogger.logException(ex);
                } catch (Exception ex2) {
                    ErrorLogger.logException(ex2);
                }
            }
        } else {
            try {
                if (progressLoader != null) {
                    progressLoader.dismiss();
                }
            } catch (Exception ex) {
                try {
                    ErrorLogger.logException(ex);
                } catch (Exception ex2) {
                    ErrorLogger.logException(ex2);
                }
            }
        }
    }

    private AlertDialog ratingDialog;

    private void dismissRatingDialog() {
        try {
            // Dismissed only if showing, then cancelled and the reference dropped, so a repeat
            // call does nothing.
            if (ratingDialog != null) {
                if (ratingDialog.isShowing()) {
                    ratingDialog.dismiss();
                }
                ratingDialog.cancel();
                ratingDialog = null;
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }



    public void rateApp() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivityContext())) {
                permissionHelper.showSettingsDialog(getActivityContext(), getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available), false);
            } else {
                FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Splash", getString(R.string.btn_rate_us));
                // Storing -1 before opening the rating flow stops the resume counter and the
                // dialog for good.
                AppUtils.saveIntPreference(getActivityContext(),"rateus_count",-1);
                AppHelper.rateApp(getActivityContext());
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }


    public void shareApp() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivityContext())) {
                permissionHelper.showSettingsDialog(getActivityContext(), getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available), false);
            } else {
                FirebaseAnalyticsHelper.trackEvent(getActivityContext(), "Google Play Store", "Splash", getString(R.string.btn_share_app));
                // Sharing is offered only while online; offline, the connection settings dialog
                // appears instead.
                AppHelper.shareApp(getActivityContext());
                }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

      @Override
    public void onBackPressed() {
          // A second press within three seconds closes the screen
          if(DelayGate.isBlocked()){
              // RESULT_OK is set before finishing, so the caller of this screen receives it.
              setResult(RESULT_OK);
              super.onBackPressed();
          }else{
              // Arms the gate for 3000 ms; until it expires, the next press takes the closing
              // branch.
              DelayGate.blockFor(3000);
              Toast.makeText(getActivityContext(),getString(R.string.exit_msg),Toast.LENGTH_SHORT).show();
          }
      }
}
