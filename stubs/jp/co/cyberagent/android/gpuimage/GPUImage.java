// Stand-in for the GPUImage GL renderer: holds the image, the surface and the filter; the filtered bitmap is the image itself.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

public class GPUImage {
    public enum ScaleType {CENTER_INSIDE, CENTER_CROP}

    private final Context context;
    private GLSurfaceView surfaceView;
    private ScaleType scaleType = ScaleType.CENTER_CROP;
    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap image;
    private int renderRequests;

    public GPUImage(Context context) {
        this.context = context;
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        surfaceView = view;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    /** Sets the image. */
    public void a(Bitmap bitmap) {
        image = bitmap;
    }

    /** Requests a render; nothing is drawn here, the request is only counted. */
    public void a() {
        renderRequests++;
    }

    public int getRenderRequests() {
        return renderRequests;
    }

    /** The filtered bitmap: the image itself in this stand-in. */
    public Bitmap c() {
        return image;
    }
}
