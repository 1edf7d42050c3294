/*
 * Robolectric tests of EditActivity's sticker layer, the fl_stickers frame whose children are
 * StickerView instances in the order they were added. edit writes a solid PHOTO PNG of the given
 * size and builds a new EditActivity from its "path" extra, replacing the edit field, so a test
 * can call it again to start over. open and openSub click a main category and a sub-category row.
 * tapImage clicks an image row and waits until a sticker is added or the last one is replaced. The
 * tests then check per-key replace rules, the opacity bar, touches that move, scale and delete,
 * photo scaling, and the capture handed to CropActivity through its static currentBitmap.
 */
package com.telrania.bikers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.telrania.bikers.activities.CropActivity;
import com.telrania.bikers.activities.EditActivity;
import com.telrania.bikers.view.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditStickerTest {

    /**
     * Opaque fill of the test photo, so uncovered pixels of a capture must equal it exactly.
     */
    private static final int PHOTO = 0xff20a040;
    /**
     * Replaced by every edit call; all helpers read the latest activity.
     */
    private EditActivity edit;

    /**
     * EditActivity as PreviewActivity opens it: a "path" extra naming a photo file (screen 720 px wide).
     */
    private void edit(int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        TestHelper.writePhoto(photo, Bitmap.CompressFormat.PNG, new FileOutputStream(file));
        edit = Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("path", file.getPath())).setup().get();
        // Idled so work posted during setup finishes before views are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ViewGroup stickers() {
        return edit.findViewById(R.id.fl_stickers);
    }

    private StickerView sticker(int i) {
        return (StickerView) stickers().getChildAt(i);
    }

    /**
     * A main category (Back first when its row is hidden), then a sub-category.
     */
    private void open(int mainId, int sub) {
        // When the main category row is not visible, Back is pressed to show it before the main
        // category is clicked.
        if (edit.findViewById(R.id.ll_category_main).getVisibility() != View.VISIBLE) {
            edit.findViewById(R.id.image_back).performClick();
        }
        edit.findViewById(mainId).performClick();
        openSub(sub);
    }

    private void openSub(int sub) {
        ((ViewGroup) edit.findViewById(R.id.rv_categories)).getChildAt(sub).performClick();
    }

    /**
     * Taps an image and waits for its sticker (new, or the last one replaced).
     */
    private void tapImage(int image) throws Exception {
        // The count and the last sticker's bitmap are taken before the click so the wait can tell
        // a new sticker from a replaced one.
        final int count = stickers().getChildCount();
        final Bitmap last = count > 0 ? sticker(count - 1).getImageBitmap() : null;
        ((ViewGroup) ((ViewGroup) edit.findViewById(R.id.rv_images)).getChildAt(image)).getChildAt(0).performClick();
        // True once a child was added, or once the last sticker holds a different bitmap object;
        // since && binds tighter than ||, count > 0 keeps sticker(-1) from being read when the
        // frame was empty.
        TestHelper.waitFor(() -> stickers().getChildCount() > count || count > 0 && sticker(count - 1).getImageBitmap() != last);
    }

    @Test
    public void bikerImageAddsStickerWithOpacityAndDelete() throws Exception {
        TestHelper.offline();
        edit(960, 720);
        open(R.id.ll_biker, 1);
        tapImage(0);
        // Biker images give key "1", and the opacity bar row becomes visible.
        assertEquals("1", sticker(0).getKeyValue());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rl_sb).getVisibility());

        // Dragged by its middle, the new sticker moves; its bottom-right control scales it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Bitmap bike = sticker(0).getImageBitmap();
        float x = sticker(0).getWidth() / 2f, y = sticker(0).getHeight() / 2f;
        // The assertions below expect the image drawn centred in its view at its own size, so this
        // pixel is what the view's centre shows.
        int centre = bike.getPixel(bike.getWidth() / 2, bike.getHeight() / 2);
        TestHelper.touch(stickers(), MotionEvent.ACTION_DOWN, x, y);
        TestHelper.touch(stickers(), MotionEvent.ACTION_MOVE, x + 100, y + 60);
        TestHelper.touch(stickers(), MotionEvent.ACTION_UP, x + 100, y + 60);
        assertEquals(1, stickers().getChildCount());
        // After the drag, the old centre is fully transparent (pixel value 0), and the image
        // centre sits 100 and 60 px further on.
        assertEquals(0, TestHelper.draw(sticker(0)).getPixel((int) x, (int) y));
        assertEquals(centre, TestHelper.draw(sticker(0)).getPixel((int) x + 100, (int) y + 60));
        // The image's bottom-right corner after the move: the new centre plus half the image size.
        float cornerX = x + 100 + bike.getWidth() / 2f, cornerY = y + 60 + bike.getHeight() / 2f;
        TestHelper.touch(stickers(), MotionEvent.ACTION_DOWN, cornerX, cornerY);
        // Dragging that corner by another half size doubles the half-extents, so the sticker
        // scales by 2 about its centre.
        TestHelper.touch(stickers(), MotionEvent.ACTION_MOVE, cornerX + bike.getWidth() / 2f, cornerY + bike.getHeight() / 2f);
        TestHelper.touch(stickers(), MotionEvent.ACTION_UP, cornerX + bike.getWidth() / 2f, cornerY + bike.getHeight() / 2f);
        // A point 3/8 of the width right of the image centre (x at 7/8 of the width) lands 3/4 of
        // the width right of it after doubling.
        assertEquals(bike.getPixel(bike.getWidth() * 7 / 8, bike.getHeight() / 2),
                TestHelper.draw(sticker(0)).getPixel((int) x + 100 + bike.getWidth() * 3 / 4, (int) y + 60));

        // A tattoo on top; the opacity bar, dragged, sets the active (new) sticker's opacity
        open(R.id.ll_styles, 3);
        tapImage(0);
        SeekBar bar = edit.findViewById(R.id.sb_alpha);
        // A tap at a third of the bar's width sets progress, which must fall strictly between 0
        // and 200.
        TestHelper.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 3f, bar.getHeight() / 2f);
        TestHelper.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 3f, bar.getHeight() / 2f);
        int opacity = bar.getProgress();
        assertTrue(opacity > 0 && opacity < 200);
        // Only the newest sticker, the active one, takes the opacity, and the bike keeps 255.
        assertEquals(opacity, sticker(1).getOpacity());
        assertEquals(255, sticker(0).getOpacity());

        // A second tattoo starts opaque; its delete control (top-left) removes it; the first tattoo is active again
        openSub(3);
        tapImage(1);
        // A new sticker resets the bar to 255.
        assertEquals(255, bar.getProgress());
        StickerView top = sticker(2);
        Bitmap image = top.getImageBitmap();
        // The image is centred in its view, so its top-left corner, the delete control, is at half
        // the size difference; a down event alone removes the sticker here.
        TestHelper.touch(stickers(), MotionEvent.ACTION_DOWN, (top.getWidth() - image.getWidth()) / 2f,
                (top.getHeight() - image.getHeight()) / 2f);
        assertEquals(2, stickers().getChildCount());
        // With the second tattoo gone, the bar shows the first tattoo's opacity again, and setting
        // it changes only that sticker.
        assertEquals(opacity, bar.getProgress());
        bar.setProgress(90);
        assertEquals(90, sticker(1).getOpacity());
        assertEquals(255, sticker(0).getOpacity());
    }

    @Test
    public void backgroundAndSaveCaptureThePhotoForCrop() throws Exception {
        // Background, online: loading dialog, then the native ad; closing it opens the crop screen
        edit(960, 720);
        edit.findViewById(R.id.ll_background).performClick();
        // Looper time is advanced one second so timed work posted by the click runs; the latest
        // dialog is then the one with the cancel view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CropActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        // The 960 by 720 photo scaled to 720 wide is 540 tall: 720 × 720 / 960 = 540.
        assertEquals(540, CropActivity.currentBitmap.getHeight());

        // Offline by the time the native ad would show: the crop screen opens at once and no ad dialog stays up
        edit(960, 720);
        // Offline is set after the activity is built, so only the later steps see it.
        TestHelper.offline();
        edit.findViewById(R.id.ll_background).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(CropActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        // A dialog may exist, but it must not be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        edit(960, 720);
        edit.findViewById(R.id.image_erase).performClick();
        // Erase with no stickers only shows a toast.
        assertEquals("please add stickers...", ShadowToast.getTextOfLatestToast());
        open(R.id.ll_biker, 0);
        tapImage(0);
        Bitmap bike = sticker(0).getImageBitmap();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Save, offline: photo and sticker captured at once, without the sticker's frame
        edit.findViewById(R.id.image_save).performClick();
        Bitmap capture = CropActivity.currentBitmap;
        assertEquals(540, capture.getHeight());
        // The 60 by 50 bike is centred on the 720 by 540 capture at (360, 270); a point 32 and 27
        // px off lies just outside its 30 by 25 half-size and still shows the photo, so no frame
        // is drawn there.
        assertEquals(PHOTO, capture.getPixel(360 - 32, 270 - 27));
        assertNotEquals(PHOTO, capture.getPixel(360, 270));
        // The capture's centre equals the bike's centre pixel (30, 25), so the sticker is captured
        // at its own size.
        assertEquals(bike.getPixel(30, 25), capture.getPixel(360, 270));
        assertEquals(CropActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void replaceRulesAndScaling() throws Exception {
        TestHelper.offline();
        edit(960, 720);
        // Bikes (key "1") keep one: a second replaces the first; stickers come at a quarter size
        open(R.id.ll_biker, 0);
        tapImage(0);
        Bitmap first = sticker(0).getImageBitmap();
        // A bike from sub-category 2 replaces the first, leaving one child.
        openSub(2);
        tapImage(1);
        assertEquals(1, stickers().getChildCount());
        Bitmap second = sticker(0).getImageBitmap();
        assertFalse(first.sameAs(second));
        // The replacement has the same 60 by 50 size as the bike in the save test.
        assertEquals(60, second.getWidth());
        assertEquals(50, second.getHeight());

        // Hair (key "2") keeps one; tattoos ("5") always add; lenses ("7") two, then the last is replaced
        int[][] taps = {{0, 0}, {0, 1}, {3, 0}, {3, 1}, {3, 2}, {5, 0}, {5, 1}};
        open(R.id.ll_styles, 0);
        for (int[] tap : taps) {
            openSub(tap[0]);
            tapImage(tap[1]);
        }
        assertEquals(7, stickers().getChildCount());
        assertEquals("2", sticker(1).getKeyValue());
        assertEquals("5", sticker(4).getKeyValue());
        assertEquals("7", sticker(6).getKeyValue());
        Bitmap lens0 = sticker(5).getImageBitmap(), lens1 = sticker(6).getImageBitmap();
        openSub(5);
        // A third lens keeps the count at 7: the first lens keeps its bitmap object, and only the
        // last lens is replaced.
        tapImage(2);
        assertEquals(7, stickers().getChildCount());
        assertSame(lens0, sticker(5).getImageBitmap());
        assertFalse(lens1.sameAs(sticker(6).getImageBitmap()));

        // The photo is scaled to the screen width, down or up, keeping its ratio
        int[][] sizes = {{3000, 1500, 360}, {300, 200, 480}};
        for (int[] size : sizes) {
            edit(size[0], size[1]);
            Bitmap photo = ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.image)).getDrawable()).getBitmap();
            assertEquals(720, photo.getWidth());
            assertEquals(size[2], photo.getHeight());
        }
    }
}
