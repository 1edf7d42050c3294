// Replacement for the support library's LinearLayoutManager: a vertical or horizontal list.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    // reverseLayout is not supported (every caller passes false)
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        horizontal = orientation == HORIZONTAL;
    }
}
