// Replacement for the support library's RecyclerView: no recycling; every item is a real child, laid out by
// the LayoutManager as a list, a grid or a staggered grid, and dragged to scroll along its axis.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.Arrays;

public class RecyclerView extends ViewGroup {

    private Adapter adapter;
    private LayoutManager layout;
    private int cell;   // cross-axis size of one span
    private int range;  // how far the content scrolls
    private float lastTouch;
    private boolean dragging;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.owner = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.owner = this;
        }
        scrollTo(0, 0);
        rebuild();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
        requestLayout();
    }

    // One new holder per item, bound and added as a child
    @SuppressWarnings("unchecked")
    void rebuild() {
        removeAllViews();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // Every holder is made with view type 0; the support RecyclerView passes the adapter's
            // view type for each position.
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
            // Every item becomes a child, so getChildCount equals getItemCount, while the support
            // RecyclerView has only the views its layout manager has laid out as children.
            addView(holder.itemView);
        }
    }

    private boolean horizontal() {
        return layout != null && layout.horizontal;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean isHorizontal = horizontal();
        int spans = layout == null ? 1 : layout.spans;
        int mainSpec = isHorizontal ? widthSpec : heightSpec, crossSpec = isHorizontal ? heightSpec : widthSpec;
        int paddingWidth = getPaddingLeft() + getPaddingRight(), paddingHeight = getPaddingTop() + getPaddingBottom();
        int mainMode = MeasureSpec.getMode(mainSpec), crossMode = MeasureSpec.getMode(crossSpec);
        int mainSize = MeasureSpec.getSize(mainSpec) - (isHorizontal ? paddingWidth : paddingHeight);
        int crossPadding = isHorizontal ? paddingHeight : paddingWidth;
        cell = crossMode == MeasureSpec.UNSPECIFIED ? 0
                : Math.max(0, MeasureSpec.getSize(crossSpec) - crossPadding) / spans;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell,
                spans > 1 && crossMode != MeasureSpec.UNSPECIFIED ? MeasureSpec.EXACTLY : crossMode);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            int[] childMargins = margins(child, isHorizontal);
            int length = isHorizontal ? params.width : params.height;
            // Along the axis: fixed sizes stay, match_parent fills the parent, wrap_content is unbounded
            int main;
            if (length >= 0) {
                main = MeasureSpec.makeMeasureSpec(length, MeasureSpec.EXACTLY);
            } else if (length == LayoutParams.MATCH_PARENT && mainMode != MeasureSpec.UNSPECIFIED) {
                main = MeasureSpec.makeMeasureSpec(Math.max(0, mainSize - childMargins[0] - childMargins[2]), mainMode);
            } else {
                main = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            int cross = getChildMeasureSpec(cellSpec, childMargins[1] + childMargins[3], isHorizontal ? params.height : params.width);
            if (isHorizontal) {
                child.measure(main, cross);
            } else {
                child.measure(cross, main);
            }
        }
        int[] size = place(false);
        setMeasuredDimension(resolveSize((isHorizontal ? size[0] : size[1]) + paddingWidth, widthSpec),
                resolveSize((isHorizontal ? size[1] : size[0]) + paddingHeight, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        boolean isHorizontal = horizontal();
        int[] size = place(true);
        range = Math.max(0, size[0] - (isHorizontal ? right - left - getPaddingLeft() - getPaddingRight()
                : bottom - top - getPaddingTop() - getPaddingBottom()));
        int scroll = Math.min(isHorizontal ? getScrollX() : getScrollY(), range);
        scrollTo(isHorizontal ? scroll : 0, isHorizontal ? 0 : scroll);
    }

    // Places the children span by span (lays them out if asked); returns the content's {main, cross} size
    private int[] place(boolean doLayout) {
        boolean isHorizontal = horizontal();
        int spans = layout == null ? 1 : layout.spans;
        boolean staggered = layout != null && layout.staggered;
        int[] ends = new int[spans];
        int mainMax = 0, crossMax = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int[] childMargins = margins(child, isHorizontal);
            int span = staggered ? 0 : i % spans;
            if (staggered) {
                for (int j = 1; j < spans; j++) {
                    if (ends[j] < ends[span]) {
                        span = j;
                    }
                }
            } else if (span == 0) {
                Arrays.fill(ends, mainMax);
            }
            int mainStart = ends[span] + childMargins[0], crossStart = span * cell + childMargins[1];
            int mainLength = isHorizontal ? child.getMeasuredWidth() : child.getMeasuredHeight();
            int crossLength = isHorizontal ? child.getMeasuredHeight() : child.getMeasuredWidth();
            ends[span] = mainStart + mainLength + childMargins[2];
            mainMax = Math.max(mainMax, ends[span]);
            crossMax = Math.max(crossMax, crossStart + crossLength + childMargins[3]);
            if (doLayout) {
                int x = getPaddingLeft() + (isHorizontal ? mainStart : crossStart);
                int y = getPaddingTop() + (isHorizontal ? crossStart : mainStart);
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
        }
        return new int[]{mainMax, crossMax};
    }

    // {main start, cross start, main end, cross end}
    private static int[] margins(View child, boolean isHorizontal) {
        if (!(child.getLayoutParams() instanceof MarginLayoutParams)) {
            return new int[4];
        }
        MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
        return isHorizontal ? new int[]{params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin}
                : new int[]{params.topMargin, params.leftMargin, params.bottomMargin, params.rightMargin};
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams params) {
        return new MarginLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return drag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        drag(event);
        return range > 0;
    }

    // Scrolls by the finger's movement along the axis once it passes the touch slop
    private boolean drag(MotionEvent event) {
        boolean isHorizontal = horizontal();
        float touch = isHorizontal ? event.getX() : event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            lastTouch = touch;
            dragging = false;
        } else if (action == MotionEvent.ACTION_MOVE && range > 0) {
            if (!dragging && Math.abs(touch - lastTouch) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                dragging = true;
                lastTouch = touch;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            if (dragging) {
                int scroll = Math.max(0, Math.min(range, (isHorizontal ? getScrollX() : getScrollY()) + (int) (lastTouch - touch)));
                scrollTo(isHorizontal ? scroll : 0, isHorizontal ? 0 : scroll);
                lastTouch = touch;
            }
        } else if (action != MotionEvent.ACTION_MOVE) {
            // Lifting the finger just ends the drag; the support class can go on with a fling at
            // the finger's speed.
            dragging = false;
        }
        return dragging;
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        RecyclerView owner;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (owner != null) {
                // Rebuilds every child with new holders, where the support class rebinds its
                // existing ones.
                owner.rebuild();
            }
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
        int spans = 1;
        boolean horizontal;
        boolean staggered;
    }
}
