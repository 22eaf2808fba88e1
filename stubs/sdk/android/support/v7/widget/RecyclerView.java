// Stand-in for the support library's RecyclerView (not served here): a scrolling list that, on setAdapter and on
// the adapter's notifyDataSetChanged, creates and binds one holder per item, in a row or a column as its
// LinearLayoutManager says. Holders are not recycled.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends FrameLayout {

    private LayoutManager layoutManager;
    private Adapter adapter;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        fill();
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        fill();
    }

    @SuppressWarnings("unchecked")
    private void fill() {
        removeAllViews();
        if (adapter == null || layoutManager == null) {
            return;
        }
        // Only LinearLayoutManager works here, or this cast throws; the library lays out with any
        // LayoutManager.
        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        boolean horizontal = manager.orientation == LinearLayoutManager.HORIZONTAL;
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every holder is made here with view type 0 and never reused, unlike the library,
            // which passes getItemViewType(position) and recycles holders.
            ViewHolder holder = adapter.onCreateViewHolder(list, 0);
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
            list.addView(holder.itemView, manager.reverseLayout ? 0 : i);
        }
        FrameLayout scroller = horizontal ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
        scroller.addView(list);
        addView(scroller);
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        private RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public long getItemId(int position) {
            return -1;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.fill();
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        private int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
    }
}
