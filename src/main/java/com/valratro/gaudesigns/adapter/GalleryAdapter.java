/*
 * Backs an AdapterView with image thumbnails for a list of local file paths. setPaths replaces the
 * list and redraws. getView reuses recycled rows through a holder stored in each view's tag and
 * asks the Universal Image Loader to load the file into the row's image. getItem and getPath both
 * return the path at a position.
 */
package com.valratro.gaudesigns.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fivex.name.on.photo.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valratro.gaudesigns.common.ErrorLogger;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

    private String tag = getClass().getSimpleName();
    private Activity activity;
    private ImageLoader imageLoader;
    private ArrayList<String> paths = new ArrayList<>();
    private LayoutInflater inflater;

    public GalleryAdapter(Activity activity, ImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the current list, because nothing
     * here catches it.
     */
    public String getPath(int position) {
        return paths.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getPath(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Copies the entries, so edits to the caller's list after the call are not seen. A null list
     * is logged after clear has run and leaves the gallery empty.
     */
    public void setPaths(ArrayList<String> paths) {
        try {
            this.paths.clear();
            this.paths.addAll(paths);
        } catch (Exception e) {
            ErrorLogger.logSilently(e);
        }
        notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final GalleryViewHolder holder;
        // Only a freshly inflated row gets a new holder. Recycled rows carry theirs in the tag,
        // which saves a findViewById lookup on every call.
        if (view == null) {
            // Inflating with no parent means the inflater does not apply the item layout's root
            // layout parameters, which is why the lint warning is suppressed.
            view = inflater.inflate(R.layout.item_gallery, null);
            holder = new GalleryViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.imageview);
            view.setTag(holder);
        } else {
            holder = (GalleryViewHolder) view.getTag();
        }
        try {
            // Clears the image left over from the row's previous position before the new load
            // starts.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            ErrorLogger.logDebug(tag, "background_path:" + paths.get(position));
            // Paths are stored as plain file paths and are turned into a file URI here for the
            // loader.
            imageLoader.displayImage("file:///" + paths.get(position), holder.image);
        } catch (Exception e) {
            ErrorLogger.logSilently(e);
        }
        return view;
    }

    public class GalleryViewHolder {
        ImageView image;
    }
}
