/*
 * Handles a launch that carries message extras: it records whether the "notify_open" extra was
 * present, logs the title, message, app_url and icon_url extras, then opens app_url or closes at
 * once when none is given. For Play Store links the id query parameter picks between opening the
 * installed app and showing its store page; other links go to whatever handles ACTION_VIEW. The
 * activity finishes right after handing off the link.
 */
package com.valratro.fivexdesigns;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fivex.name.on.photo.R;
import com.valratro.gaudesigns.common.AppHelper;
import com.valratro.gaudesigns.common.AppUtils;
import com.valratro.gaudesigns.common.ErrorLogger;

public class MyAlertDialogActivity extends BaseAdActivity {

    /**
     * Writes 1 or 0 under "notification_open"; when the intent has no extras at all nothing is
     * written and the earlier value stays.
     */
    private void saveNotificationOpenFlag(){
        if(getIntent() != null && getIntent().getExtras() != null){
            if(getIntent().hasExtra("notify_open")){
                AppUtils.saveIntPreference(getActivityContext(), "notification_open", 1);
            } else {
                AppUtils.saveIntPreference(getActivityContext(), "notification_open", 0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_alert_dialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        saveNotificationOpenFlag();

        // Stays empty without the "app_url" extra; getStringExtra may also return null, hence the
        // null test below.
        String appUrl = "";

        if(getIntent() != null && getIntent().hasExtra("title") ){
            ErrorLogger.logDebug("MyAlertDialogActivity", "title: "+getIntent().getStringExtra("title"));
        } if(getIntent() != null && getIntent().hasExtra("message") ){
            ErrorLogger.logDebug("MyAlertDialogActivity", "message: "+getIntent().getStringExtra("message"));
        } if(getIntent() != null && getIntent().hasExtra("app_url") ){
            appUrl = getIntent().getStringExtra("app_url");
            ErrorLogger.logDebug("MyAlertDialogActivity", "app_url: "+appUrl);
        } if(getIntent() != null && getIntent().hasExtra("icon_url") ){
            ErrorLogger.logDebug("MyAlertDialogActivity", "icon_url: "+getIntent().getStringExtra("icon_url"));
        }

        if(appUrl != null && appUrl.length() != 0){
            openLink(appUrl);
        } else {
            finish();
        }
    }

    // open the given url; Play Store links open the installed app or its store page
    public void openLink(String appUrl) {
        try {
            String packageName;
            // A plain substring test, so any URL containing that host text takes this path.
            if (appUrl.contains("play.google.com")) {
                Uri parsedUri = Uri.parse(appUrl);
                // getQueryParameter returns null when the URL has no id parameter, which sends the
                // link to the generic view below.
                packageName = parsedUri.getQueryParameter("id");

                try {
                    if (packageName != null && packageName.length() != 0) {
                        if (!AppUtils.isPackageInstalled(getActivityContext(), packageName)) {
                            AppHelper.rateAppByPackage(getActivityContext(), packageName);
                        } else {
                            AppHelper.openApp(getActivityContext(), packageName);
                        }
                    } else {
                        // Request code 108 is passed, but the activity finishes right after
                        // starting it.
                        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)), 108);
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            } else {
                try {
                    startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)), 108);
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
            // Reached after every branch, including when a launch failed and was only logged, so
            // the activity never stays open.
            finish();
        } catch (Exception e) {
            ErrorLogger.logSilently(e);
        }
    }
}
