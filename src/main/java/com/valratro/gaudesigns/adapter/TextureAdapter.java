package com.valratro.gaudesigns.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fivex.name.on.photo.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.valratro.gaudesigns.common.ErrorLogger;

import java.util.ArrayList;

public class TextureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String tag = getClass().getSimpleName();
    private Activity activity;
    private ImageLoader imageLoader;
    private ArrayList<String> paths = new ArrayList<>();
    private OnTextureClickListener listener;

    public TextureAdapter(Activity activity, ImageLoader imageLoader) {
        this.activity = activity;
        this.imageLoader = imageLoader;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_texture, parent, false);
        return new TextureViewHolder(view);
    }

    public void setTexturePaths(ArrayList<String> paths) {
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
        return position;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final TextureViewHolder holder = (TextureViewHolder) viewHolder;
        try {
            holder.layout.setTag(paths.get(position));
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            holder.progressBar.setVisibility(View.VISIBLE);
            ErrorLogger.logDebug(tag, "texture_path:" + paths.get(position));
            imageLoader.displayImage(paths.get(position), holder.image, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason fail) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    holder.progressBar.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            ErrorLogger.logSilently(e);
        }
    }

    public void setOnTextureClickListener(OnTextureClickListener listener) {
        this.listener = listener;
    }

    public interface OnTextureClickListener {
        void onItemClick(int position, View item);
    }

    public class TextureViewHolder extends RecyclerView.ViewHolder {

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                listener.onItemClick(position, v);
            }
        };

        private LinearLayout layout;
        private ImageView image;
        private ProgressBar progressBar;

        public TextureViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.lay_texture);
            image = (ImageView) itemView.findViewById(R.id.img_texture);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar_texture);
            layout.setOnClickListener(clickListener);
        }
    }
}
