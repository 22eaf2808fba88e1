/*
 * Drives the home screen from a fresh launch through each of its jobs, with server's JSON
 * configuration edited between launches. The app stores that configuration in string preferences
 * and reuses it for an hour; the tests read it back with pref. Dialogs are found by title through
 * showing and rateDialog, and loaded waits until the fetched data is applied. pass moves the main
 * looper's clock so that delayed tasks such as the rate prompt and the exit window run. Package
 * installs are faked through the shadow package manager, and store pages are checked as the STORE
 * prefix plus a package name.
 */
package com.valratro.fivexdesigns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.android.objects.ImageData;
import com.android.objects.MoreAppData;
import com.android.progressview.ProgressLoader;
import com.fivex.name.on.photo.R;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valratro.gaudesigns.common.AppUtils;
import com.valratro.gaudesigns.common.Constants;
import com.valratro.gaudesigns.database.PixelWallDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

/** The home screen's jobs, each driven through the launcher start with the server stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTest {
    /**
     * Every store link the tests expect is this prefix followed by a package name.
     */
    private static final String STORE = "market://details?id=";
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Missing keys read as the empty string, so comparisons never meet null.
     */
    private String pref(String key) {
        return AppUtils.getStringPreference(app, key, "");
    }

    /**
     * Suited to polling inside waitFor: it returns false, rather than throwing, while no dialog
     * exists or the latest one is hidden or has another title.
     */
    private static boolean showing(Activity a, int title) {
        AlertDialog d = latestDialog();
        return d != null && d.isShowing() && a.getString(title).equals(shadowOf(d).getTitle().toString());
    }

    /**
     * My Ideas is hidden when the data sets photo_ideas to 0 and is visible with the default data,
     * so waiting for VISIBLE waits until the data has been applied.
     */
    private static Activity loaded() throws Exception {
        Activity home = launch().get();
        waitFor(() -> home.findViewById(R.id.img_my_ideas).getVisibility() == View.VISIBLE);
        return home;
    }

    /**
     * Advances the paused main looper by ms and runs every task posted for that span. This is how
     * the tests reach delayed prompts and let the exit window expire.
     */
    private static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void appDataIsStoredReusedWithinTheHourAndNeedsTheNetworkFirst() throws Exception {
        // The first launch has no stored data, so without network it can only ask for a
        // connection; the negative button closes the app.
        setNetwork(false);
        Activity offline = launch().get();
        waitFor(() -> showing(offline, R.string.title_connection));
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(offline.isFinishing());

        setNetwork(true);
        loaded();
        // The last dialog is the progress loader, already dismissed once loading ended.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressLoader && !ShadowDialog.getLatestDialog().isShowing());
        // Values come from the fetched configuration: category 25 and the ad id are stored as
        // preferences, and the stickers entry is kept inside meta_data.
        assertEquals("25", pref("category_id"));
        assertTrue(pref("meta_data").contains("\"stickers\""));
        assertEquals(server.config().get("google_interstitial_id").getAsString(), pref("google_interstitial_id"));

        // Changes made to the served configuration after the first load.
        server.config().addProperty("category_id", "99");
        server.config().addProperty("photo_ideas", 0);
        loaded();
        // Within the hour the stored data is reused, so the new category 99 is not fetched.
        assertEquals("25", pref("category_id"));

        // Backdating the last update by 3600 * 1000 ms, exactly one hour, makes the stored data
        // old enough to refetch on the next launch.
        AppUtils.saveStringPreference(app, "last_responce_update_date", "" + (System.currentTimeMillis() - 3600 * 1000));
        Activity later = launch().get();
        // The refetch is awaited through the preference. idle then lets the screen apply
        // photo_ideas 0 and hide My Ideas.
        waitFor(() -> pref("category_id").equals("99"));
        idle();
        assertEquals(View.GONE, later.findViewById(R.id.img_my_ideas).getVisibility());
    }

    @Test
    public void moreAppsListsOtherUninstalledAppsWithIconsAndOpensTheirStorePage() throws Exception {
        // A copy of the first entry, given the app's own package name, so that the list receives
        // an entry for the app itself.
        JsonObject self = server.config().getAsJsonArray("moreAppDatas").get(0).getAsJsonObject().deepCopy();
        self.addProperty("package_name", app.getPackageName());
        server.config().getAsJsonArray("moreAppDatas").add(self);
        // Both the installed app and the app itself are left out of the list. Only the two other
        // packages remain, in any order, hence the set comparison.
        install("com.fivex.love.photo.frames");
        Activity home = loaded();
        View list = home.findViewById(R.id.list_more_apps);
        assertEquals(2, itemCount(list));
        MoreAppData first = (MoreAppData) item(list, 0).getTag();
        assertEquals(new HashSet<>(Arrays.asList("com.fivex.hindi.shayari.photo", "com.fivex.birthday.name.cake")),
                new HashSet<>(Arrays.asList(first.package_name, ((MoreAppData) item(list, 1).getTag()).package_name)));
        // Icons load after the rows exist, so both drawables are awaited.
        waitFor(() -> ((ImageView) item(list, 0).findViewById(R.id.img_more_apps)).getDrawable() != null
                && ((ImageView) item(list, 1).findViewById(R.id.img_more_apps)).getDrawable() != null);

        // While the package is not installed, the click opens its store page.
        item(list, 0).performClick();
        assertEquals(STORE + first.package_name, shadowOf(home).getNextStartedActivity().getDataString());

        // Installed after the list was built, the same row now opens the app, recognised by the
        // package on the started intent.
        install(first.package_name);
        item(list, 0).performClick();
        assertEquals(first.package_name, shadowOf(home).getNextStartedActivity().getPackage());
    }

    /**
     * Registers the package plus an activity that answers a MAIN intent in the LAUNCHER category
     * restricted to that package. PackageManager.getLaunchIntentForPackage resolves through that
     * query.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new android.content.pm.ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    @Test
    public void newerForcedUpdateShowsTheUpdateDialogAndEitherButtonCloses() throws Exception {
        // With both fields set to 2, the launch shows the update dialog, and both of its buttons
        // close the app.
        server.config().addProperty("update_app", 2);
        server.config().addProperty("current_version_code", 2);
        Activity home = launch().get();
        waitFor(() -> showing(home, R.string.title_app_update));
        // Declining closes the app.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(home.isFinishing());

        // A fresh activity, since the first one has finished.
        Activity again = launch().get();
        waitFor(() -> showing(again, R.string.title_app_update));
        // Accepting opens update_url from the configuration and still closes the app.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(server.config().get("update_url").getAsString(), shadowOf(again).getNextStartedActivity().getDataString());
        assertTrue(again.isFinishing());
    }

    @Test
    public void rateShareAndFeedbackOpenStoreChooserAndMailOrAskForNetwork() throws Exception {
        Activity home = loaded();
        ShadowActivity shadow = shadowOf(home);
        // Rate opens the app's own store page.
        home.findViewById(R.id.img_rate).performClick();
        assertEquals(STORE + app.getPackageName(), shadow.getNextStartedActivity().getDataString());

        // Share puts a text containing the app's store link into a chooser.
        home.findViewById(R.id.img_share).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("play.google.com/store/apps/details?id=" + app.getPackageName()));

        // Feedback addresses a mail to the support address string with a fixed subject.
        home.findViewById(R.id.img_feedback).performClick();
        Intent mail = shadow.getNextStartedActivity();
        assertArrayEquals(new String[]{home.getString(R.string.support_address)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback for Acme Creations Name on Pics downloaded from Google Play Store", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Earlier starts were already taken off the queue, so each null below shows that the
        // offline click only showed the connection dialog.
        setNetwork(false);
        for (int id : new int[]{R.id.img_rate, R.id.img_share, R.id.img_feedback}) {
            home.findViewById(id).performClick();
            assertTrue(showing(home, R.string.title_connection));
            assertNull(shadow.getNextStartedActivity());
        }
    }

    @Test
    public void rateDialogShowsOnTheFifthOpeningLaterRestartsTheCountRateStopsIt() throws Exception {
        ActivityController<Activity> home = launch();
        // The title is a format string filled with the app name.
        String title = home.get().getString(R.string.title_rate_us, home.get().getString(R.string.app_name));
        // The launch counts as the first opening, so three more make four and no prompt shows yet;
        // the next one makes five and the prompt shows.
        open(home, 3);
        assertFalse(rateDialog(title));
        open(home, 1);
        assertTrue(rateDialog(title));
        // Later restarts the count: four openings pass without the prompt and the fifth shows it
        // again.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        open(home, 4);
        assertFalse(rateDialog(title));
        open(home, 1);
        assertTrue(rateDialog(title));
        // Rate opens the store page and stops the prompts: six further openings, more than five,
        // show none.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(STORE + app.getPackageName(), shadowOf(home.get()).getNextStartedActivity().getDataString());

        open(home, 6);
        assertFalse(rateDialog(title));
    }

    /**
     * Each pause and resume counts as one opening. The 3500 ms afterwards let the delayed prompt
     * appear before the check.
     */
    private static void open(ActivityController<Activity> home, int times) {
        for (int i = 0; i < times; i++) home.pause().resume();
        pass(3500);
    }

    /**
     * The same test as showing, but against a title already formatted with the app name.
     */
    private static boolean rateDialog(String title) {
        AlertDialog d = latestDialog();
        return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle().toString());
    }

    @Test
    public void backShowsTheExitToastAndASecondBackWithinThreeSecondsCloses() throws Exception {
        Activity home = launch().get();
        // The first back shows the exit toast instead of closing.
        home.onBackPressed();
        assertEquals(home.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
        // 3100 ms is past the three second window, so this back counts as a first one again and
        // the screen stays.
        pass(3100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // 2000 ms later is within the window opened by the previous back, so this one closes.
        pass(2000);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void weeklyCleanUpEmptiesPhotoIdeasAndImageCachesAfterSevenDays() throws Exception {
        // Seeds each store the clean-up empties: a saved Photo Ideas record with id 7, and one
        // bitmap in the image loader's disk cache and one in its memory cache.
        PixelWallDatabase database = new PixelWallDatabase(app);
        ImageData image = new ImageData();
        image.id = "7";
        database.saveImageData(app, image);
        ImageLoader loader = ImageLoader.getInstance();
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        loader.getDiskCache().save("http://www.relationshipsquote.co.in/x.jpg", bitmap);
        loader.getMemoryCache().put("http://www.relationshipsquote.co.in/x.jpg_4x4", bitmap);

        // Seven days ago is not yet enough, so the launch leaves the record and the cached file in
        // place.
        AppUtils.saveStringPreference(app, "last_user_update", daysAgo(7));
        launch();
        assertEquals(1, database.getAllImageData().size());
        assertTrue(loader.getDiskCache().get("http://www.relationshipsquote.co.in/x.jpg").exists());

        // Eight days ago is past seven, so the launch empties the database and both caches and
        // stamps today's date.
        AppUtils.saveStringPreference(app, "last_user_update", daysAgo(8));
        launch();
        assertTrue(database.getAllImageData().isEmpty());
        assertFalse(loader.getDiskCache().get("http://www.relationshipsquote.co.in/x.jpg").exists());
        assertTrue(loader.getMemoryCache().keys().isEmpty());
        assertEquals(daysAgo(0), pref("last_user_update"));
    }

    /**
     * Returns a dd-MM-yyyy date string for the given number of days before now. The last factor is
     * a long, so for 8 days the product is 8 * 86400 * 1000 = 691,200,000 ms, held as a long.
     */
    private static String daysAgo(int days) {
        return AppUtils.formatDate(System.currentTimeMillis() - days * 24 * 60 * 60 * 1000L, "dd-MM-yyyy");
    }

    @Test
    public void storageIsAskedFirstThenExplainedAndTheChosenScreenOpensOnceGranted() throws Exception {
        Activity home = loaded();
        ShadowActivity shadow = shadowOf(home);
        home.findViewById(R.id.img_text).performClick();
        // The Text button first asks for storage with the shayari request code; the shadow records
        // the permission request as a started activity.
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(Constants.permissionRequestShayari, asked.requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        grantStorage();
        // Answering the request with grants opens the text type screen that the click was for.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(ShayariTypeDialogActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // With storage denied, My Work shows an explanation dialog. Its positive button opens the
        // app's details page in the system settings.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        home.findViewById(R.id.img_my_work).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        // Once storage is granted, each button opens its screen straight away.
        grantStorage();
        home.findViewById(R.id.img_my_work).performClick();
        assertEquals(MyGallaryActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.img_my_ideas).performClick();
        assertEquals(DashboardActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
