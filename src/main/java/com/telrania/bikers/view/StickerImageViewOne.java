/*
 * Shows a sticker bitmap in a FrameLayout whose padding, one control radius wide on every side,
 * holds a frame and two controls. Position changes through translation, angle through setRotation,
 * and size by replacing its layout params, which are centred in the parent. All touches are
 * intercepted here; ACTION_DOWN picks delete, turn or drag by hit area, and ACTION_MOVE applies
 * the chosen mode. Selection is shared through BackgroundsActivity.selectedIndex and the two
 * listeners, while select and deselect set the drawn state from outside.
 */
package com.telrania.bikers.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telrania.bikers.activities.BackgroundsActivity;
import com.telrania.bikers.listener.StickerRemovedListener;
import com.telrania.bikers.listener.StickerSelectionListener;

/**
 * A sticker image that moves by drag; while selected it shows a frame, a delete control at the
 * top-left and a scale/rotate control at the bottom-right.
 */
public class StickerImageViewOne extends FrameLayout {
    /**
     * Gesture modes: chosen on ACTION_DOWN, cleared by any action other than down or move.
     */
    private static final int NONE = 0, DRAG = 1, TURN = 2;
    private final StickerRemovedListener removedListener;
    private final StickerSelectionListener selectionListener;
    private final ImageView imageView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp in pixels, e.g. 24 px at xhdpi; it serves as padding, control circle radius and
     * hit-test scale.
     */
    private final int radius;
    private boolean selected;
    /**
     * startWidth and startHeight hold the image size without padding at the start of a turn.
     */
    private int mode, startWidth, startHeight;
    private float lastX, lastY, startDistance, startAngle, startRotation;

    public StickerImageViewOne(Context context, StickerRemovedListener removedListener, StickerSelectionListener selectionListener) {
        super(context);
        this.removedListener = removedListener;
        this.selectionListener = selectionListener;
        radius = Math.round(12 * getResources().getDisplayMetrics().density);
        // The padding leaves room for the controls around the image.
        setPadding(radius, radius, radius, radius);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Shows the bitmap, at most half the screen width on its longer side, centred in the parent.
     */
    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        // Example with a 720 px wide screen: a 1000×500 bitmap gives 360/1000 = 0.36 and 360×180,
        // while a 200×100 bitmap gives min(1, 1.8) = 1 and stays 200×100.
        float fit = Math.min(1f, getResources().getDisplayMetrics().widthPixels / 2f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        setImageSize(Math.round(bitmap.getWidth() * fit), Math.round(bitmap.getHeight() * fit));
    }

    private void setImageSize(int width, int height) {
        // Centre gravity makes a resize grow around the same centre, so the turn centre computed
        // from layout and translation stays valid.
        setLayoutParams(new LayoutParams(width + 2 * radius, height + 2 * radius, Gravity.CENTER));
    }

    public void select() {
        selected = true;
        invalidate();
    }

    public void deselect() {
        selected = false;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!selected) {
            return;
        }
        int width = getWidth(), height = getHeight();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // The frame sits one radius in, along the edge of the image.
        canvas.drawRect(radius, radius, width - radius, height - radius, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        // The delete control is centred on the top-left padding corner, the scale/rotate control
        // on the bottom-right one.
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(width - radius, height - radius, radius, paint);
        paint.setColor(Color.WHITE);
        float halfRadius = radius / 2f;
        // The two lines form an X spanning half a radius on each side of the red circle's centre.
        canvas.drawLine(halfRadius, halfRadius, 3 * halfRadius, 3 * halfRadius, paint);
        canvas.drawLine(halfRadius, 3 * halfRadius, 3 * halfRadius, halfRadius, paint);
    }

    /**
     * This view's index among the StickerImageViewOne children of its parent.
     */
    private int index() {
        // Other child types do not count, so indexes match the sticker order; -1 means this view
        // is not a child of its parent.
        ViewGroup parent = (ViewGroup) getParent();
        int index = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child == this) {
                return index;
            }
            if (child instanceof StickerImageViewOne) {
                index++;
            }
        }
        return -1;
    }

    /**
     * The touch point in the parent's coordinates, which do not move with this view.
     */
    private float[] inParent(MotionEvent event) {
        float[] point = {event.getX(), event.getY()};
        // getMatrix holds this view's translation and rotation, so mapping the local touch through
        // it and adding left/top gives parent coordinates. Local coordinates move with the view
        // during a drag and would feed the motion back into itself.
        getMatrix().mapPoints(point);
        point[0] += getLeft();
        point[1] += getTop();
        return point;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every touch goes to onTouchEvent here, never to the inner ImageView.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        int width = getWidth(), height = getHeight();
        float[] point = inParent(event);
        // The layout centre plus translation; rotation about the default pivot leaves the centre
        // in place.
        float centerX = getLeft() + width / 2f + getTranslationX(), centerY = getTop() + height / 2f + getTranslationY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The hit area is twice the drawn circle's radius; with radius 24, any touch
                // within 48 px of (24, 24) deletes.
                if (selected && Math.hypot(x - radius, y - radius) <= 2 * radius) {
                    // The index is read before removal, because index() needs the parent.
                    int index = index();
                    ((ViewGroup) getParent()).removeView(this);
                    removedListener.onStickerRemoved(index);
                    return true;
                }
                if (selected && Math.hypot(x - width + radius, y - height + radius) <= 2 * radius) {
                    // Only a selected sticker reacts to its controls.
                    mode = TURN;
                    startWidth = width - 2 * radius;
                    startHeight = height - 2 * radius;
                    startDistance = (float) Math.hypot(point[0] - centerX, point[1] - centerY);
                    startAngle = (float) Math.toDegrees(Math.atan2(point[1] - centerY, point[0] - centerX));
                    startRotation = getRotation();
                } else if (x < radius || y < radius || x > width - radius || y > height - radius) {
                    // Touches beside the image are left to the stickers below.
                    return false;
                } else {
                    // The view does not set its own selected flag here; it only records the index
                    // and notifies the listener.
                    mode = DRAG;
                    BackgroundsActivity.selectedIndex = index();
                    selectionListener.onStickerSelectionChanged();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // lastX and lastY are set at the end of every handled event, so the first move
                    // measures from the down point.
                    setTranslationX(getTranslationX() + point[0] - lastX);
                    setTranslationY(getTranslationY() + point[1] - lastY);
                } else if (mode == TURN && startDistance > 0) {
                    // The image is resized (so the controls keep their size) and the view turned.
                    float scale = Math.max(radius * 2f / Math.min(startWidth, startHeight),
                            (float) Math.hypot(point[0] - centerX, point[1] - centerY) / startDistance);
                    // Example: a 200×100 image, radius 24 and startDistance 150, with the finger
                    // now 300 away, gives scale 2 and 400×200. The floor 48/100 = 0.48 keeps the
                    // shorter side at least 48 px.
                    setImageSize(Math.round(startWidth * scale), Math.round(startHeight * scale));
                    // Example: a finger angle of 45° at the start and 90° now adds 45° to the
                    // starting rotation.
                    setRotation(startRotation + (float) Math.toDegrees(Math.atan2(point[1] - centerY, point[0] - centerX)) - startAngle);
                }
                break;
            default:
                // Up, cancel and also a second finger's ACTION_POINTER_DOWN all end the gesture.
                mode = NONE;
        }
        // The delete and beside-the-image returns above skip this update.
        lastX = point[0];
        lastY = point[1];
        return true;
    }
}
