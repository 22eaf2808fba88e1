/*
 * Feeds a RecyclerView one image tile per path string. setPaths replaces the list and redraws,
 * onCreateViewHolder inflates item_filters, and onBindViewHolder tags each tile's layout with its
 * path and hands that path to the Universal Image Loader. A tap goes through the holder's click
 * listener to the FilterClickListener given to setListener, with the adapter position and the
 * tapped layout, whose tag holds the path, so setListener has to be called before the first tap.
 */
package com.valratro.gaudesigns.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fivex.name.on.photo.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valratro.gaudesigns.common.ErrorLogger;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String tag = getClass().getSimpleName();
    private Activity activity;
    private ImageLoader imageLoader;
    private ArrayList<String> paths = new ArrayList<>();
    private FilterAdapter.FilterClickListener listener;

    public FilterAdapter(Activity activity, ImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filters, parent, false);
        return new FilterViewHolder(view);
    }

    /**
     * Copies the entries into the adapter's own list, so edits to the caller's list after the call
     * are not seen. A null argument makes addAll throw after clear has run; the exception is
     * logged and the adapter ends up empty.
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

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever setPaths reorders the list.
        return position;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final FilterViewHolder holder = (FilterViewHolder) viewHolder;
        try {
            holder.layout.setTag(paths.get(position));
            // A recycled holder may still show the image of its previous position; clearing it
            // first keeps that image from showing while the loader fetches the new one.
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            ErrorLogger.logDebug(tag, "filters_path:" + paths.get(position));
            // The path goes to the loader unchanged, so it must already be a URI the loader
            // accepts, unlike GalleryAdapter, which adds a file prefix.
            imageLoader.displayImage(paths.get(position), holder.image);
        } catch (Exception e) {
            ErrorLogger.logSilently(e);
        }
    }

    public void setListener(FilterAdapter.FilterClickListener listener) {
        this.listener = listener;
    }

    public interface FilterClickListener {
        void onItemClick(int position, View view);
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than bind time, so the position reflects data changes
                // made since the holder was bound.
                int position = getAdapterPosition();
                listener.onItemClick(position, v);
            }
        };

        private LinearLayout layout;
        private ImageView image;

        public FilterViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.lay_filters);
            image = (ImageView) itemView.findViewById(R.id.img_filters);
            layout.setOnClickListener(clickListener);
        }
    }
}
