package com.telrania.bikers;

import android.view.MotionEvent;
import android.view.View;

/** Drags the touched view with one finger; with two it also pinch-zooms and rotates it. */
public class MultiTouchListener implements View.OnTouchListener {
    private static final float MIN_SCALE = 0.5f, MAX_SCALE = 8f;
    private float lastX, lastY, lastSpan, lastAngle;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        // A lifting pointer is left out of the gesture that goes on.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float[] p = new float[4];
        int n = 0;
        for (int i = 0; i < event.getPointerCount() && n < 2; i++) {
            if (i == skip) continue;
            // Positions in the parent's coordinates, which do not move with the view.
            float[] q = {event.getX(i), event.getY(i)};
            view.getMatrix().mapPoints(q);
            p[2 * n] = q[0] + view.getLeft();
            p[2 * n + 1] = q[1] + view.getTop();
            n++;
        }
        if (n == 0) return true;
        float x = n == 2 ? (p[0] + p[2]) / 2 : p[0];
        float y = n == 2 ? (p[1] + p[3]) / 2 : p[1];
        float span = n == 2 ? (float) Math.hypot(p[2] - p[0], p[3] - p[1]) : 0;
        float angle = n == 2 ? (float) Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0])) : 0;
        if (action == MotionEvent.ACTION_MOVE) {
            view.setTranslationX(view.getTranslationX() + x - lastX);
            view.setTranslationY(view.getTranslationY() + y - lastY);
            if (n == 2 && lastSpan > 0) {
                float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, view.getScaleX() * span / lastSpan));
                view.setScaleX(scale);
                view.setScaleY(scale);
                view.setRotation(view.getRotation() + angle - lastAngle);
            }
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
        lastAngle = angle;
        return true;
    }
}
