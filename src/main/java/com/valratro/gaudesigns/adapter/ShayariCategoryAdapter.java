/*
 * Lists Shayari categories as text rows, one per ShayariCategoryData, showing each category's name
 * in an asset font chosen by the language string passed to the constructor. setItems replaces the
 * list and redraws it. A tap on a name sends its adapter position to the
 * ShayariCategoryClickListener, when one is set.
 */
package com.valratro.gaudesigns.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.objects.ShayariCategoryData;
import com.fivex.name.on.photo.R;

import java.util.ArrayList;

public class ShayariCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ShayariCategoryClickListener listener;
    private Activity activity;
    private ArrayList<ShayariCategoryData> items = new ArrayList<>();
    private String language;

    public ShayariCategoryAdapter(Activity activity, String language) {
        this.activity = activity;
        this.language = language;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shayari_category, parent, false);
        return new ShayariCategoryViewHolder(view);
    }

    /**
     * If items is null, addAll throws after clear, leaving the list empty with no refresh call,
     * since nothing here catches the exception.
     */
    public void setItems(ArrayList<ShayariCategoryData> items) {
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
        ShayariCategoryViewHolder holder = (ShayariCategoryViewHolder) viewHolder;
        try {
            // Storing the ShayariCategoryData as the tag lets a click listener get the category
            // from the TextView it is given.
            holder.title.setTag(items.get(position));
            holder.title.setText(items.get(position).name);
            // The comparison ignores case, so "SHAYARIHINDI" also selects the Hindi font, and
            // every other value falls back to the default font; a missing asset or a null language
            // ends up in the catch, which only prints the trace.
            if (language.equalsIgnoreCase("ShayariHindi")) {
                holder.title.setTypeface(Typeface.createFromAsset(activity.getAssets(), "HindiFonts/HIMALI.TTF"));
            } else {
                holder.title.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Fonts/h7.ttf"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(ShayariCategoryClickListener listener) {
        this.listener = listener;
    }

    public interface ShayariCategoryClickListener {
        void onItemClick(int position, View view);
    }

    private class ShayariCategoryViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // A tap before setListener is called does nothing.
                if (listener != null)
                    listener.onItemClick(position, v);
            }
        };

        ShayariCategoryViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.textTitle);
            title.setOnClickListener(clickListener);
        }
    }
}
