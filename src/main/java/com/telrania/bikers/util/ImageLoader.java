package com.telrania.bikers.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

// Loads a photo file scaled to a given width.
public class ImageLoader {

    public ImageLoader(Context context) {
    }

    /**
     * Returns the image at path scaled to exactly maxWidth wide, keeping its aspect ratio, or null
     * if it does not decode. The file is subsampled on decode so it is never read much larger.
     */
    public Bitmap loadBitmap(String path, int maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // No size means the file is missing or could not be read as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Halve while the decoded width would still be at least maxWidth.
        options.inSampleSize = 1;
        // E.g. 4000 wide with maxWidth 1000: 2000 and 1000 pass and 500 does not, so inSampleSize
        // 4 decodes at 1000 wide. A narrower image keeps 1 and is later scaled up.
        while (options.outWidth / (options.inSampleSize * 2) >= maxWidth) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        // Keeps the aspect ratio, with a height of at least 1 pixel.
        int height = Math.max(1, Math.round(decoded.getHeight() * (float) maxWidth / decoded.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, maxWidth, height, true);
        // createScaledBitmap can return the same bitmap when the size already matches, and that
        // one must not be recycled.
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }
}
