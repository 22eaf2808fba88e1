/*
 * Gives one lazily created instance. loadScaledBitmap first reads the image size, then decodes the
 * image at a reduced sample size.
 */
package com.valratro.gaudesigns.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapResizer {

    private static BitmapResizer instance;

    public static BitmapResizer getInstance() {
        if (instance == null) {
            instance = new BitmapResizer();
        }
        return instance;
    }

    // Decodes the file with the smallest power-of-two reduction that fits it on the screen
    public Bitmap loadScaledBitmap(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, options);

        int width = AppUtils.getScreenWidth(context);
        int height = AppHelper.getScreenHeight(context);
        int sampleSize = 1;
        // Doubles until both sides fit: 4000x3000 on a 1080x1920 screen goes 1, 2, 4, at which
        // point 1000 and 750 fit.
        while (options.outWidth / sampleSize > width || options.outHeight / sampleSize > height) {
            sampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
