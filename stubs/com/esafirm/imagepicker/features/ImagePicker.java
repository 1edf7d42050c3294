// Replacement for the esafirm image picker: starts the system's image pick for a result and turns the answer into a file path.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePicker {
    public static final int REQUEST_CODE = 553;
    /**
     * Resolves content: URIs of the answer; set by create().
     */
    private static Context appContext;

    private final Activity activity;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new ImagePicker(activity);
    }

    /**
     * The caller's options: b(..) = pick a single image, a(..) = offer the camera, c() = hand the picks back as the
     * result. The system picker used here has no such choices, so they are not kept.
     */
    public ImagePicker b(boolean singleMode) {
        return this;
    }

    public ImagePicker a(boolean showCamera) {
        return this;
    }

    public ImagePicker c() {
        return this;
    }

    /**
     * Starts the pick; the answer comes to the activity's onActivityResult with REQUEST_CODE.
     */
    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
    }

    /**
     * A file: answer as is; a content: answer copied into the cache folder. Null when there is none.
     */
    public static Image getFirstImageOrNull(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return new Image(uri.getPath());
        }
        File file = new File(appContext.getCacheDir(), "picked_" + System.currentTimeMillis() + ".img");
        try {
            InputStream input = appContext.getContentResolver().openInputStream(uri);
            if (input == null) {
                return null;
            }
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = input.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    out.close();
                }
            } finally {
                input.close();
            }
        } catch (IOException e) {
            return null;
        }
        return new Image(file.getPath());
    }
}
