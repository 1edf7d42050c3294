// Replacement for the support library's StaggeredGridLayoutManager: each item goes to the shortest column.
package android.support.v7.widget;

public class StaggeredGridLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        spans = spanCount;
        horizontal = orientation == HORIZONTAL;
        staggered = true;
    }
}
