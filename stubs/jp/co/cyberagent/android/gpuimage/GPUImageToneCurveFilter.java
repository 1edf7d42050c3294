// Stand-in for the GPUImage GL renderer: tone curves from an Adobe .acv file (the file is not read).
package jp.co.cyberagent.android.gpuimage;

import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter {

    /**
     * Takes the .acv stream; nothing is rendered in this stand-in, so the curves are not read. The stream is left
     * open.
     */
    public void setFromCurveFileInputStream(InputStream input) {
    }
}
