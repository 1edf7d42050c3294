package com.telrania.bikers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import localserver.LocalParseServer;

/**
 * Shared steps of the Robolectric tests: the local backend, waiting for async work, going offline, touches and
 * photo files.
 */
public final class TestHelper {

    private TestHelper() {
    }

    /**
     * Starts the local Parse stand-in (once per JVM) on the port of the app's server setting.
     */
    public static void startServer() {
        LocalParseServer.start(RuntimeEnvironment.getApplication().getString(R.string.parse_server_url));
    }

    /**
     * Runs the main looper, letting its clock move on, until the condition holds (thirty seconds at most).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time: idleFor only advances the looper's own clock, so it
        // cannot bound the wait.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            // The test fails once thirty real seconds pass and the condition is still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the main looper's clock on 10 ms and runs what falls due, such as
            // posted callbacks and timers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The real sleep gives work on other threads time to finish; idling the looper alone
            // does not wait for it.
            Thread.sleep(20);
        }
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what ConnectivityManager reports with no connection, so the app
        // sees itself offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    public static void online() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Dispatches one touch event to the view, in its coordinates, with a finger at each (x, y) pair.
     */
    public static void touch(View view, int action, float... fingerPositions) {
        // Values come in x, y pairs; an odd last value is dropped. For example, four values give
        // two fingers with pointer ids 0 and 1.
        int fingers = fingerPositions.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = fingerPositions[2 * i];
            coords[i].y = fingerPositions[2 * i + 1];
        }
        long time = SystemClock.uptimeMillis();
        // The action is passed as given, so a second finger's pointer down must carry its index in
        // the action.
        MotionEvent event = MotionEvent.obtain(time, time, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled after dispatch, so no view may keep it past its handler.
        event.recycle();
    }

    /**
     * What the view draws, in a bitmap of its size.
     */
    public static Bitmap draw(View view) {
        // The view must be laid out first; a width or height of 0 makes createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    /**
     * Writes the photo to the stream in that format and closes the stream.
     */
    public static void writePhoto(Bitmap photo, Bitmap.CompressFormat format, OutputStream out) throws IOException {
        try {
            photo.compress(format, 100, out);
        } finally {
            // The stream is closed even when compress throws, so a failed write leaves no open
            // file.
            out.close();
        }
    }
}
