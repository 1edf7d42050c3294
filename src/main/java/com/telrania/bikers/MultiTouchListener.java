/*
 * Moves, scales and rotates the view it is attached to by comparing each touch event with the
 * previous one. After every event it stores the focal point (one finger, or the midpoint of two),
 * the finger distance and the finger angle, and on ACTION_MOVE it applies the differences. Only
 * the first two pointers that are not lifting take part.
 */
package com.telrania.bikers;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the touched view with one finger; with two it also pinch-zooms and rotates it.
 */
public class MultiTouchListener implements View.OnTouchListener {
    private static final float MIN_SCALE = 0.5f, MAX_SCALE = 8f;
    private float lastX, lastY, lastSpan, lastAngle;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        // A lifting pointer is left out of the gesture that goes on.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float[] points = new float[4];
        int count = 0;
        for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
            if (i == skip) {
                continue;
            }
            // Positions in the parent's coordinates, which do not move with the view.
            float[] point = {event.getX(i), event.getY(i)};
            // getMatrix holds the view's own translation, scale and rotation, so mapping through
            // it and adding left/top gives parent coordinates; in view coordinates the deltas
            // would change as the view moves under the finger.
            view.getMatrix().mapPoints(point);
            points[2 * count] = point[0] + view.getLeft();
            points[2 * count + 1] = point[1] + view.getTop();
            count++;
        }
        if (count == 0) {
            return true;
        }
        float x = count == 2 ? (points[0] + points[2]) / 2 : points[0];
        float y = count == 2 ? (points[1] + points[3]) / 2 : points[1];
        float span = count == 2 ? (float) Math.hypot(points[2] - points[0], points[3] - points[1]) : 0;
        float angle = count == 2 ? (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0])) : 0;
        // Down, pointer-down and pointer-up events only refresh the stored values below, so the
        // focal point jumping to a new midpoint when a finger is added or lifted does not move the
        // view.
        if (action == MotionEvent.ACTION_MOVE) {
            view.setTranslationX(view.getTranslationX() + x - lastX);
            view.setTranslationY(view.getTranslationY() + y - lastY);
            // lastSpan is 0 after a one-finger event, so the first two-finger move only records
            // span and angle; e.g. span 200 to 300 at scale 2 gives 3, clamped to 0.5..8.
            if (count == 2 && lastSpan > 0) {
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
