/*
 * Robolectric tests that drive the app through its screens. Each test configures the server
 * started in AppTest by adding properties to server.config(), then calls home(). Assertions check
 * the analytics events recorded by FirebaseAnalytics, the views placed in ad containers, shown
 * dialogs, scheduled alarms, posted notifications and crash reports. events() flattens the logged
 * analytics into short strings for matching. Ads and HTTP finish on other threads, so checks wait
 * with waitFor while idle() advances the main looper between steps.
 */
package com.valratro.fivexdesigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.android.alarmservice.AlarmReceiver;
import com.fivex.name.on.photo.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.valratro.gaudesigns.api.AppInfo;
import com.valratro.gaudesigns.common.AppUtils;
import com.valratro.gaudesigns.common.Constants;
import com.valratro.gaudesigns.common.UncaughtExceptionReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Ads, analytics, the reminder and the crash handler, driven through the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class AdsAndServicesTest extends AppTest {

    @Before
    public void grant() {
        // JUnit runs AppTest's server start first, so every test begins with a running server and
        // storage permissions granted.
        grantStorage();
    }

    /** Opens My Work from the home screen as the user does. */
    private static MyGallaryActivity openGallery(Activity home) {
        home.findViewById(R.id.img_my_work).performClick();
        // The click only requests the start; next() launches it and returns null if the requested
        // activity is not MyGallaryActivity.
        idle();
        return next(home, MyGallaryActivity.class);
    }

    /** The analytics events kept so far: "action/label" of ga_event ("network/label" of an ad's), "view:item" of view_item. */
    private static List<String> events() {
        // Events with a "value" key give the action's part before ":" plus the category: action
        // "Facebook:x" with category "Banner Add Displayed" becomes "Facebook/Banner Add
        // Displayed". Other ga_event entries give action/label, such as "Open/<package>". Every
        // other event name gives "view:" plus item_name.
        List<String> out = new ArrayList<>();
        for (Pair<String, Bundle> e : FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEvents()) {
            Bundle b = e.second;
            out.add(!e.first.equals("ga_event") ? "view:" + b.getString("item_name") : b.containsKey("value")
                    ? b.getString("action").split(":")[0] + "/" + b.getString("category") : b.getString("action") + "/" + b.getString("label"));
        }
        return out;
    }

    @Test
    public void bannerFollowsAddData() throws Exception {
        server.config().addProperty("add_data", 2); // Facebook first, though a Google id is there
        MyGallaryActivity gallery = openGallery(home());
        waitFor(() -> events().contains("Facebook/Banner Add Displayed"));
        ViewGroup adLayout = gallery.findViewById(R.id.adLayout);
        assertEquals(View.VISIBLE, adLayout.getVisibility());
        // Waiting for the event first ensures the banner view has been added before its type is
        // checked.
        assertTrue(adLayout.getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void networksWithoutIdsFallBackToStartApp() throws Exception {
        // With all four network ids blank, both the banner and the interstitial are expected from
        // StartApp.
        for (String id : new String[]{"google_banner_id", "facebook_banner_id", "google_interstitial_id", "facebook_interstitial_id"})
            server.config().addProperty(id, "");
        server.config().addProperty("interstitial_position", 1);
        server.config().addProperty("direct_position", 0);
        Activity home = home();
        MyGallaryActivity gallery = openGallery(home);
        waitFor(() -> events().contains("Start App/Banner Add Displayed"));
        assertTrue(((ViewGroup) gallery.findViewById(R.id.adLayout)).getChildAt(0) instanceof com.startapp.android.publish.ads.banner.Banner);
        // each screen is due an interstitial; StartApp shows its full-screen ad or its back-press ad at random
        for (int i = 0; i < 20 && !events().contains("Start App/Interstitial Add Displayed"); i++) {
            // Each reopening is another counted screen. The loop stops once the event appears or
            // after 20 tries, since StartApp's choice is random.
            openGallery(home);
            idle();
        }
        assertTrue(events().contains("Start App/Interstitial Add Displayed"));
        // Neither of the other networks may have shown an interstitial.
        assertFalse(events().contains("Admob/Interstitial Add Displayed") || events().contains("Facebook/Interstitial Add Displayed"));
    }

    @Test
    public void interstitialComesOnTheCountedScreenWithProgress() throws Exception {
        // With interstitial_position 2 and direct ads off, the first gallery opening must show no
        // interstitial and no progress dialog.
        server.config().addProperty("interstitial_position", 2);
        server.config().addProperty("direct_position", 0);
        Activity home = home();
        openGallery(home);
        idle();
        assertFalse(events().contains("Facebook/Interstitial Add Displayed"));
        // getShownDialogs covers every dialog shown so far, not only the latest one.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog));

        openGallery(home); // the second screen is due
        waitFor(() -> events().contains("Facebook/Interstitial Add Displayed"));
        // A ProgressDialog must have been shown for the ad and already be dismissed by the time
        // the event is logged.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get();
        assertFalse(progress.isShowing());
    }

    @Test
    public void directAdShowsBeforeTheNextScreenAndOnReturn() throws Exception {
        server.config().addProperty("direct_add", 1);
        server.config().addProperty("direct_position", 2); // the home screen's start counts one, the click the second
        Activity home = home();
        idle(); // the stored configuration asked for an interstitial to be preloaded

        home.findViewById(R.id.img_my_work).performClick();
        // The ad event is checked straight after the click, with no idling in between.
        assertTrue(events().contains("Direct Ad Admob/Interstitial Add Loaded Displayed"));
        assertNull(shadowOf(home).peekNextStartedActivity()); // the screen waits for the ad to close
        idle();
        MyGallaryActivity gallery = next(home, MyGallaryActivity.class);
        assertNotNull(gallery);

        // Finishing the gallery and delivering its result under requestCodeGallery stands for the
        // return to home that triggers the preloaded ad.
        gallery.finish(); // back home, the ad preloaded again when the last one closed is shown
        returnResult(home, gallery, Constants.requestCodeGallery);
        assertTrue(events().contains("Admob/Interstitial Add Loaded Displayed"));
    }

    @Test
    public void nativeAdAndBannerRotation() throws Exception {
        // add_data 3 with rotation switched on: the share screen should show a Facebook native ad,
        // and the ideas screen's banner should hide and then reappear.
        server.config().addProperty("add_data", 3);
        server.config().addProperty("rotate_data", 1);
        server.config().addProperty("rotate_position", 1);
        Activity home = home();

        // ShareActivity is built directly from an intent rather than through a click; from_main
        // false marks it as opened from elsewhere.
        Intent share = new Intent(home, ShareActivity.class).putExtra("image_uri", "/sdcard/x.jpg").putExtra("from_main", false);
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        waitFor(() -> events().contains("Facebook/Native Install Add Displayed"));
        ViewGroup placeholder = shareActivity.findViewById(R.id.fl_adplaceholder);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertTrue(placeholder.getChildAt(0) instanceof com.facebook.ads.NativeAdScrollView);

        home.findViewById(R.id.img_my_ideas).performClick();
        idle();
        DashboardActivity ideas = next(home, DashboardActivity.class);
        View adLayout = ideas.findViewById(R.id.adLayout);
        waitFor(() -> adLayout.getVisibility() == View.GONE); // hidden once the page is loaded
        waitFor(() -> adLayout.getVisibility() == View.VISIBLE); // and shown again
    }

    @Test
    public void analyticsStartWithTheApp() throws Exception {
        Activity home = home();
        openGallery(home);
        // Both the app-open event, labelled with the package name, and the Downloads view event
        // must be logged by this point.
        assertTrue(events().contains("Open/" + home.getPackageName()));
        assertTrue(events().contains("view:Downloads"));
    }

    @Test
    public void reminderCountsPostsAndArmsTheNext() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm armed = alarms.peekNextScheduledAlarm(); // armed by the app's start
        assertNotNull(armed);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(armed.operation).getSavedIntent().getComponent().getClassName());
        // The alarm must be set for a time still in the future.
        assertTrue(armed.triggerAtTime > System.currentTimeMillis());

        // Firing the alarm is expected to post exactly one notification and to arm a new alarm in
        // place of the fired one.
        alarms.fireAlarm(armed);
        idle();
        assertNotSame(armed, alarms.peekNextScheduledAlarm()); // the next one
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis());
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // Tapping the notification opens SplashActivity.
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());

        Activity home = Robolectric.buildActivity(SplashActivity.class, open).setup().get();
        String login = AppInfo.buildDeviceParams(home).toString();
        // Opening the app from the notification must be counted in the login parameters. The full
        // string is passed as the failure message.
        assertTrue(login, login.contains("notify_count=1") && login.contains("notify_open=1"));
    }

    @Test
    public void alertDialogOpensTheLinkAndCloses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Registering a launcher activity and an installed package makes com.other.app count as
        // installed; com.absent.app is never registered.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.other.app");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.other.app";
        info.activityInfo.name = "com.other.app.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, info);
        android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
        installed.packageName = "com.other.app";
        shadowOf(app.getPackageManager()).installPackage(installed);

        // The two arrays pair up case by case: a store link to an absent app opens the market:
        // Uri, a store link to an installed app launches that app, any other link opens as given,
        // and no link starts nothing.
        String[] urls = {"https://play.google.com/store/apps/details?id=com.absent.app", "https://play.google.com/store/apps/details?id=com.other.app", "https://example.com/news", null};
        String[] opened = {"market://details?id=com.absent.app", "com.other.app", "https://example.com/news", null};
        for (int i = 0; i < urls.length; i++) {
            Intent intent = new Intent(app, MyAlertDialogActivity.class).putExtra("title", "News");
            if (urls[i] != null) intent.putExtra("app_url", urls[i]);
            MyAlertDialogActivity alert = Robolectric.buildActivity(MyAlertDialogActivity.class, intent).setup().get();
            Intent started = shadowOf(alert).getNextStartedActivity();
            if (opened[i] == null) assertNull(started);
            else assertEquals(opened[i], started.getData() != null ? started.getData().toString() : started.getComponent().getPackageName());
            // The dialog finishes in every case, whether or not something was started.
            assertTrue(alert.isFinishing());
        }
    }

    @Test
    public void crashIsLoggedAndHandedOn() throws Exception {
        // The original handler is saved here and put back in finally, so later tests are not
        // affected.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // This lambda plays the platform handler and records every throwable handed on to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        try {
            launch();
            launch(); // a second opening installs another reporter
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(handler instanceof UncaughtExceptionReporter);
            RuntimeException crash = new RuntimeException("boom");
            Thread worker = new Thread(() -> { throw crash; }, "worker");
            // join returns only after the uncaught handler has run on the dying worker thread, so
            // the report and hand-on are complete when the checks below run.
            worker.start();
            worker.join();
            // The reporter wraps the throwable in a new Exception, so the logged throwable's cause
            // is the original crash.
            assertTrue(ShadowLog.getLogsForTag("ErrorLogger").stream().anyMatch(l -> l.msg.contains("boom") && l.throwable.getCause() == crash));
            assertEquals(1, server.reports().size()); // sent before the crash was handed on
            JsonObject report = server.reports().get(0).getAsJsonObject();
            assertEquals(AppUtils.getDeviceId(RuntimeEnvironment.getApplication()), report.get("device_id").getAsString());
            assertEquals(Build.MANUFACTURER + ":" + Build.MODEL, report.get("device_name").getAsString());
            // The stacktrace field starts with the "Uncaught in" prefix followed by the thread
            // name the reporter adds.
            assertTrue(report.get("stacktrace").getAsString().startsWith("Uncaught in worker"));
            assertTrue(report.get("stacktrace").getAsString().contains("RuntimeException: boom"));
            // Two reporters are installed but the crash is handed on only once, because the second
            // reporter takes over the first one's previous handler instead of chaining to it.
            assertEquals(1, handedOn.size());
            assertSame(crash, handedOn.get(0));

            // Calling the handler directly on the test thread must give a second report and a
            // second hand-on.
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("main"));
            assertEquals(2, server.reports().size());
            assertEquals(2, handedOn.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
