package com.valratro.fivexdesigns;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.relationshipsquote.server.StubServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the jobs' tests share: the server stand-in, the launcher start and a bounded wait on the main looper. */
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    /** Runs the main looper (and its clock) until done holds; the app's HTTP and image work runs on other threads. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the app as its host does: the manifest's launcher intent. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return (ActivityController<Activity>) Robolectric.buildActivity(type, intent).setup();
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
