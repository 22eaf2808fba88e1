/*
 * Launches the home screen and waits until the first more-apps strip has an item with its icon
 * loaded. It then prints the visible texts and the strip's item count, and writes a 480 by 800 PNG
 * of the whole window to target/home.png.
 */
package com.valratro.fivexdesigns;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.fivex.name.on.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start command (README): the app from its launcher intent with the server stand-in, then the home screen's texts and a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        Activity home = launch().get();
        ViewGroup list = home.findViewById(R.id.list_more_apps);
        // The list's first child holds a row whose first child is the strip of app items, so both
        // levels must exist before the strip is read.
        waitFor(() -> list.getChildCount() > 0 && ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildCount() > 0);
        ViewGroup strip = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        waitFor(() -> ((android.widget.ImageView) strip.findViewById(R.id.img_more_apps)).getDrawable() != null);

        View root = home.getWindow().getDecorView();
        System.out.println("Home screen: " + visibleTexts(root));
        System.out.println("More apps: " + strip.getChildCount());
        // The window is measured and laid out by hand at the screenshot size, so the drawing fills
        // exactly 480 by 800 pixels whatever size the window had.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
