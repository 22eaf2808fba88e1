/*
 * Lists font choices in a RecyclerView, one sample label per font file name. setPaths stores the
 * names together with a flag that picks between Latin and Hindi fonts, then redraws.
 * onBindViewHolder renders a fixed sample string in the typeface loaded from the matching assets
 * folder and tags the row layout with the file name. A tap reaches the FontClickListener given to
 * setListener along with the adapter position, so a listener has to be set before the first tap.
 */
package com.valratro.gaudesigns.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fivex.name.on.photo.R;
import com.valratro.gaudesigns.common.ErrorLogger;

import java.util.ArrayList;

public final class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String tag = getClass().getSimpleName();
    private Activity activity;
    private ArrayList<String> paths = new ArrayList<>();
    /**
     * Chooses both the sample text and the assets subfolder for every row, and changes only
     * through setPaths together with the list.
     */
    private boolean useHindi = false;
    private FontClickListener listener;

    public FontAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text, parent, false);
        return new FontViewHolder(view);
    }

    /**
     * The flag is assigned before the list is copied, so a null list still switches the mode. In
     * that case addAll throws after clear, the exception is logged, the list is left empty and the
     * adapter still redraws.
     */
    public void setPaths(ArrayList<String> paths, boolean useHindi) {
        try {
            this.useHindi = useHindi;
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
        final FontViewHolder holder = (FontViewHolder) viewHolder;
        try {
            holder.layout.setTag(paths.get(position));
            try {
                if (useHindi) {
                    holder.label.setText("कखग");
                    // Entries are file names relative to the assets folder; for example "a.ttf"
                    // loads HindiFonts/a.ttf here and Fonts/a.ttf in the other branch.
                    holder.label.setTypeface(Typeface.createFromAsset(activity.getAssets(), "HindiFonts/" + paths.get(position)));
                } else {
                    holder.label.setText("Abc");
                    holder.label.setTypeface(Typeface.createFromAsset(activity.getAssets(), "Fonts/" + paths.get(position)));
                }
            } catch (Exception e) {
                ErrorLogger.logSilently(e);
            }
        } catch (Exception e) {
            ErrorLogger.logSilently(e);
        }
    }

    public void setListener(FontClickListener listener) {
        this.listener = listener;
    }

    public interface FontClickListener {
        void onItemClick(int position, View view);
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                listener.onItemClick(position, v);
            }
        };

        private LinearLayout layout;
        private TextView label;

        public FontViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.lay_font_face);
            label = (TextView) itemView.findViewById(R.id.txt_font_face);
            layout.setOnClickListener(clickListener);
        }
    }
}
