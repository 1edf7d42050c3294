/*
 * Traces a closed outline over a bitmap, mapping touches into bitmap coordinates through the
 * inverse image matrix and drawing them back through the forward matrix. Points live in a public
 * static list, and CropActivity.hasSelection reports whether that list holds a closed outline. The
 * constructor clears the list, so each new view starts empty.
 */
package com.telrania.bikers.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.telrania.bikers.activities.CropActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a bitmap at its own size and lets the user trace a closed outline on it.
 */
public class SomeView2 extends ImageView {
    /**
     * The traced outline, in bitmap coordinates.
     */
    public static List<Point> points = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public SomeView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With MATRIX and no matrix set, the image matrix is identity, so the bitmap sits at the
        // top-left of the padded area.
        setScaleType(ScaleType.MATRIX);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
        points.clear();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // One image pixel per bitmap pixel, whatever the densities.
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        // Setting the target density to the bitmap's own density makes the drawable's intrinsic
        // size equal the bitmap's pixel size.
        drawable.setTargetDensity(bitmap.getDensity());
        setImageDrawable(drawable);
    }

    public void resetSelection() {
        points.clear();
        CropActivity.hasSelection = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            resetSelection();
        }
        // Padding comes off first because the image matrix applies inside the padding, matching
        // the translate in onDraw.
        float[] point = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        inverse.mapPoints(point);
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            points.add(new Point(Math.round(point[0]), Math.round(point[1])));
        } else if (action == MotionEvent.ACTION_UP) {
            // Fewer than three points cannot enclose an area; closing repeats the first point.
            // Example: a tap gives one point from ACTION_DOWN, so the list is cleared.
            if (points.size() >= 3) {
                points.add(new Point(points.get(0)));
                CropActivity.hasSelection = true;
            } else {
                points.clear();
            }
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points.isEmpty()) {
            return;
        }
        path.reset();
        // Points are stored in bitmap coordinates; the concat below maps them onto the view.
        path.moveTo(points.get(0).x, points.get(0).y);
        for (Point point : points) {
            path.lineTo(point.x, point.y);
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.concat(getImageMatrix());
        canvas.drawPath(path, paint);
        canvas.restore();
    }
}
