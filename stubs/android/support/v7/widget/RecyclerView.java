// Stand-in for the support library's RecyclerView: no recycling; every item is a real child, laid out by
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
    private float last;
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
            ViewHolder holder = adapter.onCreateViewHolder(this, 0);
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
            addView(holder.itemView);
        }
    }

    private boolean horizontal() {
        return layout != null && layout.horizontal;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean hor = horizontal();
        int spans = layout == null ? 1 : layout.spans;
        int mainSpec = hor ? widthSpec : heightSpec, crossSpec = hor ? heightSpec : widthSpec;
        int padW = getPaddingLeft() + getPaddingRight(), padH = getPaddingTop() + getPaddingBottom();
        int mainMode = MeasureSpec.getMode(mainSpec), crossMode = MeasureSpec.getMode(crossSpec);
        int mainSize = MeasureSpec.getSize(mainSpec) - (hor ? padW : padH);
        cell = crossMode == MeasureSpec.UNSPECIFIED ? 0
                : Math.max(0, MeasureSpec.getSize(crossSpec) - (hor ? padH : padW)) / spans;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell,
                spans > 1 && crossMode != MeasureSpec.UNSPECIFIED ? MeasureSpec.EXACTLY : crossMode);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int[] m = margins(child, hor);
            int dim = hor ? lp.width : lp.height;
            // Along the axis: fixed sizes stay, match_parent fills the parent, wrap_content is unbounded
            int main = dim >= 0 ? MeasureSpec.makeMeasureSpec(dim, MeasureSpec.EXACTLY)
                    : dim == LayoutParams.MATCH_PARENT && mainMode != MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(Math.max(0, mainSize - m[0] - m[2]), mainMode)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int cross = getChildMeasureSpec(cellSpec, m[1] + m[3], hor ? lp.height : lp.width);
            if (hor) {
                child.measure(main, cross);
            } else {
                child.measure(cross, main);
            }
        }
        int[] size = place(false);
        setMeasuredDimension(resolveSize((hor ? size[0] : size[1]) + padW, widthSpec),
                resolveSize((hor ? size[1] : size[0]) + padH, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean hor = horizontal();
        int[] size = place(true);
        range = Math.max(0, size[0] - (hor ? r - l - getPaddingLeft() - getPaddingRight()
                : b - t - getPaddingTop() - getPaddingBottom()));
        int to = Math.min(hor ? getScrollX() : getScrollY(), range);
        scrollTo(hor ? to : 0, hor ? 0 : to);
    }

    // Places the children span by span (lays them out if asked); returns the content's {main, cross} size
    private int[] place(boolean doLayout) {
        boolean hor = horizontal();
        int spans = layout == null ? 1 : layout.spans;
        boolean staggered = layout != null && layout.staggered;
        int[] ends = new int[spans];
        int mainMax = 0, crossMax = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int[] m = margins(child, hor);
            int span = staggered ? 0 : i % spans;
            if (staggered) {
                for (int k = 1; k < spans; k++) {
                    if (ends[k] < ends[span]) {
                        span = k;
                    }
                }
            } else if (span == 0) {
                Arrays.fill(ends, mainMax);
            }
            int mainStart = ends[span] + m[0], crossStart = span * cell + m[1];
            int mainLen = hor ? child.getMeasuredWidth() : child.getMeasuredHeight();
            int crossLen = hor ? child.getMeasuredHeight() : child.getMeasuredWidth();
            ends[span] = mainStart + mainLen + m[2];
            mainMax = Math.max(mainMax, ends[span]);
            crossMax = Math.max(crossMax, crossStart + crossLen + m[3]);
            if (doLayout) {
                int x = getPaddingLeft() + (hor ? mainStart : crossStart);
                int y = getPaddingTop() + (hor ? crossStart : mainStart);
                child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            }
        }
        return new int[]{mainMax, crossMax};
    }

    // {main start, cross start, main end, cross end}
    private static int[] margins(View child, boolean hor) {
        if (!(child.getLayoutParams() instanceof MarginLayoutParams)) {
            return new int[4];
        }
        MarginLayoutParams m = (MarginLayoutParams) child.getLayoutParams();
        return hor ? new int[]{m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin}
                : new int[]{m.topMargin, m.leftMargin, m.bottomMargin, m.rightMargin};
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
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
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
        boolean hor = horizontal();
        float p = hor ? event.getX() : event.getY();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            last = p;
            dragging = false;
        } else if (action == MotionEvent.ACTION_MOVE && range > 0) {
            if (!dragging && Math.abs(p - last) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                dragging = true;
                last = p;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            if (dragging) {
                int to = Math.max(0, Math.min(range, (hor ? getScrollX() : getScrollY()) + (int) (last - p)));
                scrollTo(hor ? to : 0, hor ? 0 : to);
                last = p;
            }
        } else if (action != MotionEvent.ACTION_MOVE) {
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
