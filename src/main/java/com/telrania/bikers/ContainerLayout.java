package com.telrania.bikers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A layout whose touches go to its OnTouchListener while zoom is on, else to its children only.
 */
public class ContainerLayout extends FrameLayout {
    private OnTouchListener touchListener;
    private boolean zoomEnabled;

    public ContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    // Kept here rather than by View, so it is called only while zoom is on.
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While zoom is on, every gesture is taken from the children, so onTouchEvent gets it even
        // when it starts on a child.
        return zoomEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoomEnabled && touchListener != null) {
            return touchListener.onTouch(this, event);
        }
        // With zoom off or no listener set, FrameLayout's own handling applies.
        return super.onTouchEvent(event);
    }
}
