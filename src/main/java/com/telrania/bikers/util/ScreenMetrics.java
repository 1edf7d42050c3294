/*
 * Keeps the DisplayMetrics object taken from the context's resources at construction; each getter
 * reads its pixel field on every call.
 */
package com.telrania.bikers.util;

import android.content.Context;
import android.util.DisplayMetrics;

// The screen size in pixels.
public class ScreenMetrics {

    private final DisplayMetrics metrics;

    public ScreenMetrics(Context context) {
        metrics = context.getResources().getDisplayMetrics();
    }

    public int getWidth() {
        return metrics.widthPixels;
    }

    public int getHeight() {
        return metrics.heightPixels;
    }
}
