// Replacement for the com.TextSticker library: a layout that draws stickers over its children and lets the
// user select, drag, delete, zoom/rotate, flip and double-tap them through the current sticker's icons.
package com.TextSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps stickers in the order they were added and draws them over the children; unless locked, it
 * also draws a border and the icons at the current sticker's mapped corners. A touch-down first
 * looks for an icon, and failing that for the topmost sticker under the finger. A move either goes
 * to the icon or drags the sticker from its matrix at touch-down. A release without movement
 * counts toward a double tap. The listener hears only onStickerChanged and onStickerDoubleTapped
 * here.
 */
public class StickerView extends FrameLayout {
    public static final int FLIP_HORIZONTALLY = 1, FLIP_VERTICALLY = 2;
    private static final int[] BORDER = {0, 1, 1, 3, 3, 2, 2, 0};

    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerChanged();

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerTouchedDown(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }

    private final List<Sticker> stickers = new ArrayList<>();
    private List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final android.graphics.Matrix downMatrix = new android.graphics.Matrix();
    private Sticker current;
    private BitmapStickerIcon currentIcon;
    private OnStickerOperationListener listener;
    private boolean locked, constrained, moved;
    private float downX, downY, midX, midY, oldDistance, oldRotation;
    private Sticker lastTapped;
    private long lastTapTime;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2f);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = new ArrayList<>(icons);
        invalidate();
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public Sticker getCurrentSticker() {
        return current;
    }

    /**
     * Adds the sticker centred at half the view's size and makes it current.
     */
    public void addSticker(Sticker sticker) {
        float width = getWidth(), height = getHeight();
        sticker.getMatrix().setTranslate((width - sticker.getWidth()) / 2f, (height - sticker.getHeight()) / 2f);
        if (width > 0 && height > 0) {
            float scale = Math.min(width / sticker.getWidth(), height / sticker.getHeight()) / 2f;
            sticker.getMatrix().postScale(scale, scale, width / 2f, height / 2f);
        }
        // No onStickerAdded reaches the listener in this stub, unlike the library, which reports
        // each added sticker.
        stickers.add(sticker);
        current = sticker;
        invalidate();
    }

    /**
     * Removing gives the listener no onStickerDeleted in this stub, unlike the library, which
     * reports the deleted sticker.
     */
    public boolean remove(Sticker sticker) {
        if (sticker == null || !stickers.remove(sticker)) {
            return false;
        }
        if (current == sticker) {
            current = null;
        }
        invalidate();
        return true;
    }

    /**
     * Flipping gives no onStickerFlipped in this stub, unlike the library, which notifies the
     * listener.
     */
    public void flipCurrentSticker(int direction) {
        if (current == null) {
            return;
        }
        if ((direction & FLIP_HORIZONTALLY) != 0) {
            current.setFlippedHorizontally(!current.isFlippedHorizontally());
        }
        if ((direction & FLIP_VERTICALLY) != 0) {
            current.setFlippedVertically(!current.isFlippedVertically());
        }
        invalidate();
    }

    /**
     * Scales and rotates the current sticker about its centre, following the pointer from the touch-down.
     */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        if (current == null || oldDistance == 0) {
            return;
        }
        float scale = distance(event.getX(), event.getY()) / oldDistance;
        current.getMatrix().set(downMatrix);
        current.getMatrix().postScale(scale, scale, midX, midY);
        current.getMatrix().postRotate(rotation(event.getX(), event.getY()) - oldRotation, midX, midY);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (locked || current == null) {
            return;
        }
        float[] corners = current.getMappedCorners();
        for (int i = 0; i < BORDER.length; i += 2) {
            canvas.drawLine(corners[2 * BORDER[i]], corners[2 * BORDER[i] + 1], corners[2 * BORDER[i + 1]], corners[2 * BORDER[i + 1] + 1], borderPaint);
        }
        placeIcons();
        for (BitmapStickerIcon icon : icons) {
            icon.draw(canvas);
        }
    }

    private void placeIcons() {
        float[] corners = current.getMappedCorners();
        for (BitmapStickerIcon icon : icons) {
            icon.moveTo(corners[2 * icon.getPosition()], corners[2 * icon.getPosition() + 1]);
        }
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (current == null) {
            return null;
        }
        placeIcons();
        for (BitmapStickerIcon icon : icons) {
            if (icon.contains(x, y)) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!locked && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return findIcon(event.getX(), event.getY()) != null || findSticker(event.getX(), event.getY()) != null;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            // Only the first pointer is followed in this stub, unlike the library, which also
            // handles a second pointer going down for two-finger zoom and rotation.
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                currentIcon = findIcon(x, y);
                if (currentIcon == null) {
                    current = findSticker(x, y);
                }
                invalidate();
                if (current == null) {
                    return false;
                }
                downMatrix.set(current.getMatrix());
                PointF mid = current.getMappedCenter();
                midX = mid.x;
                midY = mid.y;
                oldDistance = distance(x, y);
                oldRotation = rotation(x, y);
                if (currentIcon != null) {
                    currentIcon.onActionDown(this, event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current == null) {
                    break;
                }
                moved |= Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (currentIcon != null) {
                    currentIcon.onActionMove(this, event);
                } else if (moved) {
                    current.getMatrix().set(downMatrix);
                    current.getMatrix().postTranslate(x - downX, y - downY);
                    if (constrained) {
                        keepCentreInside();
                    }
                }
                if (listener != null) {
                    listener.onStickerChanged();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null) {
                    currentIcon.onActionUp(this, event);
                } else if (current != null && !moved) {
                    onTap(event.getEventTime());
                }
                currentIcon = null;
                invalidate();
                break;
        }
        return true;
    }

    private void onTap(long time) {
        boolean doubleTap = lastTapped == current && time - lastTapTime <= ViewConfiguration.getDoubleTapTimeout();
        lastTapped = doubleTap ? null : current;
        lastTapTime = time;
        if (doubleTap && listener != null) {
            listener.onStickerDoubleTapped(current);
        }
    }

    private void keepCentreInside() {
        PointF centre = current.getMappedCenter();
        float shiftX = Math.max(0, Math.min(getWidth(), centre.x)) - centre.x;
        float shiftY = Math.max(0, Math.min(getHeight(), centre.y)) - centre.y;
        current.getMatrix().postTranslate(shiftX, shiftY);
    }

    private float distance(float x, float y) {
        return (float) Math.hypot(x - midX, y - midY);
    }

    private float rotation(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - midY, x - midX));
    }
}
