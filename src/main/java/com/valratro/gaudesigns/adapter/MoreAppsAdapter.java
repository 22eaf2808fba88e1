/*
 * Shows a RecyclerView of app icons built from MoreAppData records. setApps replaces the list and
 * redraws. onBindViewHolder tags each item layout with its whole record and loads app_icon_url
 * through the Universal Image Loader. A tap hands the adapter position and the tapped layout to
 * the MoreAppsClickListener set with setListener, which must be in place before the first tap.
 * Unlike the other adapters here, no step is wrapped in a try block.
 */
package com.valratro.gaudesigns.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.objects.MoreAppData;
import com.fivex.name.on.photo.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MoreAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ImageLoader imageLoader;
    private ArrayList<MoreAppData> apps = new ArrayList<>();
    private MoreAppsClickListener listener;

    public MoreAppsAdapter(Activity activity, ImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_apps, parent, false);
        return new MoreAppsViewHolder(view);
    }

    /**
     * A null list makes addAll throw after clear has already emptied the adapter, and the
     * exception reaches the caller before notifyDataSetChanged runs.
     */
    public void setApps(ArrayList<MoreAppData> apps) {
        this.apps.clear();
        this.apps.addAll(apps);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final MoreAppsViewHolder holder = (MoreAppsViewHolder) viewHolder;
        // The tag holds the full record, so a click handler can read it back from the view it
        // receives.
        holder.layout.setTag(apps.get(position));
        // The icon URL is handed to the loader as given, and the image loads asynchronously into
        // the holder's view.
        imageLoader.displayImage(apps.get(position).app_icon_url, holder.image);
    }

    public void setListener(MoreAppsClickListener listener) {
        this.listener = listener;
    }

    public interface MoreAppsClickListener {
        void onItemClick(int position, View view);
    }

    public class MoreAppsViewHolder extends RecyclerView.ViewHolder {

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it accounts for changes to the list made
                // after binding.
                int position = getAdapterPosition();
                listener.onItemClick(position, v);
            }
        };

        private LinearLayout layout;
        private ImageView image;

        public MoreAppsViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.lay_more_apps);
            image = (ImageView) itemView.findViewById(R.id.img_more_apps);
            layout.setOnClickListener(clickListener);
        }
    }
}
