// Stand-in for the GPUImage GL renderer: a filter; its shaders are not kept (pixels pass through).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

    public GPUImageFilter() {
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
    }
}
