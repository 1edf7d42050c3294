/*
 * Drives the cut-out flow on a fixed 360x640 dp screen with no active network. Each test builds
 * EditActivity from a generated two-colour photo, then follows the flow by reading the intent the
 * current screen recorded and building that activity by hand, since Robolectric only records
 * started intents. Checks read bitmap pixels and static fields the activities share
 * (currentBitmap, outputPath, hasSelection, points, savedImage, erasedBitmap), so each one relies
 * on the step just before it having set that state.
 */
package com.telrania.bikers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telrania.bikers.R;
import com.telrania.bikers.TestHelper;
import com.telrania.bikers.view.SomeView2;
import com.telrania.bikers.view.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Cut-out: EditActivity's save, then CropActivity (outline, rotate, flip, crop), then EraseCropActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CutOutTest {
    /**
     * The photo is red left of x = 180 and blue from there on, so a pixel's colour tells which
     * half, or after a flip which side, it came from.
     */
    private static final int RED = Color.RED, BLUE = Color.BLUE;

    @Before
    public void offline() {
        // Runs before each test, so every test starts with the connectivity shadow reporting no
        // active network.
        TestHelper.offline();
    }

    @Test
    public void cropKeepsInsideOfOutlineAndOpensErase() throws Exception {
        CropActivity crop = openCrop();
        crop.findViewById(R.id.cropButton).performClick();
        // With no outline traced yet, the crop button shows this toast; the text must match
        // exactly.
        assertEquals("Plz select the image to crop", ShadowToast.getTextOfLatestToast());

        EraseCropActivity erase = cropAndErase(crop);
        Bitmap saved = BitmapFactory.decodeFile(CropActivity.outputPath);
        assertTrue(CropActivity.outputPath, new File(CropActivity.outputPath).isFile());
        int w = saved.getWidth(), h = saved.getHeight();
        // 30% of the width lies in the red half and 70% in the blue half, e.g. x = 90 and 210 for
        // a 300-pixel-wide result, so both halves survive the crop.
        assertEquals(RED, saved.getPixel(w * 3 / 10, h / 2));
        assertEquals(BLUE, saved.getPixel(w * 7 / 10, h / 2));
        // Pixels two in from opposite corners fall outside the traced outline, so the crop must
        // leave them fully transparent.
        assertEquals(0, Color.alpha(saved.getPixel(2, 2)));
        assertEquals(0, Color.alpha(saved.getPixel(w - 3, h - 3)));
        // sameAs compares size, config and pixels, so the erase screen must show exactly what was
        // written to outputPath.
        assertTrue(saved.sameAs(shown(erase, R.id.erase_image)));
    }

    @Test
    public void resetFlipAndRotateClearTheOutline() throws Exception {
        CropActivity crop = openCrop();
        SomeView2 view = crop.findViewById(R.id.imagecrop);
        Bitmap original = CropActivity.currentBitmap;
        trace(view);
        assertTrue(CropActivity.hasSelection);
        crop.findViewById(R.id.resetbtn).performClick();
        assertFalse(CropActivity.hasSelection);
        assertTrue(SomeView2.points.isEmpty());

        trace(view);
        crop.findViewById(R.id.flipbtn).performClick();
        assertFalse(CropActivity.hasSelection);
        Bitmap flipped = CropActivity.currentBitmap;
        int w = flipped.getWidth(), h = flipped.getHeight();
        // The flip is horizontal: blue now sits at the left edge and red at the right.
        assertEquals(BLUE, flipped.getPixel(2, h / 2));
        assertEquals(RED, flipped.getPixel(w - 3, h / 2));
        // Identity check: the crop view displays the very bitmap held in currentBitmap.
        assertSame(flipped, ((BitmapDrawable) view.getDrawable()).getBitmap());
        crop.findViewById(R.id.flipbtn).performClick();
        // A second flip must give back the original pixels; sameAs compares content, not identity.
        assertTrue(original.sameAs(CropActivity.currentBitmap));

        trace(view);
        crop.findViewById(R.id.rotatebtn).performClick();
        // Rotate turns the view by 90 degrees per click (0, 90, then 180 here), checked with zero
        // tolerance.
        assertEquals(90f, view.getRotation(), 0);
        assertFalse(CropActivity.hasSelection);
        assertTrue(SomeView2.points.isEmpty());
        crop.findViewById(R.id.rotatebtn).performClick();
        assertEquals(180f, view.getRotation(), 0);
    }

    @Test
    public void eraseInCropModeOpensBackgroundsWithResult() throws Exception {
        EraseCropActivity erase = cropAndErase(openCrop());
        stroke(erase.findViewById(R.id.erase_image));
        erase.findViewById(R.id.erase_done).performClick();
        Intent next = shadowOf(erase).getNextStartedActivity();
        assertEquals(BackgroundsActivity.class.getName(), next.getComponent().getClassName());
        BackgroundsActivity backgrounds = Robolectric.buildActivity(BackgroundsActivity.class, next).setup().get();
        Bitmap result = ((BitmapDrawable) ((ImageView) backgrounds.findViewById(R.id.image_bg_main_image)).getDrawable()).getBitmap();
        // BackgroundsActivity shows the static savedImage object itself, so the pixels read here
        // are the erased result.
        assertSame(BackgroundsActivity.savedImage, result);
        int w = result.getWidth(), h = result.getHeight();
        // The stroke ran at half height from 40% to 60% of the width, so the centre is transparent
        // while a red point a quarter down, above the stroke, is kept.
        assertEquals(0, Color.alpha(result.getPixel(w / 2, h / 2)));
        assertEquals(RED, result.getPixel(w * 3 / 10, h / 4));
    }

    @Test
    public void eraseInStickerModeReturnsErasedSticker() throws Exception {
        EditActivity edit = openEdit();
        edit.findViewById(R.id.ll_biker).performClick();
        RecyclerView categories = edit.findViewById(R.id.rv_categories);
        categories.getChildAt(0).findViewById(R.id.ll_rv_category).performClick();
        RecyclerView images = edit.findViewById(R.id.rv_images);
        images.getChildAt(0).findViewById(R.id.image_rv_images).performClick();
        final FrameLayout stickers = edit.findViewById(R.id.fl_stickers);
        // The sticker is added through looper work, so the test idles the main looper until
        // exactly one child is present.
        TestHelper.waitFor(() -> stickers.getChildCount() == 1);
        StickerView sticker = (StickerView) stickers.getChildAt(0);
        Bitmap before = sticker.getImageBitmap();
        int w = before.getWidth(), h = before.getHeight();
        assertEquals(255, Color.alpha(before.getPixel(w / 2, h / 2)));

        edit.findViewById(R.id.image_erase).performClick();
        Intent open = shadowOf(edit).getNextStartedActivity();
        assertTrue(open.getBooleanExtra("isSticker", false));
        EraseCropActivity erase = Robolectric.buildActivity(EraseCropActivity.class, open).setup().get();
        stroke(erase.findViewById(R.id.erase_image));
        erase.findViewById(R.id.erase_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(erase).getResultCode());
        // The erase activity was built on its own, so its result is handed to edit by hand:
        // RESULT_OK with the same intent and no data; the next assert shows the sticker then holds
        // the static erasedBitmap.
        shadowOf(edit).receiveResult(open, Activity.RESULT_OK, null);
        Bitmap after = sticker.getImageBitmap();
        assertSame(EraseCropActivity.erasedBitmap, after);
        // A new bitmap object is expected, and w and h from before are reused, so it must be at
        // least as large.
        assertNotSame(before, after);
        assertEquals(0, Color.alpha(after.getPixel(w / 2, h / 2)));
        // Row 1 of the centre column lies far above the mid-height stroke, so it must be
        // untouched.
        assertEquals(before.getPixel(w / 2, 1), after.getPixel(w / 2, 1));
    }

    /**
     * EditActivity as PreviewActivity opens it: a photo (left half red, right half blue) in "path".
     */
    private static EditActivity openEdit() throws Exception {
        Bitmap photo = Bitmap.createBitmap(360, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        // Blue fills the whole 360x240 photo, then the clip limits red to columns 0 to 179.
        canvas.drawColor(BLUE);
        canvas.clipRect(0, 0, 180, 240);
        canvas.drawColor(RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        TestHelper.writePhoto(photo, Bitmap.CompressFormat.PNG, new FileOutputStream(file));
        // EditActivity gets the photo only as an absolute path in the "path" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra("path", file.getAbsolutePath());
        return Robolectric.buildActivity(EditActivity.class, intent).setup().get();
    }

    /**
     * EditActivity's save opens CropActivity with the photo in currentBitmap; a tap hides the help.
     */
    private static CropActivity openCrop() throws Exception {
        EditActivity edit = openEdit();
        edit.findViewById(R.id.image_save).performClick();
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), next.getComponent().getClassName());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, next).setup().get();
        crop.findViewById(R.id.help).performClick();
        return crop;
    }

    /**
     * Traces an outline inside the view, crops, and opens the EraseCropActivity that crop starts.
     */
    private static EraseCropActivity cropAndErase(final CropActivity crop) throws Exception {
        trace(crop.findViewById(R.id.imagecrop));
        crop.findViewById(R.id.cropButton).performClick();
        // Crop finishes itself once done, so the looper is idled until isFinishing, thirty seconds
        // at most, before the recorded erase intent is read.
        TestHelper.waitFor(() -> crop.isFinishing());
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(EraseCropActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(EraseCropActivity.class, next).setup().get();
    }

    /**
     * A closed rectangle from 10% to 90% of the view, traced by finger.
     */
    private static void trace(View view) {
        // For a 1000x800 view the corners are (100, 80) and (900, 720); the last point, (100, 81),
        // ends one pixel below the start.
        float left = view.getWidth() * .1f, top = view.getHeight() * .1f;
        float right = view.getWidth() * .9f, bottom = view.getHeight() * .9f;
        touch(view, new float[][] {{left, top}, {right, top}, {right, bottom}, {left, bottom}, {left, top + 1}});
    }

    /**
     * A horizontal stroke through the middle of the view.
     */
    private static void stroke(View view) {
        float y = view.getHeight() / 2f;
        // For a 500x400 view the stroke runs at y = 200 through x = 200, 250 and 300.
        touch(view, new float[][] {{view.getWidth() * .4f, y}, {view.getWidth() * .5f, y}, {view.getWidth() * .6f, y}});
    }

    /**
     * A finger put down on the first point, moved through the others and lifted on the last.
     */
    private static void touch(View view, float[][] points) {
        TestHelper.touch(view, MotionEvent.ACTION_DOWN, points[0]);
        // Only inner points become moves: five trace points give a down, three moves and an up;
        // three stroke points give one move; one point gives a down and an up in the same place.
        for (int i = 1; i < points.length - 1; i++) {
            TestHelper.touch(view, MotionEvent.ACTION_MOVE, points[i]);
        }
        TestHelper.touch(view, MotionEvent.ACTION_UP, points[points.length - 1]);
    }

    private static Bitmap shown(Activity activity, int id) {
        // Throws ClassCastException unless the view is an ImageView holding a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }
}
