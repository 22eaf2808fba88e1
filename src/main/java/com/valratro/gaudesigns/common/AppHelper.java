/*
 * Static helpers used across the app: Play Store rating and share intents built from a package
 * name, a random boolean flag, the stored category id, and screen-size measures. Also holds fixed
 * configuration values as public static fields for other code to read.
 */
package com.valratro.gaudesigns.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fivex.name.on.photo.R;

import java.util.Random;

public class AppHelper {

    // AdMob test devices
    public static String testDeviceId = "B3EEABB8EE11C2BE770B684D95219ECB";
    public static String secondTestDeviceId = "333422B3F7088CEC57E7E9C24342C760";
    // "dd-MM-yyyy"
    public static String releaseDate = "01-06-2019";
    public static String publisherName = "Acme Creations";
    // the API key, every character shifted up by 4
    public static byte[] keyBytes = {82, 101, 113, 105, 83, 114, 84, 109, 103, 119, 69, 116, 109, 79, 105, 125};

    /**
     * A single generator shared by every call to getRandomLoadFlag.
     */
    private static final Random random = new Random();

    public static boolean getRandomLoadFlag(Context context) {
        // True or false at roughly even odds on each call.
        return random.nextBoolean();
    }

    public static void rateApp(Context context) {
        rateAppByPackage(context, context.getPackageName());
    }

    public static void rateAppByPackage(Context context, String packageName) {
        try {
            // The market: scheme opens the store app. If no activity handles it,
            // ActivityNotFoundException falls back to the web store page for the same id.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreUrl(packageName))));
        }
    }

    public static void openApp(Context context, String packageName) {
        context.startActivity(context.getPackageManager().getLaunchIntentForPackage(packageName));
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        // The body is the default share text, a space, then the web store link for this app's
        // package.
        intent.putExtra(Intent.EXTRA_TEXT, buildShareText(context, context.getString(R.string.default_share_text)));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.btn_share_app)));
    }

    public static String buildShareText(Context context, String defaultText) {
        return defaultText + " " + getStoreUrl(context.getPackageName());
    }

    private static String getStoreUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }

    public static String getCategoryId(Context context) {
        // Returns the empty string when no category has been stored.
        return AppUtils.getStringPreference(context, "category_id", "");
    }

    // thumbnail size: half the screen width, rounded up to a standard size
    public static int getScreenTier(Context context) {
        // Uses integer halving, then returns the smallest tier that is not below it. A width of
        // 1080 gives 540, which is above 480, so the result is 720; a width of 720 gives 360,
        // which returns 360.
        int half = AppUtils.getScreenWidth(context) / 2;
        if (half <= 240) {
            return 240;
        } else if (half <= 360) {
            return 360;
        } else if (half <= 480) {
            return 480;
        }
        // Any half-width above 480 maps to the largest tier.
        return 720;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
