/*
 * Blurs a bitmap with a separable box blur. applyBlur runs blurLines over the rows into a temp
 * buffer, then over the columns back into the pixel array, and copies the result into a new
 * ARGB_8888 bitmap.
 */
package com.valratro.gaudesigns.blur;

import android.content.Context;
import android.graphics.Bitmap;

public class BlurHelper {

    /** Returns a blurred copy of src: a box blur of the given radius across, then down. */
    public static Bitmap applyBlur(Context context, Bitmap src, int radius) {
        int w = src.getWidth(), h = src.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        blurLines(pixels, temp, w, h, radius, 1, w);
        // Swapping len with lines and step with lineStep reuses the row code for columns: each
        // column is h pixels long, with its pixels w apart.
        blurLines(temp, pixels, h, w, radius, w, 1);
        Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, w, 0, 0, w, h);
        return blurred;
    }

    // averages each pixel with its neighbours within radius along lines of len pixels
    private static void blurLines(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        int size = 2 * radius + 1;
        int[] sum = new int[4];
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            sum[0] = sum[1] = sum[2] = sum[3] = 0;
            for (int i = -radius; i <= radius; i++) {
                // Indices are clamped, so the border pixel counts again for each neighbour that
                // falls outside the line.
                add(sum, in[base + clamp(i, len) * step], 1);
            }
            for (int i = 0; i < len; i++) {
                // The running sum is written out first; then the pixel leaving the window is
                // subtracted and the one entering it added. With radius 1 the row 0, 30, 90 gives
                // 10, 40, 70 in each channel.
                out[base + i * step] = (sum[3] / size) << 24 | (sum[2] / size) << 16 | (sum[1] / size) << 8 | (sum[0] / size);
                add(sum, in[base + clamp(i - radius, len) * step], -1);
                add(sum, in[base + clamp(i + radius + 1, len) * step], 1);
            }
        }
    }

    private static void add(int[] sum, int color, int sign) {
        for (int k = 0; k < 4; k++) {
            // k from 0 to 3 picks the blue, green, red and alpha bytes of an ARGB int.
            sum[k] += sign * ((color >> (8 * k)) & 0xFF);
        }
    }

    private static int clamp(int i, int len) {
        return Math.max(0, Math.min(len - 1, i));
    }
}
