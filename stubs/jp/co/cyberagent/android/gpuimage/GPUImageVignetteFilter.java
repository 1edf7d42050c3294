// Stand-in for the GPUImage GL renderer: vignette, darkening from distance `start` to `end` from the centre (0..1).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageVignetteFilter extends GPUImageFilter {
    private float vignetteStart = 0.3f, vignetteEnd = 0.75f;

    public void setVignetteStart(float vignetteStart) {
        this.vignetteStart = vignetteStart;
    }

    public float getVignetteStart() {
        return vignetteStart;
    }

    public void setVignetteEnd(float vignetteEnd) {
        this.vignetteEnd = vignetteEnd;
    }

    public float getVignetteEnd() {
        return vignetteEnd;
    }
}
