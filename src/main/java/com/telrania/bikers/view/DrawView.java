package com.telrania.bikers.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A transparent layer over the photo: finger strokes paint it with a repeating pattern, or erase it.
 */
public class DrawView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap layer, beforeStroke;
    private Canvas layerCanvas;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The stroke is 24 dp wide, so 72 px on a screen with density 3.
        paint.setStrokeWidth(24 * getResources().getDisplayMetrics().density);
    }

    /**
     * Strokes paint with this bitmap repeated.
     */
    public void setPatern(Bitmap pattern) {
        // Clearing the xfermode switches back from erasing to painting. Whichever of setPatern and
        // seterase was called last decides the mode.
        paint.setXfermode(null);
        paint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
    }

    /**
     * The stroke paint's alpha, 0-255.
     */
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    /**
     * Strokes clear the painted layer, so the photo below shows again; the photo itself is not needed.
     */
    public void seterase(Bitmap photo) {
        // With CLEAR, pixels under the stroke become fully transparent whatever the shader or
        // alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void clearDrawing() {
        if (layer != null) {
            layer.eraseColor(0);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // A zero size would make createBitmap throw, so the current layer and its drawing are
        // kept.
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap old = layer;
        layer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layer);
        if (old != null) {
            // The old drawing is copied unscaled at the top-left. A smaller size crops it, and a
            // larger one leaves transparent space to the right and below.
            layerCanvas.drawBitmap(old, 0, 0, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layer != null) {
            canvas.drawBitmap(layer, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first non-empty size there is no layer, and touches are passed on.
        if (layer == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // This is an immutable snapshot of the layer before the stroke. Every move redraws
                // the whole stroke onto it.
                beforeStroke = layer.copy(Bitmap.Config.ARGB_8888, false);
                path.reset();
                path.moveTo(x, y);
                // The zero-length segment makes a tap with no move still leave a round dot.
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            default:
                // Up, cancel and extra pointers change nothing, so the stroke stays as last drawn.
                return true;
        }
        // The whole stroke is drawn again over the layer as it was before it, so a
        // see-through paint does not build up where the stroke's segments meet.
        layer.eraseColor(0);
        layerCanvas.drawBitmap(beforeStroke, 0, 0, null);
        layerCanvas.drawPath(path, paint);
        invalidate();
        return true;
    }
}
