package com.valratro.fivexdesigns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fivex.name.on.photo.R;
import com.valratro.gaudesigns.common.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTest {
    @Test
    public void launcherOpensHomeFilledFromServer() throws Exception {
        Activity home = launch().get();
        assertTrue(home instanceof SplashActivity);
        waitFor(() -> home.findViewById(R.id.img_my_ideas).getVisibility() == View.VISIBLE);

        assertTrue(visibleTexts(home.getWindow().getDecorView()).containsAll(
                Arrays.asList("Text", "My Work", "Ideas", "Rate", "Share", "Feedback")));
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.list_more_apps)).getChildAt(0);
        assertEquals(3, ((ViewGroup) strip.getChildAt(0)).getChildCount());
        assertEquals("25", AppUtils.getStringPreference(home, "category_id", ""));
    }
}
