// Stand-in for the GPUImage GL renderer: tone curves read from an Adobe .acv file.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter {
    /** The file's curves in order (composite, then red, green, blue when present), points as (input, output) in 0..1. */
    private PointF[][] curves = new PointF[0][];

    /**
     * .acv: big-endian shorts: version, curve count, then per curve a point count followed by
     * (output, input) pairs in 0..255. The stream is left open.
     */
    public void setFromCurveFileInputStream(InputStream input) {
        try {
            DataInputStream in = new DataInputStream(input);
            in.readShort(); // version
            PointF[][] read = new PointF[in.readShort()][];
            for (int c = 0; c < read.length; c++) {
                read[c] = new PointF[in.readShort()];
                for (int p = 0; p < read[c].length; p++) {
                    float output = in.readShort() / 255f;
                    read[c][p] = new PointF(in.readShort() / 255f, output);
                }
            }
            curves = read;
        } catch (IOException e) {
            throw new IllegalArgumentException("Unreadable .acv curve file", e);
        }
    }

    public PointF[][] getCurves() {
        return curves;
    }
}
