// Stand-in for the support library's LinearLayoutManager: tells a RecyclerView to lay its items out in a row
// (HORIZONTAL) or a column (VERTICAL), optionally from the end.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    final int orientation;
    final boolean reverseLayout;

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // Any orientation is kept here, unlike the support library, which throws
        // IllegalArgumentException unless it is HORIZONTAL or VERTICAL.
        this.orientation = orientation;
        this.reverseLayout = reverseLayout;
    }
}
