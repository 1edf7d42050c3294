/*
 * Draws one bitmap through a matrix built from a centre, a scale and an angle, so a move, resize
 * or turn changes only fields and never the view's layout. Hit tests map touches through the
 * inverse of that matrix, so they work at any angle. setSize must come before the first setBitmap,
 * or the sticker starts at (0, 0). The view reports deletes, selections and changes to its
 * OperationListener but never detaches itself. After release it draws nothing and ignores touches.
 */
package com.telrania.bikers.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap sticker over the photo area: drag it to move it, drag the bottom-right control to
 * scale and rotate it, tap the top-left control to delete it. Controls show only in edit mode.
 */
public class StickerView extends View {
    /**
     * onStickerRemoved fires on a tap on the delete control; onStickerSelected on each accepted
     * down; onStickerChanged after each move of an active gesture.
     */
    public interface OperationListener {
        void onStickerRemoved(StickerView sticker);

        void onStickerSelected(StickerView sticker);

        void onStickerChanged(StickerView sticker);
    }

    /**
     * Gesture modes: set on ACTION_DOWN, cleared by any other non-move action.
     */
    private static final int NONE = 0, DRAG = 1, TURN = 2;
    /**
     * Bitmap filtering smooths the scaled bitmap; this paint's alpha is the opacity.
     */
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final float controlRadius;
    private Bitmap bitmap;
    private OperationListener listener;
    // A new sticker is in edit mode (frame and controls shown) until the caller clears it.
    private boolean inEdit = true, placed;
    /**
     * Only stored and returned; the view never reads it.
     */
    private String keyValue = "";
    /**
     * The area size is read only when the first bitmap is placed.
     */
    private int areaWidth, areaHeight, mode;
    // The sticker's centre, scale and rotation (degrees) in view coordinates.
    private float centerX, centerY, scale = 1, angle;
    /**
     * Values at the start of a turn gesture, relative to the sticker centre.
     */
    private float lastX, lastY, startDistance, startAngle, startScale, startRotation;

    public StickerView(Context context) {
        super(context);
        // 12 dp, e.g. 24 px at xhdpi.
        controlRadius = 12 * getResources().getDisplayMetrics().density;
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * The size of the area the sticker is placed in (the centre of it at first).
     */
    public void setSize(int width, int height) {
        areaWidth = width;
        areaHeight = height;
    }

    /**
     * Shows this bitmap; the first one is centred, a replacement keeps the place, size and angle.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Only the first bitmap sets the centre; later ones keep the centre, scale and angle.
        if (!placed) {
            centerX = areaWidth / 2f;
            centerY = areaHeight / 2f;
            placed = true;
        }
        invalidate();
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOpacity(int opacity) {
        // Alpha from 0 to 255 on the bitmap paint only; the frame and controls stay opaque.
        bitmapPaint.setAlpha(opacity);
        invalidate();
    }

    public int getOpacity() {
        return bitmapPaint.getAlpha();
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    public String getKeyValue() {
        return keyValue;
    }

    /**
     * Drops the bitmap and the listener.
     */
    public void release() {
        // With a null bitmap, onDraw and onTouchEvent both return at once.
        bitmap = null;
        listener = null;
    }

    private void updateMatrix() {
        matrix.reset();
        // The bitmap's centre is moved to the origin first, so scale and rotation turn about it.
        // Example: a 100×50 bitmap at scale 2, angle 0 and centre (300, 400) maps corner (0, 0) to
        // (-50, -25), then (-100, -50), then (200, 350).
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(scale, scale);
        matrix.postRotate(angle);
        matrix.postTranslate(centerX, centerY);
    }

    /**
     * The corners top-left, top-right, bottom-right, bottom-left in view coordinates.
     */
    private float[] corners() {
        float width = bitmap.getWidth(), height = bitmap.getHeight();
        // x,y pairs in the order top-left, top-right, bottom-right, bottom-left, so indexes 0–1
        // and 4–5 are the control corners.
        float[] corners = {0, 0, width, 0, width, height, 0, height};
        matrix.mapPoints(corners);
        return corners;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // The matrix is rebuilt on every draw, so the setters only need invalidate.
        updateMatrix();
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (!inEdit) {
            return;
        }
        float[] corners = corners();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        for (int i = 0; i < 8; i += 2) {
            // The modulo wraps the last edge back to the first corner.
            canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], framePaint);
        }
        framePaint.setStyle(Paint.Style.FILL);
        framePaint.setColor(Color.RED);
        // The controls follow the rotation because they sit on the mapped corners.
        canvas.drawCircle(corners[0], corners[1], controlRadius, framePaint);
        framePaint.setColor(Color.BLUE);
        canvas.drawCircle(corners[4], corners[5], controlRadius, framePaint);
        framePaint.setColor(Color.WHITE);
        float halfRadius = controlRadius / 2;
        canvas.drawLine(corners[0] - halfRadius, corners[1] - halfRadius, corners[0] + halfRadius, corners[1] + halfRadius, framePaint);
        canvas.drawLine(corners[0] - halfRadius, corners[1] + halfRadius, corners[0] + halfRadius, corners[1] - halfRadius, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The matrix is rebuilt so hit tests match the current fields even before the
                // first draw.
                updateMatrix();
                float[] corners = corners();
                // The delete hit area is the drawn circle itself; it works only in edit mode and
                // skips the selection callback.
                if (inEdit && Math.hypot(x - corners[0], y - corners[1]) <= controlRadius) {
                    if (listener != null) {
                        listener.onStickerRemoved(this);
                    }
                    return true;
                }
                if (inEdit && Math.hypot(x - corners[4], y - corners[5]) <= controlRadius) {
                    mode = TURN;
                    // A touch exactly at the centre gives a distance of 0, and the move branch
                    // then skips scaling.
                    startDistance = (float) Math.hypot(x - centerX, y - centerY);
                    startAngle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
                    startScale = scale;
                    startRotation = angle;
                } else {
                    Matrix inverse = new Matrix();
                    // The inverse gives the touch in bitmap pixels, so the bounds test holds at
                    // any rotation.
                    matrix.invert(inverse);
                    float[] point = {x, y};
                    inverse.mapPoints(point);
                    // Touches outside the sticker are left to the stickers below.
                    if (point[0] < 0 || point[1] < 0 || point[0] > bitmap.getWidth() || point[1] > bitmap.getHeight()) {
                        return false;
                    }
                    mode = DRAG;
                }
                lastX = x;
                lastY = y;
                if (listener != null) {
                    listener.onStickerSelected(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    centerX += x - lastX;
                    centerY += y - lastY;
                } else if (mode == TURN && startDistance > 0) {
                    // The lower bound keeps the shorter side at least 8 px; the upper bound is
                    // 10×. Example: a 100×50 bitmap gives 8/50 = 0.16; startScale 1 with the
                    // distance going from 100 to 150 gives 1.5.
                    float minScale = 8 / (float) Math.min(bitmap.getWidth(), bitmap.getHeight());
                    scale = Math.max(minScale, Math.min(10, startScale * (float) Math.hypot(x - centerX, y - centerY) / startDistance));
                    angle = startRotation + (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX)) - startAngle;
                }
                lastX = x;
                lastY = y;
                invalidate();
                // A move after the gesture has been reset reports no change.
                if (listener != null && mode != NONE) {
                    listener.onStickerChanged(this);
                }
                return true;
            default:
                // Up, cancel and a second finger's ACTION_POINTER_DOWN all end the gesture.
                mode = NONE;
                return true;
        }
    }
}
