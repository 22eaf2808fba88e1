package com.valratro.gaudesigns.adapter;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

// The sticker list: the background list's pictures and clicks, under the names MainActivity calls.
public class StickerAdapter extends BackgroundAdapter {

    public StickerAdapter(Activity activity, ImageLoader imageLoader) {
        super(activity, imageLoader);
    }

    public void setStickerPaths(ArrayList<String> paths) {
        setPaths(paths);
    }

    public void setOnStickerClickListener(OnStickerClickListener listener) {
        setListener(listener);
    }

    public interface OnStickerClickListener extends BackgroundClickListener {
    }
}
