/*
 * Maps a brush position to an asset file name and decodes that asset into a new Bitmap on every
 * call, with no caching.
 */
package com.android.magicBrushView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valratro.gaudesigns.common.ErrorLogger;

import java.io.IOException;
import java.io.InputStream;

/** The magic brushes: assets MagicBrush/<name>, in the order of the brush list of MainActivity. */
public class MagicBrushResources {

    /**
     * Twenty names; an index into this array is the brush position passed to getBrushResource.
     */
    private static final String[] BRUSHES = {"brush_w_a.png", "brush_w_b.png", "brush_w_c.png", "brush_w_d.png",
            "brush_w_e.png", "brush_w_f.png", "brush_w_g.png", "brush_w_h.png", "brush_a.png", "brush_b.png",
            "brush_c.png", "brush_d.png", "brush_e.png", "brush_f.png", "brush_g.png", "brush_h.png", "brush_i.png",
            "brush_j.png", "brush_k.png", "brush_l.png"};

    private Context context;

    public MagicBrushResources(Context context) {
        this.context = context;
    }

    public MagicBrushResources withContext(Context context) {
        this.context = context;
        return this;
    }

    /** The brush bitmap at position 0..19, or null if it can't be read. */
    public Bitmap getBrushResource(Context context, int position) {
        // A missing or unreadable asset is logged and gives null; a position outside the array
        // throws ArrayIndexOutOfBoundsException, which is not caught here.
        try {
            InputStream in = context.getAssets().open("MagicBrush/" + BRUSHES[position]);
            // decodeStream can also return null when the data is not a decodable image.
            Bitmap brush = BitmapFactory.decodeStream(in);
            in.close();
            return brush;
        } catch (IOException e) {
            ErrorLogger.logException(e);
            return null;
        }
    }
}
