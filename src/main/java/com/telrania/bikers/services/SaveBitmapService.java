/*
 * Writes the bitmap left in the static field to a timestamped JPEG in the public Pictures/Bikers
 * folder, asks the media scanner to index it, and stops itself; all of it runs inside
 * onStartCommand on the main thread.
 */
package com.telrania.bikers.services;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the handed-over bitmap as a JPEG in Pictures/Bikers/, has it scanned, then stops.
 */
public class SaveBitmapService extends Service {

    /**
     * Must be set before the service is started; it is read here but not cleared.
     */
    public static Bitmap bitmap;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Bikers");
        dir.mkdirs();
        // The millisecond timestamp keeps successive saves from overwriting one another.
        File file = new File(dir, "Bikers_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Quality 100 is the highest JPEG setting; the scan is requested before the stream
                // is closed.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Stops after a single save, and START_NOT_STICKY keeps the system from restarting it.
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
