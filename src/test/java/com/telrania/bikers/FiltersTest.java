/*
 * Drives FiltersActivity under Robolectric with native graphics on a fixed 360 x 640 dp xhdpi
 * screen, which is 720 x 1280 pixels. The tests reach the activity's private GPUImage through
 * reflection to check the loaded image and the current filter. photo() writes a JPEG with a red
 * top-left quarter to the cache directory. assertImage() samples one pixel per quarter, so a
 * rotation shows as the red quarter moving and scaling shows as a size change. Bottom items are
 * tapped by position: 0 to 3 are adjustments, 4 is effects and 5 is Save. The Save test follows
 * the image through FinalActivity.sharedBitmap into SaveBitmapService.
 */
package com.telrania.bikers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.telrania.bikers.activities.FiltersActivity;
import com.telrania.bikers.activities.FinalActivity;
import com.telrania.bikers.services.SaveBitmapService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * The filters screen: loading a photo by path, the adjustments, the effects and Save.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FiltersTest {

    /**
     * A w x h JPEG whose top-left quarter is red and the rest blue, tagged with the EXIF orientation.
     */
    private static String photo(int w, int h, int orientation) throws Exception {
        // ARGB_8888 with solid fills gives JPEG compression flat areas, and the thresholds in
        // assertImage leave room for the colour shift it causes.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Red covers [0, w/2) x [0, h/2). For 200 x 100 that is the 100 x 50 block at the top
        // left, and the rest stays blue.
        canvas.drawRect(0, 0, w / 2f, h / 2f, red);
        // The file name carries the orientation, so tags in one test get separate files, while
        // calls that repeat a tag overwrite the same file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + orientation + ".jpg");
        TestHelper.writePhoto(bitmap, Bitmap.CompressFormat.JPEG, new FileOutputStream(file));
        // ORIENTATION_UNDEFINED writes no tag at all, so that case covers a JPEG with no
        // orientation attribute.
        if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
            // The tag is added after the pixels are written, by rewriting the saved file in place
            // through saveAttributes().
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file.getPath();
    }

    /**
     * The loaded image is w x h and red only in the quarter at (redX, redY) (0 = left/top, 1 = right/bottom).
     */
    private static void assertImage(Bitmap image, int w, int h, int redX, int redY) {
        // Sizes are checked before pixels, so a wrong rotation or scale fails on the dimensions
        // first.
        assertEquals(w, image.getWidth());
        assertEquals(h, image.getHeight());
        for (int x = 0; x < 2; x++) {
            for (int y = 0; y < 2; y++) {
                // Samples the centre of each quarter, away from the red/blue edge that JPEG blurs.
                // For 640 x 1280 the points are x = 160 or 480 and y = 320 or 960.
                int pixel = image.getPixel(w / 4 + x * w / 2, h / 4 + y * h / 2);
                // The blue fill fails on both tests, since its red channel is near 0 and its blue
                // channel is near 255.
                boolean isRed = Color.red(pixel) > 200 && Color.blue(pixel) < 60;
                // Each quarter must be red exactly when it is the expected one, so an extra red
                // quarter fails as surely as a missing one.
                assertEquals("quarter " + x + "," + y, x == redX && y == redY, isRed);
            }
        }
    }

    /**
     * setup() runs create, start and resume. Callers read the image straight after it with no
     * looper idling, so the activity must load the photo within those steps.
     */
    private static FiltersActivity open(String path) {
        // as PreviewActivity starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiltersActivity.class).putExtra("path", path);
        return Robolectric.buildActivity(FiltersActivity.class, intent).setup().get();
    }

    /**
     * Reads the field gpuImage by name. If that field is renamed, every test here fails at run
     * time, not at compile time.
     */
    private static GPUImage gpu(FiltersActivity activity) {
        return ReflectionHelpers.getField(activity, "gpuImage");
    }

    /**
     * The value a bar drives
     */
    private static float value(GPUImageFilter filter) {
        // Any filter that is not brightness, contrast or saturation is cast to the vignette type,
        // so another filter class throws ClassCastException here.
        if (filter instanceof GPUImageBrightnessFilter) {
            return ((GPUImageBrightnessFilter) filter).getBrightness();
        } else if (filter instanceof GPUImageContrastFilter) {
            return ((GPUImageContrastFilter) filter).getContrast();
        } else if (filter instanceof GPUImageSaturationFilter) {
            return ((GPUImageSaturationFilter) filter).getSaturation();
        }
        // For the vignette only the start value is compared, because that is what its bar is
        // checked against.
        return ((GPUImageVignetteFilter) filter).getVignetteStart();
    }

    /**
     * getChildAt counts laid-out child views, so a position matches the adapter position only
     * while the list is unscrolled and every item is on screen.
     */
    private static void tapBottomItem(FiltersActivity activity, int position) {
        ((RecyclerView) activity.findViewById(R.id.rv_filters)).getChildAt(position).performClick();
    }

    /**
     * The expected 640 x 1280 keeps the upright 1:2 ratio scaled by 1280 / 2000 = 0.64, so 1000 x
     * 2000 becomes 640 x 1280 and fills the screen height.
     */
    @Test
    public void rotatedPhotoLargerThanScreenLoadsUprightAndFitted() throws Exception {
        // Stored 2000 x 1000 and to be turned 90 degrees clockwise: upright it is 1000 x 2000,
        // on a 720 x 1280 screen 640 x 1280, with the stored top-left quarter now top-right.
        assertImage(gpu(open(photo(2000, 1000, ExifInterface.ORIENTATION_ROTATE_90))).getBitmapWithFilterApplied(),
                640, 1280, 1, 0);
    }

    /**
     * All four adjustments run in one activity, so each tap must replace the filter that the
     * previous bar was driving.
     */
    @Test
    public void eachAdjustmentShowsItsBarAndTheBarSetsItsFilter() throws Exception {
        FiltersActivity activity = open(photo(400, 300, ExifInterface.ORIENTATION_UNDEFINED));
        // bars, filters, moves and values are parallel arrays indexed by the bottom-item position
        // 0 to 3.
        int[] bars = {R.id.sb_brightness, R.id.sb_contrast, R.id.sb_saturation, R.id.sb_vignette};
        Class<?>[] filters = {GPUImageBrightnessFilter.class, GPUImageContrastFilter.class,
                GPUImageSaturationFilter.class, GPUImageVignetteFilter.class};
        // Brightness and contrast stop at 20 and 15 at the low end, vignette at 70 at the high end.
        int[] moves = {5, 10, 80, 90};
        // Three of the moves go past the stops named above, so three expected values are those at
        // the stops, not at 5, 10 and 90. Saturation is checked at 80.
        float[] values = {-0.6f, 0.3f, 1.6f, 0.7f};
        for (int i = 0; i < 4; i++) {
            tapBottomItem(activity, i);
            for (int j = 0; j < 4; j++) {
                // Exactly one bar is visible per tap, and the others must be GONE rather than
                // INVISIBLE so that they take no space.
                assertEquals(i == j ? View.VISIBLE : View.GONE, activity.findViewById(bars[j]).getVisibility());
            }
            // The effects list stays hidden while an adjustment is chosen.
            assertEquals(View.GONE, activity.findViewById(R.id.rv_effects).getVisibility());
            // The filter is captured before the bar moves and read after it, so the bar must
            // change this same filter object rather than install a new one.
            GPUImageFilter filter = gpu(activity).getFilter();
            // assertSame on the Class demands the exact type, so a subclass would fail.
            assertSame(filters[i], filter.getClass());
            ((SeekBar) activity.findViewById(bars[i])).setProgress(moves[i]);
            assertEquals(values[i], value(filter), 1e-5f);
        }
    }

    @Test
    public void effectsListShowsAllAndATapSetsItsCurveOrTheOriginal() throws Exception {
        FiltersActivity activity = open(photo(400, 300, ExifInterface.ORIENTATION_UNDEFINED));
        // Position 4 is the effects entry, which swaps the bars for the effects list.
        tapBottomItem(activity, 4);
        RecyclerView effects = activity.findViewById(R.id.rv_effects);
        assertEquals(View.VISIBLE, effects.getVisibility());
        // getChildCount counts laid-out rows only, so 25 holds only if every effect fits on screen
        // at this size at once.
        assertEquals(25, effects.getChildCount());
        // The click goes to the civ_effects view inside the sixth row, which is expected to
        // install a tone-curve filter.
        effects.getChildAt(5).findViewById(R.id.civ_effects).performClick();
        assertSame(GPUImageToneCurveFilter.class, gpu(activity).getFilter().getClass());
        // Row 0 installs a plain GPUImageFilter, which passes the image through unchanged, so
        // tapping it after a curve removes the curve.
        effects.getChildAt(0).findViewById(R.id.civ_effects).performClick();
        assertSame(GPUImageFilter.class, gpu(activity).getFilter().getClass());
    }

    /**
     * Save is run in three rounds: online through the ad dialog, with the activity destroyed
     * during the ad wait, and offline with no dialog.
     */
    @Test
    public void saveOpensFinalThroughAdOrDirectlyAndServiceWritesImage() throws Exception {
        TestHelper.startServer();
        // The storage grant comes before any activity exists, because the service later writes
        // into the public Pictures directory.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FiltersActivity activity = open(photo(400, 300, ExifInterface.ORIENTATION_UNDEFINED));
        shadowOf(Looper.getMainLooper()).idle(); // the ads load
        // The bitmap is taken before Save is tapped so that the hand-over can be compared by
        // identity.
        Bitmap image = gpu(activity).getBitmapWithFilterApplied();
        tapBottomItem(activity, 5);
        // assertSame requires FinalActivity to receive this very bitmap object through the static
        // field.
        assertSame(image, FinalActivity.sharedBitmap);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // peekNextStartedActivity leaves the queue intact, and null shows that nothing has started
        // while the dialog is up.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // 2000 ms of looper time must cover the ad delay, after which FinalActivity has been
        // started and this activity is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000)); // the ad shows and closes
        Intent toFinal = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), toFinal.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Setting up FinalActivity from the recorded intent must start SaveBitmapService.
        // Robolectric only records that start, so the service is built and run by hand next.
        Intent save = shadowOf(Robolectric.buildActivity(FinalActivity.class, toFinal).setup().get()).getNextStartedService();
        assertEquals(SaveBitmapService.class.getName(), save.getComponent().getClassName());
        // The folder is listed straight after, so the file must already be written when
        // startCommand returns.
        Robolectric.buildService(SaveBitmapService.class, save).create().startCommand(0, 1);
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Bikers").listFiles();
        assertEquals(1, saved.length);
        // The name must be Bikers_, then digits, then .jpg. The count of 1 relies on the folder
        // holding no earlier save in this run.
        assertTrue(saved[0].getName().matches("Bikers_\\d+\\.jpg"));
        // A height of 300 matches the 400 x 300 photo, so the saved image keeps the loaded size.
        assertEquals(300, BitmapFactory.decodeFile(saved[0].getPath()).getHeight());

        // Destroyed (e.g. turned) during the wait: the pending step does not run
        ActivityController<FiltersActivity> turned = Robolectric.buildActivity(FiltersActivity.class,
                new Intent().putExtra("path", photo(400, 300, ExifInterface.ORIENTATION_UNDEFINED))).setup();
        // The ads load for this second activity before its Save tap, as in the first round.
        shadowOf(Looper.getMainLooper()).idle();
        tapBottomItem(turned.get(), 5);
        // Destroying it before the 2000 ms pass is the case under test: the delayed step must
        // start nothing once the activity is gone.
        turned.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(turned.get()).getNextStartedActivity());

        // Offline, no ad dialog intervenes, and the tap starts FinalActivity at once with no
        // looper time passing after it.
        TestHelper.offline();
        activity = open(photo(400, 300, ExifInterface.ORIENTATION_UNDEFINED));
        shadowOf(Looper.getMainLooper()).idle();
        tapBottomItem(activity, 5);
        assertEquals(FinalActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exifOrientationsLoadUpright() throws Exception {
        // Stored 200 x 100, red at top-left; smaller than the screen, so no scaling.
        int[] tags = {ExifInterface.ORIENTATION_UNDEFINED, ExifInterface.ORIENTATION_NORMAL,
                ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_ROTATE_270};
        // Each row holds width, height, red x and red y for the tag at the same index. UNDEFINED
        // and NORMAL keep the stored layout. ROTATE_180 moves red to the bottom right. ROTATE_270
        // turns 200 x 100 into 100 x 200 and brings the top-left corner down to the bottom left.
        int[][] expected = {{200, 100, 0, 0}, {200, 100, 0, 0}, {200, 100, 1, 1}, {100, 200, 0, 1}};
        for (int i = 0; i < tags.length; i++) {
            // A new activity is opened for each tag, and only its image is inspected.
            Bitmap image = gpu(open(photo(200, 100, tags[i]))).getBitmapWithFilterApplied();
            assertImage(image, expected[i][0], expected[i][1], expected[i][2], expected[i][3]);
        }
    }
}
