// Stand-in for the GPUImage GL renderer: holds the image, the surface and the filter; shows the image, unfiltered, on
// the surface; the filtered bitmap is the image itself.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;

public class GPUImage {
    public enum ScaleType {CENTER_INSIDE, CENTER_CROP}

    private final Context context;
    private GLSurfaceView surfaceView;
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;

    public GPUImage(Context context) {
        this.context = context;
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        surfaceView = view;
    }

    /**
     * The image is always fitted inside the surface, so the scale type changes nothing.
     */
    public void setScaleType(ScaleType scaleType) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    /**
     * Sets the image and shows it on the surface, fitted inside it; no filter is applied.
     */
    public void setImage(final Bitmap bitmap) {
        image = bitmap;
        surfaceView.setBackground(new BitmapDrawable(context.getResources(), bitmap) {
            @Override
            public void draw(Canvas canvas) {
                Matrix fit = new Matrix();
                fit.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(getBounds()), Matrix.ScaleToFit.CENTER);
                canvas.drawBitmap(bitmap, fit, getPaint());
            }
        });
    }

    /**
     * Requests a render; the filter is not drawn in this stand-in, so there is nothing to do.
     */
    public void requestRender() {
    }

    /**
     * The filtered bitmap: the image itself in this stand-in.
     */
    public Bitmap getBitmapWithFilterApplied() {
        return image;
    }
}
