package com.telrania.bikers;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * Builds the filters of the filters screen and maps its seek bars (0..100) onto their values.
 */
public class FilterManager {

    /**
     * The four seek-bar adjustments, then the effects: ACV_NAME reads assets/filters/name.acv.
     */
    public enum FilterType {
        BRIGHTNESS, CONTRAST, SATURATION, VIGNETTE,
        ACV_FUGU, ACV_DANHUANG, ACV_DANLAN, ACV_AIMEI, ACV_GAOLENG, ACV_HUAIJIU, ACV_JIAOPIAN, ACV_KEAI,
        ACV_LOMO, ACV_MORENJIAQIANG, ACV_NUANXIN, ACV_QINGXIN, ACV_RIXI, ACV_WENNUAN, ACV_CURVES01,
        ACV_CURVES02, ACV_CURVES03, ACV_AQUA, ACV_ARROW, ACV_BERRY, ACV_GREEN, ACV_MIXED, ACV_YELLOW,
        ACV_ZEEBRA
    }

    /**
     * Returns a new filter on each call. An ACV type whose asset is missing or unreadable throws
     * IllegalStateException instead of returning a filter.
     */
    public static GPUImageFilter createFilter(Context context, FilterType type) {
        switch (type) {
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter();
            case CONTRAST:
                return new GPUImageContrastFilter();
            case SATURATION:
                return new GPUImageSaturationFilter();
            case VIGNETTE:
                return new GPUImageVignetteFilter();
            default:
                // ACV_FUGU -> filters/fugu.acv
                String asset = "filters/" + type.name().substring(4).toLowerCase(Locale.ROOT) + ".acv";
                GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
                try {
                    InputStream input = context.getAssets().open(asset);
                    try {
                        filter.setFromCurveFileInputStream(input);
                    } finally {
                        // Closed even when reading the curve fails.
                        input.close();
                    }
                } catch (IOException e) {
                    // Fails at once rather than returning a tone curve with nothing loaded.
                    throw new IllegalStateException("Missing curve asset " + asset, e);
                }
                return filter;
        }
    }

    /**
     * Maps a seek bar's 0..100 onto the filter's range; 50 is the unchanged image for the first three.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * percentage is not clamped, so values outside 0..100 go past the ends of each range.
         */
        public void adjust(int percentage) {
            if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1f, 1f));
            } else if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0f, 2f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0f, 2f));
            } else if (filter instanceof GPUImageVignetteFilter) {
                // The darkening starts this far from the centre; it ends at the filter's end (0.75),
                // which is why the screen caps the bar at 70.
                ((GPUImageVignetteFilter) filter).setVignetteStart(range(percentage, 0f, 1f));
            }
            // Tone curves have nothing to adjust.
        }

        private static float range(int percentage, float start, float end) {
            // Linear, e.g. 75 on -1..1 gives 2 * 75 / 100 - 1 = 0.5. Then 0 gives start and 100
            // gives end.
            return (end - start) * percentage / 100f + start;
        }
    }
}
