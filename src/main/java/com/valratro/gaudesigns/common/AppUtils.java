/*
 * Static helpers for the app. Most of their state lives in one private preferences file named
 * after the package; three ad gates keep their counters there. Each gate needs its increment
 * method called once per counted action, and its check method called when an ad could appear; the
 * check reads the counters, decides, and resets or re-randomizes them. The picture helpers use one
 * folder under the public Pictures directory, with a fallback under the external storage root. The
 * other helpers cover network and device info, dates and sizes, package queries, bitmap capture
 * and saving, and HTTP client setup.
 */
package com.valratro.gaudesigns.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import com.android.alarmservice.AlarmReceiver;
import com.android.objects.ImageData;
import com.fivex.name.on.photo.R;
import com.valratro.fivexdesigns.MyApplication;
import com.valratro.gaudesigns.analytics.FirebaseAnalyticsHelper;
import com.valratro.gaudesigns.api.StringResolver;
import com.loopj.android.http.AsyncHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    public static String logTag = "Utils";

    /**
     * Writes to the preferences file named after the package, the same file every getter here
     * reads. apply() updates the in-memory copy at once and writes to disk in the background, so a
     * read right after this sees the new value. Failures are logged, not thrown.
     */
    public static void saveStringPreference(Context activity, String key, String value) {
        try {
            SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Not wrapped in try, so an error reaches the caller. For example, the key may hold a value of
     * another type.
     */
    public static String getStringPreference(Context activity, String key, String defValue) {
        SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        return pref.getString(key, defValue);
    }

    /**
     * Read-modify-write counters elsewhere in this class go through this method. They rely on
     * apply() making the new value visible to the next getIntPreference at once.
     */
    public static void saveIntPreference(Context activity, String key, Integer value) {
        try {
            SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * defValue is unboxed, so passing null throws when the key is absent.
     */
    public static Integer getIntPreference(Context activity, String key, Integer defValue) {
        SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        return pref.getInt(key, defValue);
    }

    /**
     * Stores send_push and other flags; failures are only logged.
     */
    public static void saveBooleanPreference(Context activity, String key, Boolean value) {
        try {
            SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * updateAlarmService reads send_push through this with a default of true, so a missing key
     * means notifications stay on.
     */
    public static boolean getBooleanPreference(Context activity, String key, Boolean defValue) {
        SharedPreferences pref = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        return pref.getBoolean(key, defValue);
    }

    /**
     * Checks only the mobile and Wi-Fi network types. A connection of any other type gives false,
     * as do a missing ConnectivityManager and any exception.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                // isConnectedOrConnecting also accepts a link that is still being set up, so true
                // does not promise traffic can flow yet.
                return (mobileInfo != null && mobileInfo.isConnectedOrConnecting()) ||
                        (wifiInfo != null && wifiInfo.isConnectedOrConnecting());
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return false;
    }

    /**
     * Returns the Settings.Secure ANDROID_ID, or a fixed placeholder text when that value is null,
     * empty, or the lookup throws. Callers always get a non-null string. addRequestHeaders sends
     * it as the device id header.
     */
    public static String getDeviceId(Context context) {
        String result = "No DeviceId";
        try {
            result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (result == null) {
                result = "No DeviceId";
            } else if (result.length() <= 0) {
                result = "No DeviceId";
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return result;
    }

    /**
     * Gives 0 if the package lookup fails, so 0 means the version is unknown.
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return versionCode;
    }

    /**
     * widthPixels follows the current orientation; 480 is returned only if reading the display
     * metrics throws.
     */
    public static int getScreenWidth(Context context) {
        int width = 480;
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            width = dm.widthPixels;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return width;
    }

    /**
     * The count starts from 0 when the key is absent, so the first call stores 1.
     */
    public static void incrementNotificationCount(Context context) {
        AppUtils.saveIntPreference(context, "notification_generate_count", AppUtils.getIntPreference(context, "notification_generate_count", 0) + 1);
    }

    /**
     * Resets only the interstitial gate that canShowAd uses, and picks a new threshold the same
     * way canShowAd does. The values read before the reset are not used for the decision.
     */
    public static void resetAdCounter(Context context) {
        try {
            int progressAdCounter = AppUtils.getIntPreference(context, "progress_ad_counter", 0);
            int progressAdTotal = AppUtils.getIntPreference(context, "interstitial_position", 5);
            int ad_counter_progress = AppUtils.getIntPreference(context, "ad_counter_progress", 0);
            int progress_ad_count = AppUtils.getIntPreference(context, "progress_ad_count", progressAdTotal);

            AppUtils.saveIntPreference(context, "progress_ad_counter", 0);
            AppUtils.saveIntPreference(context, "ad_counter_progress", 0);

            // Totals above 3 draw the threshold from total-2 to total, so the default 5 gives 3, 4
            // or 5. Smaller totals draw from 1 to total.
            if (progressAdTotal > 3) {
                AppUtils.saveIntPreference(context, "progress_ad_count", AppUtils.randomInRange(progressAdTotal - 2, progressAdTotal));
            } else {
                AppUtils.saveIntPreference(context, "progress_ad_count", AppUtils.randomInRange(1, progressAdTotal));
            }

            progress_ad_count = AppUtils.getIntPreference(context, "progress_ad_count", 0);

            ErrorLogger.logDebug(logTag, "resetAdCounter set after progress_ad_count:" + progress_ad_count);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both counters move together; canShowAd later resets them at different times.
     * progress_ad_counter runs toward the fixed total, and ad_counter_progress toward the random
     * threshold.
     */
    public static void incrementProgressAdCounter(Context context) {
        AppUtils.saveIntPreference(context, "progress_ad_counter", AppUtils.getIntPreference(context, "progress_ad_counter", 0) + 1);
        AppUtils.saveIntPreference(context, "ad_counter_progress", AppUtils.getIntPreference(context, "ad_counter_progress", 0) + 1);
    }

    /**
     * Decides whether an interstitial may show now; call incrementProgressAdCounter between
     * checks. Counter A is progress_ad_counter, counter B is ad_counter_progress, T is
     * interstitial_position (default 5) and C is progress_ad_count (default T). The branches are
     * checked in order: B equal to T, then A at least T, then B at least C. Example with T=5: five
     * increments make B=5, so an ad shows, both counters reset and C is redrawn, say 3. Three more
     * increments make A=B=3, B>=C, so an ad shows, only B resets and C becomes 6. Two more make
     * A=5, so all reset without an ad.
     */
    public static boolean canShowAd(Context context) {
        try {
            boolean show = false;
            int progressAdCounter = AppUtils.getIntPreference(context, "progress_ad_counter", 0);
            int progressAdTotal = AppUtils.getIntPreference(context, "interstitial_position", 5);
            int ad_counter_progress = AppUtils.getIntPreference(context, "ad_counter_progress", 0);
            int progress_ad_count = AppUtils.getIntPreference(context, "progress_ad_count", progressAdTotal);

            ErrorLogger.logDebug(logTag, "canShowAd #######################################");
            ErrorLogger.logDebug(logTag, "canShowAd progress_ad_counter:" + progressAdCounter);
            ErrorLogger.logDebug(logTag, "canShowAd interstitial_position:" + progressAdTotal);
            ErrorLogger.logDebug(logTag, "canShowAd ad_counter_progress:" + ad_counter_progress);
            ErrorLogger.logDebug(logTag, "canShowAd progress_ad_count:" + progress_ad_count);

            // Equality, not >=, is tested here. A B that passed T without matching it falls to the
            // later branches.
            if (ad_counter_progress == progressAdTotal) { // counter reached the position: always show
                show = true;
                AppUtils.saveIntPreference(context, "progress_ad_counter", 0);
                AppUtils.saveIntPreference(context, "ad_counter_progress", 0);

                // The new threshold uses the same draw as resetAdCounter. For T=2 it comes from
                // 1..2; for T=0, randomInRange(1,0) returns 0.
                if (progressAdTotal > 3) {
                    AppUtils.saveIntPreference(context, "progress_ad_count", AppUtils.randomInRange(progressAdTotal - 2, progressAdTotal));
                } else {
                    AppUtils.saveIntPreference(context, "progress_ad_count", AppUtils.randomInRange(1, progressAdTotal));
                }

                progress_ad_count = AppUtils.getIntPreference(context, "progress_ad_count", 0);

                ErrorLogger.logDebug(logTag, "canShowAd set after progress_ad_count:" + progress_ad_count);


            } else if (progressAdCounter >= progressAdTotal) { // pag umabot sa progress limit ng ad reset ang lahat
                // The long-run counter A has reached the total while B has not, so this round ends
                // without an ad. The next round starts from zeroed counters and a fresh threshold.
                AppUtils.saveIntPreference(context, "progress_ad_counter", 0);
                AppUtils.saveIntPreference(context, "ad_counter_progress", 0);

                if (progressAdTotal > 3) {
                    AppUtils.saveIntPreference(context, "progress_ad_count", AppUtils.randomInRange(progressAdTotal - 2, progressAdTotal));
                } else {
                    AppUtils.saveIntPreference(context, "progress_ad_count", AppUtils.randomInRange(1, progressAdTotal));
                }

                progress_ad_count = AppUtils.getIntPreference(context, "progress_ad_count", 0);

                ErrorLogger.logDebug(logTag, "canShowAd set without progress_ad_count:" + progress_ad_count);

            } else { // check if pwede ng ad
                // B is read again from preferences; nothing has written it since the first read,
                // so the value matches.
                ad_counter_progress = AppUtils.getIntPreference(context, "ad_counter_progress", 0);

                ErrorLogger.logDebug(logTag, "canShowAd check ad_counter_progress:" + ad_counter_progress);

                // Only B resets when this fires. A keeps counting, so the second branch can still
                // end the round once A reaches T.
                if (ad_counter_progress >= progress_ad_count) { // pwede ng ad
                    show = true;
                    AppUtils.saveIntPreference(context, "ad_counter_progress", 0);

                    // The next threshold becomes T+1, for example 6 when T=5. B usually hits A's
                    // reset first, so a second ad in the same round is unlikely.
                    progressAdTotal = progressAdTotal + 1;
                    AppUtils.saveIntPreference(context, "progress_ad_count", progressAdTotal);

                    progress_ad_count = AppUtils.getIntPreference(context, "progress_ad_count", 0);

                    ErrorLogger.logDebug(logTag, "canShowAd set rotate progress_ad_count:" + progress_ad_count);
                }
            }

            return show;
        } catch (Exception e) {
            ErrorLogger.logSilently(e);
        }

        return false;
    }

    /**
     * Feeds canShowDirectAd, with the same two-counter pattern as incrementProgressAdCounter under
     * separate keys.
     */
    public static void incrementDirectAdCounter(Context context) {
        AppUtils.saveIntPreference(context, "rotate_ad_direct_counter", AppUtils.getIntPreference(context, "rotate_ad_direct_counter", 0) + 1);
        AppUtils.saveIntPreference(context, "ad_direct_counter_rotate", AppUtils.getIntPreference(context, "ad_direct_counter_rotate", 0) + 1);
    }

    /**
     * Same decision rules as canShowAd. Here the counters are rotate_ad_direct_counter and
     * ad_direct_counter_rotate, the total is direct_position (default 3) and the threshold is
     * direct_ad_count. With the default 3, a redrawn threshold always comes from 1..3, because the
     * total-2 range applies only above 3.
     */
    public static boolean canShowDirectAd(Context context) {
        try {
            boolean show = false;
            int progressAdCounter = AppUtils.getIntPreference(context, "rotate_ad_direct_counter", 0);
            int progressAdTotal = AppUtils.getIntPreference(context, "direct_position", 3);
            int ad_counter_progress = AppUtils.getIntPreference(context, "ad_direct_counter_rotate", 0);
            int progress_ad_count = AppUtils.getIntPreference(context, "direct_ad_count", progressAdTotal);

            ErrorLogger.logDebug(logTag, "canShowDirectAd #######################################");
            ErrorLogger.logDebug(logTag, "canShowDirectAd rotate_ad_direct_counter:" + progressAdCounter);
            ErrorLogger.logDebug(logTag, "canShowDirectAd direct_position:" + progressAdTotal);
            ErrorLogger.logDebug(logTag, "canShowDirectAd ad_direct_counter_rotate:" + ad_counter_progress);
            ErrorLogger.logDebug(logTag, "canShowDirectAd direct_ad_count:" + progress_ad_count);

            if (ad_counter_progress == progressAdTotal) { // counter reached the position: always show
                show = true;
                AppUtils.saveIntPreference(context, "rotate_ad_direct_counter", 0);
                AppUtils.saveIntPreference(context, "ad_direct_counter_rotate", 0);

                if (progressAdTotal > 3) {
                    AppUtils.saveIntPreference(context, "direct_ad_count", AppUtils.randomInRange(progressAdTotal - 2, progressAdTotal));
                } else {
                    AppUtils.saveIntPreference(context, "direct_ad_count", AppUtils.randomInRange(1, progressAdTotal));
                }

                progress_ad_count = AppUtils.getIntPreference(context, "direct_ad_count", 0);

                ErrorLogger.logDebug(logTag, "canShowDirectAd set after direct_ad_count:" + progress_ad_count);

            } else if (progressAdCounter >= progressAdTotal) { // pag umabot sa progress limit ng ad reset ang lahat
                AppUtils.saveIntPreference(context, "rotate_ad_direct_counter", 0);
                AppUtils.saveIntPreference(context, "ad_direct_counter_rotate", 0);

                if (progressAdTotal > 3) {
                    AppUtils.saveIntPreference(context, "direct_ad_count", AppUtils.randomInRange(progressAdTotal - 2, progressAdTotal));
                } else {
                    AppUtils.saveIntPreference(context, "direct_ad_count", AppUtils.randomInRange(1, progressAdTotal));
                }

                progress_ad_count = AppUtils.getIntPreference(context, "direct_ad_count", 0);

                ErrorLogger.logDebug(logTag, "canShowDirectAd set without direct_ad_count:" + progress_ad_count);

            } else { // check if pwede ng ad

                ad_counter_progress = AppUtils.getIntPreference(context, "ad_direct_counter_rotate", 0);

                ErrorLogger.logDebug(logTag, "canShowDirectAd check ad_direct_counter_rotate:" + ad_counter_progress);

                if (ad_counter_progress >= progress_ad_count) { // pwede ng ad
                    show = true;
                    AppUtils.saveIntPreference(context, "ad_direct_counter_rotate", 0);

                    progressAdTotal = progressAdTotal + 1;
                    AppUtils.saveIntPreference(context, "direct_ad_count", progressAdTotal);
                    progress_ad_count = AppUtils.getIntPreference(context, "direct_ad_count", 0);

                    ErrorLogger.logDebug(logTag, "canShowDirectAd set rotate direct_ad_count:" + progress_ad_count);
                }
            }

            return show;
        } catch (Exception e) {
            ErrorLogger.logSilently(e);
        }

        return false;
    }

    /**
     * Feeds canShowRotateAd; its keys are separate from the other two gates, so the three
     * schedules run independently.
     */
    public static void incrementRotateAdCounter(Context context) {
        AppUtils.saveIntPreference(context, "rotate_ad_counter", AppUtils.getIntPreference(context, "rotate_ad_counter", 0) + 1);
        AppUtils.saveIntPreference(context, "ad_counter_rotate", AppUtils.getIntPreference(context, "ad_counter_rotate", 0) + 1);
    }

    /**
     * Same decision rules as canShowAd, with rotate_ad_counter, ad_counter_rotate, rotate_position
     * (default 3) and rotate_ad_count. A failure anywhere is logged silently and counts as "do not
     * show".
     */
    public static boolean canShowRotateAd(Context context) {
        try {
            boolean show = false;
            int progressAdCounter = AppUtils.getIntPreference(context, "rotate_ad_counter", 0);
            int progressAdTotal = AppUtils.getIntPreference(context, "rotate_position", 3);
            int ad_counter_progress = AppUtils.getIntPreference(context, "ad_counter_rotate", 0);
            int progress_ad_count = AppUtils.getIntPreference(context, "rotate_ad_count", progressAdTotal);

            ErrorLogger.logDebug(logTag, "canShowRotateAd #######################################");
            ErrorLogger.logDebug(logTag, "canShowRotateAd rotate_ad_counter:" + progressAdCounter);
            ErrorLogger.logDebug(logTag, "canShowRotateAd rotate_position:" + progressAdTotal);
            ErrorLogger.logDebug(logTag, "canShowRotateAd ad_counter:" + ad_counter_progress);
            ErrorLogger.logDebug(logTag, "canShowRotateAd rotate_ad_count:" + progress_ad_count);

            if (ad_counter_progress == progressAdTotal) { // counter reached the position: always show
                show = true;
                AppUtils.saveIntPreference(context, "rotate_ad_counter", 0);
                AppUtils.saveIntPreference(context, "ad_counter_rotate", 0);

                if (progressAdTotal > 3) {
                    AppUtils.saveIntPreference(context, "rotate_ad_count", AppUtils.randomInRange(progressAdTotal - 2, progressAdTotal));
                } else {
                    AppUtils.saveIntPreference(context, "rotate_ad_count", AppUtils.randomInRange(1, progressAdTotal));
                }
                progress_ad_count = AppUtils.getIntPreference(context, "rotate_ad_count", 0);

                ErrorLogger.logDebug(logTag, "canShowRotateAd set after rotate_ad_count:" + progress_ad_count);

            } else if (progressAdCounter >= progressAdTotal) { // pag umabot sa progress limit ng ad reset ang lahat
                AppUtils.saveIntPreference(context, "rotate_ad_counter", 0);
                AppUtils.saveIntPreference(context, "ad_counter_rotate", 0);

                if (progressAdTotal > 3) {
                    AppUtils.saveIntPreference(context, "rotate_ad_count", AppUtils.randomInRange(progressAdTotal - 2, progressAdTotal));
                } else {
                    AppUtils.saveIntPreference(context, "rotate_ad_count", AppUtils.randomInRange(1, progressAdTotal));
                }
                progress_ad_count = AppUtils.getIntPreference(context, "rotate_ad_count", 0);

                ErrorLogger.logDebug(logTag, "canShowRotateAd set without rotate_ad_count:" + progress_ad_count);

            } else { // check if pwede ng ad

                ad_counter_progress = AppUtils.getIntPreference(context, "ad_counter_rotate", 0);

                ErrorLogger.logDebug(logTag, "canShowRotateAd check ad_counter:" + ad_counter_progress);

                if (ad_counter_progress >= progress_ad_count) { // pwede ng ad
                    show = true;
                    AppUtils.saveIntPreference(context, "ad_counter_rotate", 0);

                    progressAdTotal = progressAdTotal + 1;
                    AppUtils.saveIntPreference(context, "rotate_ad_count", progressAdTotal);

                    progress_ad_count = AppUtils.getIntPreference(context, "rotate_ad_count", 0);
                    ErrorLogger.logDebug(logTag, "canShowRotateAd set rotate rotate_ad_count:" + progress_ad_count);

                }
            }

            return show;
        } catch (Exception e) {
            ErrorLogger.logSilently(e);
        }

        return false;
    }

    /**
     * The gallery refresh runs even when the file did not exist or the delete failed.
     */
    public static void removeFromDownload(Context context, File outputFile) {
        try {
            if (outputFile.exists()) {
                ErrorLogger.logDebug("removeFromDownload", "exists");
                boolean delete = outputFile.delete();
                if (delete) {
                    ErrorLogger.logDebug("removeFromDownload", " deleted from download folder");
                }
            } else {
                ErrorLogger.logDebug("removeFromDownload", " file not exist to delete from download folder");
            }
            // Goes through MyApplication; see registerFile.
            registerFile(context, outputFile);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Assumes the application context is a MyApplication. Any other class throws
     * ClassCastException here, which is caught and logged.
     */
    public static void registerFile(Context context, File outputFile) {
        try {
            ((MyApplication) context.getApplicationContext()).refreshGallery(outputFile);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * saveBitmap calls this right after writing a file so the new image is handed to
     * MyApplication.scanMediaFile.
     */
    public static void unregisterFile(Context context, File outputFile) {
        try {
            ((MyApplication) context.getApplicationContext()).scanMediaFile(outputFile);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Before API 11 only the light no-title theme exists; newer devices get the Holo light dialog
     * theme without an action bar.
     */
    public static ContextThemeWrapper getDialogThemeContext(final Activity activity) {
        ContextThemeWrapper cw = new
                ContextThemeWrapper(activity, android.R.style.Theme_Light_NoTitleBar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            cw = new ContextThemeWrapper(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        }
        return cw;
    }

    /**
     * Returns the absolute path of the pictures folder, creating it if needed, or an empty string
     * when neither location can be used. Only when showSdScannerIfFailed is true, a failure logs
     * an analytics event and shows a dialog that opens this app's system settings page.
     */
    public static String getPicturesDirectoryPath(final Activity activity, boolean showSdScannerIfFailed) {
        String dirPath = "";
        boolean canReadWrite = false;

        ErrorLogger.logDebug(logTag, "canReadWritePermission");
        // Fallback parent, used only when the folder cannot be created under the public Pictures
        // directory.
        File dataDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

        File file = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Acme Creations");

        // An existing folder counts as usable without a write test; only a fresh mkdirs result is
        // checked. findSavedPicture, listSavedPictures and saveBitmap repeat this same resolution.
        if (!file.exists()) {
            canReadWrite = file.mkdirs();
            if (!canReadWrite) {
                ErrorLogger.logDebug("savePicture", file + " not success");
                file = new File(dataDirectory, "Acme Creations");
                if (!file.exists()) {
                    canReadWrite = file.mkdirs();
                } else {
                    canReadWrite = true;
                }
            }
        } else {
            canReadWrite = true;
        }

        if (canReadWrite) {
            ErrorLogger.logDebug("savePicture", file + " is success");
            dirPath = file.getAbsolutePath();
            ErrorLogger.logDebug(logTag, "External Storage dirPath: " + dirPath);
        } else if (showSdScannerIfFailed) {

            // Tracking is in its own try so an analytics failure does not stop the dialog.
            try {
                FirebaseAnalyticsHelper.trackEvent(activity,
                        "Google Play Store",
                        "Sd Card Scanner",
                        activity.getString(R.string.btn_sdcard_scan)
                );
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }

            try {
                // The themed context from getDialogThemeContext gives the Holo dialog look on API
                // 11 and later.
                AlertDialog.Builder builder = new AlertDialog.Builder(getDialogThemeContext(activity));
                builder.setMessage(R.string.sdcard_scan_message);
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.btn_sdcard_scan,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                try {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }

                                    // Opens this package's details screen in system settings. The
                                    // result arrives in the activity's onActivityResult under
                                    // Constants.requestCodeAppSettings, so the caller can retry
                                    // there.
                                    Intent intent = new Intent(
                                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package",
                                            activity.getPackageName(), null);

                                    intent.setData(uri);
                                    activity.startActivityForResult(intent, Constants.requestCodeAppSettings);

                                } catch (Exception e) {
                                    ErrorLogger.reportException(activity, "CreateDir", e);
                                }
                            }

                        }
                );
                builder.setNegativeButton(R.string.btn_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                if (dialog != null) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        ErrorLogger.logException(e);
                                    }
                                }
                            }
                        }
                );

                final AlertDialog alertDialog = builder.create();

                // getButton returns null until the dialog is shown, so the button colors can only
                // be set after show().
                alertDialog.show();
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(activity.getResources().getColor(R.color.bg_theme_system));
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.bg_theme_system));

            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
        return dirPath;
    }

    /**
     * Builds the expected file name from the image id and name with a .jpg suffix, then returns
     * the first path in the folder that contains it, or null. A null listFiles() result throws
     * inside the try and also gives null.
     */
    public static String findSavedPicture(Activity activity, ImageData imageData) {
        try {
            boolean canReadWrite = false;
            String photoName = "Name on Pics_" + imageData.id + "_" + imageData.name + ".jpg";

            File dataDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

            File file = new File(
                    Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Acme Creations");

            if (!file.exists()) {
                canReadWrite = file.mkdirs();
                if (!canReadWrite) {
                    ErrorLogger.logDebug("savePicture", file + " not success");
                    file = new File(dataDirectory, "Acme Creations");
                    if (!file.exists()) {
                        canReadWrite = file.mkdirs();
                    } else {
                        canReadWrite = true;
                    }
                }
            } else {
                canReadWrite = true;
            }

            if (canReadWrite) {
                if (file.exists() && file.isDirectory()) {
                    // Matching uses contains on the full path, so a longer name that embeds
                    // photoName also matches. The first entry in listing order wins.
                    for (File f : file.listFiles()) {
                        String filePath = f.getAbsolutePath();
                        if (filePath.contains(photoName)) {
                            return filePath;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return null;
    }

    /**
     * Returns absolute paths of files whose names start with the saved-picture prefix, newest
     * first. If the folder cannot be used, the list is empty. This method has no try, so an
     * exception from the directory checks reaches the caller.
     */
    public static ArrayList<String> listSavedPictures() {
        ArrayList<String> result = new ArrayList<>();
        boolean canReadWrite = false;

        File dataDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

        File file = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Acme Creations");

        if (!file.exists()) {
            canReadWrite = file.mkdirs();
            if (!canReadWrite) {
                ErrorLogger.logDebug("savePicture", file + " not success");
                file = new File(dataDirectory, "Acme Creations");
                if (!file.exists()) {
                    canReadWrite = file.mkdirs();
                } else {
                    canReadWrite = true;
                }
            }
        } else {
            canReadWrite = true;
        }

        if (canReadWrite) {
            if (file.exists() && file.isDirectory()) {
                File files[] = file.listFiles();

                // listFiles() may return null on an I/O error; the null check in the loop
                // condition turns that into an empty result.
                for (int i = 0; files != null && i < files.length; i++) {
                    if (files[i].getAbsolutePath().contains("Name on Pics")) {
                        if (files[i].getName().startsWith("Name on Pics")) {
                            result.add(files[i].getAbsolutePath());
                        }
                    }
                }
            }
        }

        // Sorts by ascending modification time, then reverses, so the newest file comes first.
        // Files that cannot be read report lastModified 0 and end up last.
        Collections.sort(result, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.compare(new File(a).lastModified(), new File(b).lastModified());
            }
        });
        Collections.reverse(result);

        return result;
    }

    /**
     * Checks for the exact name in the resolved pictures folder, unlike findSavedPicture, which
     * scans for a substring. The false flag keeps the settings dialog from appearing during this
     * check.
     */
    public static boolean isPhotoExistInSdCard(Activity activity, ImageData imageData) {
        boolean exist = false;
        try {
            String photoName = "Name on Pics_" + imageData.id + "_" + imageData.name + ".jpg";
            File savedFile = new File(getPicturesDirectoryPath(activity, false), photoName);

            ErrorLogger.logDebug("isPhotoExistInSDCard", "photoname:" + photoName);
            ErrorLogger.logDebug("isPhotoExistInSDCard", "file:" + savedFile.getAbsolutePath());

            if (savedFile.exists()) {
                ErrorLogger.logDebug("isPhotoExistInSDCard", "file exists:" + savedFile.getAbsolutePath());
                exist = true;
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return exist;
    }


    public static boolean fileExists(Context context, String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Returns an int between minimum and maximum inclusive when minimum <= maximum. Example for
     * (3,5): the raw value lies in [3,6) and rounds to 3, 4, 5 or 6, and 6 is clamped to 5. So 5
     * comes from raw values 4.5 and up, which is half the span, while 3 comes only from [3,3.5).
     */
    public static int randomInRange(int minimum, int maximum) {
        // The +1 widens the span so maximum can be reached. Math.round on the float gives a
        // nearest-integer result, not a floor.
        int result = Math.round((float) (minimum + Math.random() * ((maximum - minimum) + 1)));
        // The clamp also decides the reversed case: for (1,0) the span is 0, result is 1, and 0 is
        // returned.
        if (result < maximum) {
            return result;
        } else {
            return maximum;
        }
    }

    /**
     * Joins trimmed ids with commas, then strips every remaining space. For example, " 12" and "3
     * 4" become "12,34". An empty list gives "", and a null id throws, because nothing here
     * catches it.
     */
    public static String joinImageIds(ArrayList<ImageData> items) {
        StringBuilder strbuff = new StringBuilder();
        for (ImageData item : items) {
            if (strbuff.length() > 0) {
                strbuff.append(",");
            }
            strbuff.append(item.id.trim());
        }
        String result = strbuff.toString().replace(" ", "");
        ErrorLogger.logDebug("", "" + result);
        return result;
    }

    /**
     * Returns an absolute epoch time in milliseconds, a random number of days ahead at a random
     * daytime minute. If anything throws, Constants.timeoutMillis is returned unchanged.
     */
    public static long computeNextRepeatTime(int repeatDay) {
        long result = Constants.timeoutMillis;
        try {
            int freq = repeatDay;
            ErrorLogger.logDebug(logTag, "freq:" + freq);

            Calendar calendar = Calendar.getInstance();
            Date now = calendar.getTime();

            // The day offset ranges from repeatDay to repeatDay+2; for repeatDay=1 it is 1, 2 or 3
            // days after today.
            calendar.add(Calendar.DAY_OF_YEAR, AppUtils.randomInRange(freq, freq + 2));

            // The hour is 6..21 and the minute 1..59, so the time falls between 06:01 and 21:59
            // local time. Seconds and milliseconds are zeroed below.
            int randomHour = AppUtils.randomInRange(6, 21);
            int randomMin = AppUtils.randomInRange(1, 59);

            calendar.set(Calendar.HOUR_OF_DAY, randomHour);
            calendar.set(Calendar.MINUTE, randomMin);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            Date check = calendar.getTime();

            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS aa", Locale.getDefault());

            String formattedNow = df.format(now);
            String formattedCheck = df.format(check);

            ErrorLogger.logDebug(logTag, formattedNow);
            ErrorLogger.logDebug(logTag, formattedCheck);

            // The formatted strings above are only logged; the result is the Calendar's
            // millisecond value.
            result = check.getTime();

        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return result;
    }

    /**
     * Only a start request with send_push true, the default when unset, leads to restartAlarm;
     * every other case stops the alarm. The stored REPEAT_TIME is only logged.
     */
    public static void updateAlarmService(boolean isStart, Context mContext) {
        String previousRepeat = getStringPreference(mContext, "REPEAT_TIME", "N/A");
        ErrorLogger.logDebug(logTag, "notification service previous repeated " + previousRepeat);

        if (isStart) {
            if (getBooleanPreference(mContext, "send_push", true)) {
                restartAlarm(mContext);
            } else {
                stopAlarm(mContext);
            }
        } else {
            stopAlarm(mContext);
        }
    }

    /**
     * Cancelling first means startAlarm never runs on top of an alarm this code had already set.
     */
    public static void restartAlarm(Context context) {
        stopAlarm(context);
        startAlarm(context);
    }

    /**
     * A fresh AlarmReceiver is created for each call; failures are only debug-logged.
     */
    public static void startAlarm(Context context) {
        try {
            AlarmReceiver alarm = new AlarmReceiver();
            alarm.setAlarm(context);
        } catch (Exception e) {
            ErrorLogger.logDebug(logTag, "In Stop Profile " + e.toString());
        }

    }

    public static void stopAlarm(Context context) {
        try {
            AlarmReceiver alarm = new AlarmReceiver();
            alarm.cancelAlarm(context);
            ErrorLogger.logDebug(logTag, "after stoping : Alarm is not active");
        } catch (Exception e) {
            ErrorLogger.logDebug(logTag, "In Stop Profile " + e.toString());
        }
    }

    /**
     * Parses both dates as yyyy-MM-dd and returns end minus start in whole days, so reversed dates
     * give a negative count. A parse failure returns 0, the same value as equal dates.
     */
    public static int daysBetween(String startDate, String endDate) {
        int result = 0;

        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        Date sDate;
        try {
            sDate = myFormat.parse(startDate);
            Date eDate = myFormat.parse(endDate);

            if (sDate != null && eDate != null) {
                long sDateTime = sDate.getTime();
                long eDateTime = eDate.getTime();
                long diff = eDateTime - sDateTime;
                // For example, a span that crosses the spring clock change is 23 hours, which
                // divides to about 0.958 and rounds to 1.
                long diffInDays = Math.round(diff / (24 * 60 * 60 * 1000.0)); // milliseconds-seconds-minutes-hours, rounded over a daylight-saving change
                return (int) diffInDays;
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        return result;
    }

    /**
     * Both strings must hold decimal longs. A null, empty or unparseable value gives 0, the same
     * as equal values.
     */
    public static long getLongDifference(String firstLong, String secondLong) {
        try {

            if (firstLong == null || firstLong.length() == 0) {
                return 0;
            }

            if (secondLong == null || secondLong.length() == 0) {
                return 0;
            }

            long firstValue = Long.parseLong(firstLong);
            long secondValue = Long.parseLong(secondLong);

            // The result is the second minus the first; for "100" and "250" it is 150.
            return secondValue - firstValue;
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        return 0l;
    }

    /**
     * Returns "" if the date does not parse with oldFormat, so callers cannot tell a failure from
     * an empty result. Both formats use the default locale.
     */
    public static String reformatDate(String date, String oldFormat, String newFormat) {
        String result = "";
        SimpleDateFormat m_ISO8601Local = new SimpleDateFormat(oldFormat, Locale.getDefault());
        try {
            Date parsed = m_ISO8601Local.parse(date);
            SimpleDateFormat newDate = new SimpleDateFormat(newFormat, Locale.getDefault());
            result = newDate.format(parsed);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        return result;
    }

    /**
     * date is epoch milliseconds, formatted in the default time zone and locale.
     */
    public static String formatDate(long date, String format) {
        String result = "";
        SimpleDateFormat m_ISO8601Local = new SimpleDateFormat(format, Locale.getDefault());
        try {
            Date parsed = new Date(date);
            result = m_ISO8601Local.format(parsed);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        return result;
    }

    /**
     * Returns 0 when the package query throws, the same value as finding no such apps.
     */
    public static int countNonSystemApps(Context context) {
        int count = 0;
        try {
            PackageManager pm = context.getPackageManager();

            for (ApplicationInfo ai : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
                // Apps flagged FLAG_SYSTEM are skipped, and that includes system apps updated by
                // the user, which keep the flag.
                if (!isSystemApp(ai)) {
                    count++;
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
            count = 0;
        }

        return count;
    }

    private static boolean isSystemApp(ApplicationInfo pInfo) {
        return ((pInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount gives false.
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Gives the free space on the internal data partition as text from formatFileSize, or "" on
     * failure.
     */
    public static String getInternalAvailableSpace() {
        String result = "";
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            // Both values are held as long before they are multiplied, so the byte count cannot
            // overflow int on large partitions.
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            result = formatFileSize(availableBlocks*blockSize);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return result;
    }

    public static String getInternalTotalSpace() {
        String result = "";
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            result = formatFileSize(totalBlocks*blockSize);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return result;
    }


    /**
     * Gives "" when external storage is not mounted, the same as a failure.
     */
    public static String getExternalAvailableSpace() {
        String result = "";
        try {
            if (isExternalStorageMounted()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                result = formatFileSize(availableBlocks*blockSize);
            } else {
                result = "";
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return result;
    }

    public static String getExternalTotalSpace() {
        String result = "";
        try {
            if (isExternalStorageMounted()) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                result = formatFileSize(totalBlocks*blockSize);
            } else {
                result = "";
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return result;
    }
    /**
     * Divides by 1024 at most twice, with truncation, then adds commas every three digits and a KB
     * or MB suffix with no space. Example: 5,000,000,000 bytes becomes 4,882,812 KB, then 4,768
     * MB, and the result is "4,768MB". Values below 1024 get no suffix, for example "512".
     */
    public static String formatFileSize(long size) {
        String result = "";
        try {
            String suffix = null;

            if (size >= 1024) {
                suffix = "KB";
                size /= 1024;
                if (size >= 1024) {
                    suffix = "MB";
                    size /= 1024;
                }
            }

            StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

            // Commas go in from the right. For "4768" the first offset is 1, giving "4,768", and
            // the next offset is -2, which ends the loop.
            int commaOffset = resultBuffer.length() - 3;
            while (commaOffset > 0) {
                resultBuffer.insert(commaOffset, ',');
                commaOffset -= 3;
            }

            if (suffix != null) resultBuffer.append(suffix);
            result = resultBuffer.toString();
        } catch (Exception e){
            ErrorLogger.logException(e);
        }
        return result;
    }

    /**
     * Only NameNotFoundException is caught, so other failures from the package manager reach the
     * caller.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Pins the intent to the first resolved activity whose lowercased package name starts with
     * packagename; with no match the intent stays as it was. The prefix itself is not lowercased,
     * so callers must pass it in lower case to match.
     */
    public static void setPreferredPackage(Context context, Intent intent, String packagename) {
        List<ResolveInfo> appList = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        for (ResolveInfo info : appList) {
            ErrorLogger.logDebug("packageName:", "" + info.activityInfo.packageName.toLowerCase());
            if (info.activityInfo.packageName.toLowerCase().startsWith(packagename)) {
                intent.setPackage(info.activityInfo.packageName);
                break;
            }
        }
    }

    /**
     * The cache is built, copied into a new bitmap, then destroyed, in that order. Any exception
     * is logged silently and gives null.
     */
    public static Bitmap viewToBitmap(FrameLayout holder) {
        Bitmap bitmap = null;
        try {
            holder.buildDrawingCache();
            bitmap = Bitmap.createBitmap(holder.getDrawingCache());
            holder.destroyDrawingCache();
        } catch (Exception e) {
            ErrorLogger.logSilently(e);
        }
        return bitmap;

    }

    /**
     * Writes the bitmap to the resolved pictures folder as fileName.fileFormat and returns the
     * absolute path, or null on any failure. A file that already exists is overwritten.
     */
    public static String saveBitmap(Context mContext, Bitmap savedBitmap, String fileName, int quality, String fileFormat){
        String savePath = null;
        boolean canReadWrite = false;
        File dataDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        File file = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Acme Creations");

        if (!file.exists()) {
            canReadWrite = file.mkdirs();
            if (!canReadWrite) {
                ErrorLogger.logDebug("savePicture", file + " not success");
                file = new File(dataDirectory, "Acme Creations");
                if (!file.exists()) {
                    canReadWrite = file.mkdirs();
                } else {
                    canReadWrite = true;
                }
            }
        } else {
            canReadWrite = true;
        }

        if (canReadWrite) {
            ErrorLogger.logDebug("savePicture", file + " is success");

            // The extension is whatever the caller passed; only the format choice below compares
            // it case-insensitively.
            File savedFile = new File(file, fileName + "." + fileFormat);

            try {
                // createNewFile returns false for an existing file, and the stream below then
                // truncates that file, which is how overwriting happens.
                savedFile.createNewFile();
                try (FileOutputStream fOut = new FileOutputStream(savedFile)) {
                    // Only "jpg" gives JPEG; "png" and every other value write PNG, which ignores
                    // quality.
                    if (fileFormat.equalsIgnoreCase("png")) {
                        savedBitmap.compress(Bitmap.CompressFormat.PNG, quality, fOut);
                    } else if (fileFormat.equalsIgnoreCase("jpg")) {
                        savedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
                    } else {
                        savedBitmap.compress(Bitmap.CompressFormat.PNG, quality, fOut);
                    }

                    fOut.close();

                    // Passes the written file to MyApplication.scanMediaFile; see unregisterFile.
                    AppUtils.unregisterFile(mContext, savedFile);

                    ErrorLogger.logDebug("savePicture", "file:" + savedFile.getAbsolutePath());
                    savePath = savedFile.getAbsolutePath();
                } catch (Exception e) {
                    ErrorLogger.logDebug("savePicture", "cannot save picture");
                    ErrorLogger.reportException(mContext, "savePicture", e);
                }
            } catch (IOException e) {
                ErrorLogger.logDebug("savePicture", "cannot save picture");
                ErrorLogger.reportException(mContext, "savePicture", e);
            }
        } else {
            ErrorLogger.logDebug("savePicture", file + " not success");
        }

        return savePath;
    }


    /**
     * Fills a 320x320 ARGB_8888 bitmap with one color; the paint uses its default fill style, so
     * the rectangle covers every pixel.
     */
    public static Bitmap createColorBitmap(int color) {
        Bitmap b = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        p.setColor(color);
        c.drawRect(0, 0, 320, 320, p);
        return b;
    }

    /**
     * Configures a shared AsyncHttpClient before a request. The header names and the key value
     * come from StringResolver. Any exception is logged, and settings applied before it stay on
     * the client.
     */
    public static void addRequestHeaders(Context activity, AsyncHttpClient client, boolean needsToken) {
        try {
            StringResolver sr = new StringResolver();

            // The user agent comes from the stored USER_AGENT value, or "" when none is stored.
            client.setUserAgent(AppUtils.getStringPreference(activity, "USER_AGENT", ""));
            client.setTimeout(60000);
            client.setEnableRedirects(true);

            // -- default headers
            if (needsToken) {
                // The token header is sent only when the caller asks for it and a non-empty token
                // is stored; otherwise the request goes without it.
                if (getStringPreference(activity, "token", "").length() > 0) {
                    client.addHeader(sr.getTokenHeaderName(), AppUtils.getStringPreference(activity, "token", ""));
                }
            }

            // These headers are added on every call, with or without a token. addHeader appends,
            // so reusing one client for another call adds them again.
            client.addHeader(sr.getKeyHeaderName(), sr.getKeyHeaderValue());
            client.addHeader(sr.getPackageHeaderName(), activity.getPackageName());
            client.addHeader(sr.getDeviceIdHeaderName(), AppUtils.getDeviceId(activity));
            client.addHeader(sr.getFlagHeaderName(), "1");

        } catch (Exception e){
            ErrorLogger.logException(e);
        }
    }

}
