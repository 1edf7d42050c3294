/*
 * Builds the launch activity with the local server already running, lets the main looper run until
 * the banner list fills and for one more second, then renders the window's decor view into a
 * bitmap and saves it as PNG.
 */
package com.telrania.bikers;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telrania.bikers.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app's launcher screen under Robolectric with the local backend up and
 * writes what it shows to target/screens/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void home() throws Exception {
        // Started before setup(), which takes the activity through create, start and resume, so
        // any request made during those steps finds the server up.
        TestHelper.startServer();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView banners = activity.findViewById(R.id.rvBanner);
        // waitFor idles the main looper in 10 ms steps until the banner list has a child, and
        // fails after thirty seconds.
        TestHelper.waitFor(() -> banners.getChildCount() > 0);
        // One more second of looper time lets work posted after the first banner appeared run
        // before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        Bitmap shot = TestHelper.draw(root);
        File out = new File("target/screens/home.png");
        // Creates target/screens when it is missing; the boolean result is ignored, since it is
        // also false when the folder already exists.
        out.getParentFile().mkdirs();
        // writePhoto closes the stream even when compress throws.
        TestHelper.writePhoto(shot, Bitmap.CompressFormat.PNG, new FileOutputStream(out));
        System.out.println("home screen written to " + out.getAbsolutePath());
    }
}
