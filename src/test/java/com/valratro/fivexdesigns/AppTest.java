package com.valratro.fivexdesigns;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.relationshipsquote.server.StubServer;
import com.valratro.gaudesigns.common.AppUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the jobs' tests share: the server stand-in, the launcher start and a bounded wait on the main looper. */
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server.
        server = StubServer.start();
    }

    /** Runs the main looper (and its clock) until done holds; the app's HTTP and image work runs on other threads. */
    public static void waitFor(BooleanSupplier done) {
        // A 30 s wall-clock cap. Each pass advances the looper clock by 100 ms, and the 10 ms
        // sleep lets the app's worker threads progress.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interruption is rethrown unchecked so waitFor needs no throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the app as its host does: the manifest's launcher intent. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity class comes from the manifest's launcher entry.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (ActivityController<Activity>) Robolectric.buildActivity(type, intent).setup();
    }

    /** The home screen once it has stored the server's configuration. */
    public static Activity home() throws Exception {
        Activity home = launch().get();
        // A non-empty meta_data preference marks the configuration as stored.
        waitFor(() -> AppUtils.getStringPreference(home, "meta_data", "").length() > 0);
        return home;
    }

    /** The first view of the given type under a view, itself included (null when none). */
    public static <T extends View> T find(View view, Class<T> type) {
        // Searches depth first, the view before its children, and returns the first match.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /** What a view draws, as a bitmap of its size. */
    public static Bitmap shot(View view) {
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden and gone views are skipped together with everything under them. Empty texts are
        // skipped too.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** The item view at position i of a RecyclerView (the stand-in keeps them in one row or column). */
    public static View item(View recyclerView, int i) {
        return ((ViewGroup) ((ViewGroup) ((ViewGroup) recyclerView).getChildAt(0)).getChildAt(0)).getChildAt(i);
    }

    public static int itemCount(View recyclerView) {
        ViewGroup list = (ViewGroup) recyclerView;
        // Gives 0 before the list has any child.
        return list.getChildCount() == 0 ? 0 : ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildCount();
    }

    /** Starts, as the system would, the activity that the given one asked for last (null when none). */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so a call that returns null for
        // the wrong type still uses it up.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) return null;
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands a finished activity's result back to the activity that started it for that request code. */
    public static void returnResult(Activity caller, Activity finished, int requestCode) {
        // The caller's request is found by the intent it started, so a new intent for the finished
        // activity's class stands in for it.
        shadowOf(caller).receiveResult(new Intent(caller, finished.getClass()), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Runs the work that onActivityResult posted.
        idle();
    }

    public static void idle() {
        // Each call advances the main looper by 100 ms of its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void setNetwork(boolean connected) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // null means no active network, that is, offline.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    public static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
