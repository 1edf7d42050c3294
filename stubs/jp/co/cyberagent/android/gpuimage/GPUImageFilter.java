// Stand-in for the GPUImage GL renderer: a filter's shaders (null shaders pass pixels through).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
    private final String vertexShader, fragmentShader;

    public GPUImageFilter() {
        this(null, null);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    public String getVertexShader() {
        return vertexShader;
    }

    public String getFragmentShader() {
        return fragmentShader;
    }
}
