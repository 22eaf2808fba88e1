package com.valratro.gaudesigns.adapter;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

// The texture list: the background list's pictures and clicks, under the names TextActivity calls.
public class TextureAdapter extends BackgroundAdapter {

    public TextureAdapter(Activity activity, ImageLoader imageLoader) {
        super(activity, imageLoader);
    }

    public void setTexturePaths(ArrayList<String> paths) {
        setPaths(paths);
    }

    public void setOnTextureClickListener(OnTextureClickListener listener) {
        setListener(listener);
    }

    public interface OnTextureClickListener extends BackgroundClickListener {
    }
}
