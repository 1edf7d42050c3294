package com.telrania.bikers.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// Saves working images into the app's own Crops folder.
public class ImageSaver {

    /**
     * Writes bitmap as name + ".png" and returns the folder's absolute path.
     */
    public static String saveBitmap(Context context, String name, Bitmap bitmap) {
        File base = context.getExternalFilesDir(null);
        // Falls back to internal storage when external storage is unavailable.
        File dir = new File(base != null ? base : context.getFilesDir(), "Crops");
        dir.mkdirs();
        // A write failure is only logged, and the folder path is returned either way.
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
            try {
                // PNG keeps the transparency of erased pixels and ignores the quality value.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dir.getAbsolutePath();
    }
}
