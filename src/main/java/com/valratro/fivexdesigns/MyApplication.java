/*
 * Sets up app-wide services when the process starts: startup hooks, a stored user-agent string,
 * and the shared Universal Image Loader with memory and unlimited disk caching. It also holds an
 * image list and a total count that other screens read and write through the getters and setters.
 * When setImages receives more than one image, it picks one at random and saves it as JSON under
 * APP_NOTIFY_DATA. Two media scanner helpers register saved files with the gallery, and logEvent
 * and logViewItem silently drop events until initAnalytics has set the FirebaseAnalytics instance.
 */
package com.valratro.fivexdesigns;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.android.objects.ImageData;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.valratro.gaudesigns.common.AppUtils;
import com.valratro.gaudesigns.common.ErrorLogger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.google.gson.Gson;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.ArrayList;

/**
 * Extended Application Class
 *
 */
public class MyApplication extends Application {

    private String tag = this.getClass().getSimpleName();
    /**
     * setImages copies the caller's items into this list rather than keeping the caller's
     * reference.
     */
    private ArrayList<ImageData> images = new ArrayList<>();
    private int totalCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        com.valratro.gaudesigns.startup.AppStartup.init(getApplicationContext());
        AppUtils.updateAlarmService(true, getApplicationContext());

        try {
            // Builds "(versionCode;versionName)" from this app's own package info; for example,
            // version code 12 and name 1.3 give "(12;1.3)".
            String userAgent = "(" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode + ";" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName + ")";
            // The system http.agent property is put in front, so the saved value reads "<system
            // agent>(12;1.3)". If the package lookup fails, nothing is saved here.
            userAgent = System.getProperty("http.agent") + userAgent;
            AppUtils.saveStringPreference(getApplicationContext(), "USER_AGENT", userAgent);
        } catch (PackageManager.NameNotFoundException e) {
            com.valratro.gaudesigns.common.ErrorLogger.logException(e);
        }
        // Runs after the try, so the image loader is still configured when package info can't be
        // read.
        initImageLoader();
    }

    public void initImageLoader() {
        try {
            //configure disk caching
           File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext(), true);

            // The second argument to getCacheDirectory asks for external storage when it is
            // available, with the internal cache as fallback.
            ErrorLogger.logDebug(tag, "cacheDir:" + cacheDir.getAbsolutePath());

            //configure display option

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .considerExifParams(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
            //configure image loader
            ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPriority(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                    .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir))
                    .defaultDisplayImageOptions(options)
                    .build();
            // These defaults apply to every display call: caching in memory and on disk, EXIF
            // orientation honoured, full ARGB_8888 colour and exact scaling. Only one decoded size
            // per URI is kept in memory, and disk files are named by the MD5 of the URI in a cache
            // with no size cap. Any exception is logged and leaves the loader uninitialized.
            ImageLoader.getInstance().init(configuration);
        } catch (Exception e) {
            com.valratro.gaudesigns.common.ErrorLogger.logException(e);
        }
    }

    /**
     * Scans the file into the media store. In the asynchronous completion callback, and only when
     * a content URI comes back, it deletes that URI's entry through the content resolver. It then
     * broadcasts the URI as MEDIA_SCANNER_SCAN_FILE on KitKat and later, or as MEDIA_MOUNTED below
     * it.
     */
    public void refreshGallery(File imageFile) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{imageFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    ErrorLogger.logDebug(tag, "Gallery Refreshed Successfully");
                    try {
                        if (path != null) {
                            ErrorLogger.logDebug(tag, "Gallery Refreshed path:" + path);
                        }
                        if (uri != null) {
                            ErrorLogger.logDebug(tag, "Gallery Refreshed uri:" + uri);

                            try {
                                // The delete runs first; if it throws, the broadcast is skipped
                                // and the error is logged.
                                getApplicationContext().getContentResolver().delete(uri, null, null);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    try {
                                        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                        mediaScanIntent.setData(uri);
                                        getApplicationContext().sendBroadcast(mediaScanIntent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {

                                        getApplicationContext().sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", uri));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } catch (Exception e) {
                                com.valratro.gaudesigns.common.ErrorLogger.logException(e);
                            }

                        }

                    } catch (Exception e) {
                        com.valratro.gaudesigns.common.ErrorLogger.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            com.valratro.gaudesigns.common.ErrorLogger.logException(e);
        }
    }

    /**
     * Does the same scan as refreshGallery, but the callback only logs the returned path and URI
     * and leaves the media store entry in place.
     */
    public void scanMediaFile(File imageFile) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{imageFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    ErrorLogger.logDebug(tag, "Gallery Refreshed Successfully");
                    try {
                        if (uri != null) {
                            ErrorLogger.logDebug(tag, "Gallery Refreshed uri:" + uri);
                        }
                        if (path != null) {
                            ErrorLogger.logDebug(tag, "Gallery Refreshed path:" + path);
                        }
                    } catch (Exception e) {
                        com.valratro.gaudesigns.common.ErrorLogger.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            com.valratro.gaudesigns.common.ErrorLogger.logException(e);
        }
    }

    /**
     * Replaces the stored list with the caller's items, so images must be non-null because addAll
     * runs outside the try. With two or more items, one is chosen by randomInRange(0, size - 1),
     * turned into JSON by Gson and saved under APP_NOTIFY_DATA. With zero or one item, the
     * preference is untouched.
     */
    public void setImages(ArrayList<ImageData> images) {
        this.images.clear();
        this.images.addAll(images);
        try {
            if (images.size() > 1) {
                int index = AppUtils.randomInRange(0, images.size() - 1);
                ImageData imageData = images.get(index);
                Gson jsonParser = new Gson();
                String category = jsonParser.toJson(imageData);
                ErrorLogger.logDebug(tag, "Category::" + category);
                AppUtils.saveStringPreference(getApplicationContext(), "APP_NOTIFY_DATA", "" + category);
            }
        } catch (Exception e) {
            com.valratro.gaudesigns.common.ErrorLogger.logException(e);
        }
    }

    /**
     * Returns the live list, so changes a caller makes alter the stored images directly.
     */
    public ArrayList<ImageData> getImages() {
        return images;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }


    //analytics
    private FirebaseAnalytics analytics;

    /**
     * Must run before logEvent or logViewItem can record anything. Sessions need 10000 ms (10 s)
     * to count and time out after 1800000 ms (30 min) idle, and the user ID is the device ID. If
     * getInstance throws, analytics stays null.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void initAnalytics() {
        try {
            this.analytics = FirebaseAnalytics.getInstance(this);

            this.analytics.setAnalyticsCollectionEnabled(true);

            this.analytics.setMinimumSessionDuration(10000);
            this.analytics.setSessionTimeoutDuration(1800000);

            this.analytics.setUserId(AppUtils.getDeviceId(getApplicationContext()));
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Reports only whether the com.google.android.gms package is installed; its version and
     * enabled state are not checked.
     */
    private boolean isPlayServicesInstalled() {
        PackageManager pm = getPackageManager();
        boolean app_installed = true;
        try {
            pm.getPackageInfo("com.google.android.gms", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }

        ErrorLogger.logDebug("checkPlayServices", "app_installed:" + app_installed);

        return app_installed;
    }

    /**
     * Both branches log under the event name ga_event but fill the parameters differently. For
     * Admob, Facebook or Start App (case ignored), Play services status is appended to action,
     * label holds device info and value holds adType. For example, logEvent("Banner", "admob",
     * "Home") sends action "admob:Google Play Service Available". Other actions send
     * category=adType and label=category. A null action throws inside the try and is only logged.
     */
    public void logEvent(String adType, String action, String category) {
        try {
            if (action.equalsIgnoreCase("Admob") || action.equalsIgnoreCase("Facebook") || action.equalsIgnoreCase("Start App")) {
                String deviceInfo = "";
                try {
                    // Manufacturer and model are joined by a colon, and the stored
                    // screen_information follows with no separator. The fallback uses ": " and
                    // leaves out the screen data.
                    deviceInfo = Build.MANUFACTURER + ":" + Build.MODEL + AppUtils.getStringPreference(getApplicationContext(), "screen_information", "");
                } catch (Exception e) {
                    deviceInfo = Build.MANUFACTURER + ": " + Build.MODEL;
                    com.valratro.gaudesigns.common.ErrorLogger.logException(e);
                }
                String playService = isPlayServicesInstalled() ? "Google Play Service Available" : "Google Play Service Not Available";
                Bundle params = new Bundle();
                params.putString("category", category);
                params.putString("action", action + ":" + playService);
                params.putString("label", deviceInfo);
                params.putString("value", adType);
                if (analytics != null) {
                    analytics.logEvent("ga_event", params);
                }
            } else {
                Bundle params = new Bundle();
                params.putString("category", adType);
                params.putString("action", action);
                params.putString("label", category);
                if (analytics != null) {
                    analytics.logEvent("ga_event", params);
                }
            }

        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Sends Firebase's standard view_item event with the given string as the item name; the event
     * is dropped before initAnalytics.
     */
    public void logViewItem(String action) {
        try {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, action);
            if (analytics != null) {
                analytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
            }

        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }
}
