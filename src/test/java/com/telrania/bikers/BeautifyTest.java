/*
 * Robolectric tests that open BeautifyActivity the way EditActivity's Beauty button does, paint on
 * its draw view with dispatched finger strokes, and read results from a fresh render of
 * containerlayout. Within a test, openBeautify builds EditActivity only on its first call, from a
 * 160 by 120 PNG filled with PHOTO. It then starts BeautifyActivity from the exact intent
 * EditActivity produced, and results go back through receiveResult with that same intent. Expected
 * paint colours come from painted, which blends a resource's colour over PHOTO, and assertColor
 * allows 3 per channel for rounding.
 */
package com.telrania.bikers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telrania.bikers.activities.BeautifyActivity;
import com.telrania.bikers.activities.EditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Beautify, opened from EditActivity's Beauty button: paint, hair colour, remove, done/exit, zoom.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautifyTest {
    /**
     * Fill of the test photo; unpainted pixels are expected to equal it exactly.
     */
    private static final int PHOTO = Color.rgb(40, 120, 200);
    private EditActivity edit;
    /**
     * Kept so results can be delivered to EditActivity against the request that started
     * BeautifyActivity.
     */
    private Intent started;
    private BeautifyActivity beauty;
    /**
     * Rendered by pixel and moved and scaled in zoom mode; refreshed on each openBeautify.
     */
    private View container;

    /**
     * The photo file, EditActivity, its Beauty button, then the BeautifyActivity it starts.
     */
    private void openBeautify() throws Exception {
        // A second call in the same test reuses this EditActivity, so the photo it shows carries
        // over.
        if (edit == null) {
            TestHelper.offline();
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
            Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
            photo.eraseColor(PHOTO);
            // The PNG's path goes to EditActivity as the "path" extra.
            TestHelper.writePhoto(photo, Bitmap.CompressFormat.PNG, new FileOutputStream(file));
            edit = Robolectric.buildActivity(EditActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    EditActivity.class).putExtra("path", file.getPath())).setup().get();
        }
        edit.findViewById(R.id.ll_beauty).performClick();
        started = shadowOf(edit).getNextStartedActivity();
        // Fails if the Beauty button started anything other than BeautifyActivity.
        assertEquals(BeautifyActivity.class.getName(), started.getComponent().getClassName());
        beauty = Robolectric.buildActivity(BeautifyActivity.class, started).setup().get();
        // Idled so work posted during setup finishes before views are read.
        shadowOf(Looper.getMainLooper()).idle();
        container = beauty.findViewById(R.id.containerlayout);
    }

    private void click(int id) {
        beauty.findViewById(id).performClick();
    }

    private void choose(int entry) {
        ViewGroup list = beauty.findViewById(R.id.recyclerview);
        // Clicks the itemblush view inside the row at that child index of the visible rows.
        list.getChildAt(entry).findViewById(R.id.itemblush).performClick();
    }

    /**
     * A horizontal finger stroke dispatched to the view, in its coordinates.
     */
    private static void stroke(View view, float startX, float endX, float y) {
        TestHelper.touch(view, MotionEvent.ACTION_DOWN, startX, y);
        // Moves to the midpoint and then the end, so a stroke from 40 to 200 gives moves at 120
        // and 200.
        TestHelper.touch(view, MotionEvent.ACTION_MOVE, (startX + endX) / 2, y);
        TestHelper.touch(view, MotionEvent.ACTION_MOVE, endX, y);
        TestHelper.touch(view, MotionEvent.ACTION_UP, endX, y);
    }

    private int pixel(int x, int y) {
        // Draws the whole container on each call, so every read sees the current paint.
        return TestHelper.draw(container).getPixel(x, y);
    }

    /**
     * The photo colour with the resource's colour painted over it at the activity's alpha 100.
     */
    private static int painted(int drawable) {
        // The resource's colour is taken from its top-left pixel alone.
        int colour = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable).getPixel(0, 0);
        // Effective alpha multiplies 100/255 by the resource's own alpha; an opaque resource gives
        // about 0.392, so red becomes 40 × 0.608 + R × 0.392.
        float alpha = 100 / 255f * Color.alpha(colour) / 255f;
        return Color.rgb(Math.round(Color.red(PHOTO) * (1 - alpha) + Color.red(colour) * alpha),
                Math.round(Color.green(PHOTO) * (1 - alpha) + Color.green(colour) * alpha),
                Math.round(Color.blue(PHOTO) * (1 - alpha) + Color.blue(colour) * alpha));
    }

    private static void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        // Alpha is not compared, and the hex message shows both colours on failure.
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) <= 3
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 3
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 3);
    }

    @Test
    public void foundationStrokesPaintWithTheChosenPattern() throws Exception {
        openBeautify();
        View draw = beauty.findViewById(R.id.drawview);
        assertEquals(PHOTO, pixel(100, 60));
        // With no entry chosen, a stroke paints with blushfull1, and a point below the stroke at y
        // 150 stays unpainted.
        stroke(draw, 40, 200, 60);
        assertColor(painted(R.drawable.blushfull1), pixel(100, 60));
        assertEquals(PHOTO, pixel(100, 150));

        // Choosing another entry clears earlier paint, as the next assertion shows, and later
        // strokes use pattern_foundation_02.
        choose(2);
        assertEquals(PHOTO, pixel(100, 60));
        stroke(draw, 40, 200, 60);
        assertColor(painted(R.drawable.pattern_foundation_02), pixel(100, 60));

        // Entry 0 paints nothing visible.
        choose(0);
        stroke(draw, 40, 200, 60);
        assertEquals(PHOTO, pixel(100, 60));
    }

    @Test
    public void hairColourPaintsWithTheEntrysHairDrawable() throws Exception {
        openBeautify();
        // After the hair tab, entry 3 paints with brush_hair_03.
        click(R.id.hairclrbtn);
        choose(3);
        stroke(beauty.findViewById(R.id.drawview), 40, 200, 60);
        assertColor(painted(R.drawable.brush_hair_03), pixel(100, 60));
    }

    @Test
    public void removeErasesEarlierPaint() throws Exception {
        openBeautify();
        View draw = beauty.findViewById(R.id.drawview);
        stroke(draw, 40, 200, 60);
        // After the remove tab, strokes erase: the second stroke covers x 80 but ends before x
        // 180, where the first stroke's paint remains.
        click(R.id.removebtn);
        stroke(draw, 20, 120, 60);
        assertEquals(PHOTO, pixel(80, 60));
        assertColor(painted(R.drawable.blushfull1), pixel(180, 60));
    }

    @Test
    public void doneHandsThePaintedPhotoBackAndExitLeavesItAlone() throws Exception {
        openBeautify();
        stroke(beauty.findViewById(R.id.drawview), 40, 200, 60);
        // Done finishes with RESULT_OK, and delivering that result makes EditActivity show the
        // painted photo: painted at y 60, untouched at y 150.
        click(R.id.done);
        assertTrue(beauty.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(beauty).getResultCode());
        shadowOf(edit).receiveResult(started, Activity.RESULT_OK, null);
        ImageView photoView = edit.findViewById(R.id.image);
        Bitmap shown = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
        assertColor(painted(R.drawable.blushfull1), shown.getPixel(100, 60));
        assertEquals(PHOTO, shown.getPixel(100, 150));

        openBeautify();
        // The second round paints at y 100, away from the first round's paint, then leaves by Back
        // and the exit dialog's positive button.
        stroke(beauty.findViewById(R.id.drawview), 40, 200, 100);
        beauty.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(beauty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(beauty).getResultCode());
        shadowOf(edit).receiveResult(started, Activity.RESULT_CANCELED, null);
        // A cancelled result must leave EditActivity showing the very same bitmap object, still
        // unpainted at y 100.
        assertTrue(((BitmapDrawable) photoView.getDrawable()).getBitmap() == shown);
        assertEquals(PHOTO, shown.getPixel(100, 100));
    }

    /**
     * A stroke over these photo coordinates, dispatched to the screen frame around the container as a finger's.
     */
    private void strokeOnScreen(float startX, float endX, float y) {
        float[] points = {startX, y, endX, y};
        // The container's matrix holds its pan and scale, so points are mapped to where the photo
        // appears before the container's left and top are added for the parent frame.
        container.getMatrix().mapPoints(points);
        stroke((View) container.getParent(), container.getLeft() + points[0], container.getLeft() + points[2],
                container.getTop() + points[1]);
    }

    @Test
    public void zoomTakesTouchesFromTheDrawingUntilATabTurnsItOff() throws Exception {
        openBeautify();
        strokeOnScreen(40, 200, 60);
        assertColor(painted(R.drawable.blushfull1), pixel(100, 60));
        // Before zoom, the frame passes touches to the drawing: the stroke paints and the
        // container stays unmoved.
        assertEquals(0f, container.getTranslationX(), 0f);

        click(R.id.zoombtn);
        // In zoom mode a one-finger stroke from 40 to 120 paints nothing and pans the container by
        // the difference, 80.
        strokeOnScreen(40, 120, 100);
        assertEquals(PHOTO, pixel(100, 100));
        assertEquals(80f, container.getTranslationX(), 0f);
        View frame = (View) container.getParent();
        // The pinch centre includes the 80 px pan so the two fingers sit around the container's
        // middle.
        float centreX = container.getLeft() + 80 + container.getWidth() / 2f;
        float centreY = container.getTop() + container.getHeight() / 2f;
        // Pointer index 1 shifted into the action bits marks the second finger in POINTER_DOWN and
        // POINTER_UP.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        TestHelper.touch(frame, MotionEvent.ACTION_DOWN, centreX - 40, centreY);
        TestHelper.touch(frame, MotionEvent.ACTION_POINTER_DOWN | second, centreX - 40, centreY, centreX + 40, centreY);
        // The fingers start 80 px apart and end 160 px apart, so the scale doubles, and moving
        // symmetrically about the centre keeps the pan at 80.
        TestHelper.touch(frame, MotionEvent.ACTION_MOVE, centreX - 80, centreY, centreX + 80, centreY);
        TestHelper.touch(frame, MotionEvent.ACTION_POINTER_UP | second, centreX - 80, centreY, centreX + 80, centreY);
        TestHelper.touch(frame, MotionEvent.ACTION_UP, centreX - 80, centreY);
        assertEquals(2f, container.getScaleX(), 0.01f);
        assertEquals(80f, container.getTranslationX(), 0.01f);

        // The remove tab turns zoom off: the stroke now reaches the drawing and erases, while
        // scale and pan stay as they were.
        click(R.id.removebtn);
        strokeOnScreen(40, 200, 60);
        assertEquals(PHOTO, pixel(100, 60));
        assertEquals(2f, container.getScaleX(), 0.01f);
        assertEquals(80f, container.getTranslationX(), 0.01f);
    }
}
