/*
 * Lists text rows, one per ShayariData, showing each item's title in a font taken from app assets
 * and chosen by the language string given at construction. setItems replaces the list and
 * refreshes every row. A tap on a title reports its adapter position to the ShayariClickListener,
 * if one has been set.
 */
package com.valratro.gaudesigns.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.objects.ShayariData;
import com.fivex.name.on.photo.R;

import java.util.ArrayList;

public class ShayariAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ShayariClickListener listener;
    private Activity activity;
    private ArrayList<ShayariData> items = new ArrayList<>();
    private String language;

    public ShayariAdapter(Activity activity, String language) {
        this.activity = activity;
        this.language = language;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shayari, parent, false);
        return new ShayariViewHolder(view);
    }

    /**
     * A null list is not caught here: addAll throws after clear has emptied the list, and
     * notifyDataSetChanged is skipped.
     */
    public void setItems(ArrayList<ShayariData> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ShayariViewHolder holder = (ShayariViewHolder) viewHolder;
        try {
            // The tag holds the whole ShayariData, so a listener given the clicked TextView can
            // read the item back from it.
            holder.title.setTag(items.get(position));
            holder.title.setText(items.get(position).title);
            // Matching ignores case, so "shayarihindi" also picks the Hindi font, and any other
            // value gets the default font. A null language throws here after the text is set, and
            // the catch only prints the stack trace.
            if (language.equalsIgnoreCase("ShayariHindi")) {
                holder.title.setTypeface(Typeface.createFromAsset(activity.getAssets(), "HindiFonts/HIMALI.TTF"));
            } else {
                holder.title.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Fonts/h7.ttf"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(ShayariClickListener listener) {
        this.listener = listener;
    }

    public interface ShayariClickListener {
        void onItemClick(int position, View view);
    }

    public class ShayariViewHolder extends RecyclerView.ViewHolder {

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // Without a listener the tap is ignored.
                if (listener != null)
                    listener.onItemClick(position, v);
            }
        };
        public TextView title;

        public ShayariViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.textTitle);
            title.setOnClickListener(clickListener);
        }
    }
}
