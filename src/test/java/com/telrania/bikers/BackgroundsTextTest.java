/*
 * Robolectric tests that drive the text bar of BackgroundsActivity by clicking rows of its
 * recycler views and touching its StickerView. Each step is judged by rendering that view with
 * TestHelper.draw, then comparing bitmaps or counting pixels. Every test starts with openTextBar,
 * which fills the activity and stickers fields that textTool, tap and editByDoubleTap read, so it
 * must run first. Text tool 0 adds a sticker, and tools 1 to 8 act on the current one. Corner
 * arrays from getMappedCorners are read as x,y pairs: 0-1 top-left, 2-3 top-right, 4-5
 * bottom-left, 6-7 bottom-right.
 */
package com.telrania.bikers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.TextSticker.StickerView;
import com.TextSticker.TextSticker;
import com.telrania.bikers.activities.BackgroundsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The "Text" bar of the backgrounds screen: text stickers, their tools and icons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackgroundsTextTest {

    /**
     * Set by openTextBar; null until it runs.
     */
    private BackgroundsActivity activity;
    private StickerView stickers;

    @Test
    public void addTextThenDoubleTapEditsIt() {
        openTextBar();
        // Render with no sticker, so adding text must visibly change the view.
        Bitmap empty = TestHelper.draw(stickers);
        textTool(0);
        TextSticker text = (TextSticker) stickers.getCurrentSticker();
        assertEquals("Hello, world!", text.getText());
        Bitmap hello = TestHelper.draw(stickers);
        assertFalse(hello.sameAs(empty));
        // Adding text also shows a hint toast.
        assertEquals("Double tap text to edit text", ShadowToast.getTextOfLatestToast());

        editByDoubleTap("Hello, world!", "Ride on");
        assertEquals("Ride on", text.getText());
        Bitmap edited = TestHelper.draw(stickers);
        assertFalse(edited.sameAs(hello));

        // Confirming an empty entry keeps the old text, and the render stays pixel-equal to the
        // one after the first edit.
        editByDoubleTap("Ride on", "");
        assertEquals("Ride on", text.getText());
        assertTrue(TestHelper.draw(stickers).sameAs(edited));
    }

    @Test
    public void eachTextToolChangesTheTextOrAsksForOne() {
        openTextBar();
        for (int tool = 1; tool <= 8; tool++) {
            // Cleared on each pass so the assertion sees this tool's toast, not one left by the
            // previous tool.
            ShadowToast.reset();
            textTool(tool);
            assertEquals("please add text ", ShadowToast.getTextOfLatestToast());
        }
        textTool(0);
        for (int tool = 1; tool <= 8; tool++) {
            Bitmap before = TestHelper.draw(stickers);
            textTool(tool);
            // Tool 4 opens a font list; the scan has no upper bound, so it depends on
            // "DejaVuSerif" being one of the adapter's items.
            if (tool == 4) {
                AlertDialog fonts = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
                // The ListView is taken as the first child of the dialog's custom content area.
                ListView list = (ListView) ((ViewGroup) fonts.findViewById(android.R.id.custom)).getChildAt(0);
                ListAdapter names = list.getAdapter();
                int serif = 0;
                while (!"DejaVuSerif".equals(names.getItem(serif))) {
                    serif++;
                }
                shadowOf(list).performItemClick(serif);
            } else if (tool == 5) {
                android.app.AlertDialog colours = ShadowAlertDialog.getLatestAlertDialog();
                // The red swatch is found by its view tag, the positive button confirms, and the
                // looper is idled so posted work runs before drawing.
                colours.getWindow().getDecorView().findViewWithTag(Color.RED).performClick();
                colours.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            } else if (tool >= 6) {
                // Tools 6, 7 and 8 each reveal one bar, and index tool - 6 picks sb_size,
                // sb_shadow or sb_opacity. Progress goes to two fifths of max, multiplying first
                // so integer division keeps it: max 100 gives 40.
                int[] bars = {R.id.sb_size, R.id.sb_shadow, R.id.sb_opacity};
                SeekBar bar = activity.findViewById(bars[tool - 6]);
                assertTrue(bar.isShown());
                bar.setProgress(bar.getMax() * 2 / 5);
            }
            // Tools 1 to 3 need only the click; every tool must change the render, and the message
            // names the one that did not.
            assertFalse("tool " + tool, TestHelper.draw(stickers).sameAs(before));
        }
    }

    @Test
    public void iconsFlipZoomAndDeleteTheSticker() {
        openTextBar();
        Bitmap empty = TestHelper.draw(stickers);
        textTool(0);
        // Corners are read once and reused by both flip checks, so neither flip is expected to
        // move the box.
        float[] c = stickers.getCurrentSticker().getMappedCorners();
        Bitmap shown = TestHelper.draw(stickers);

        tap(c[0], c[1]); // top-left: flip horizontally
        Bitmap flipped = TestHelper.draw(stickers);
        assertFalse(flipped.sameAs(shown));
        assertTrue(mirrorMatch(shown, flipped, c, true) > 0.9);
        tap(c[4], c[5]); // bottom-left: flip vertically
        // The second flip is compared against the horizontally flipped render, mirrored top to
        // bottom.
        assertTrue(mirrorMatch(flipped, TestHelper.draw(stickers), c, false) > 0.9);

        // Zooming from the bottom-right icon must enlarge the text, so the dark-pixel count must
        // exceed 1.5 times this one: 200 before needs more than 300 after.
        int dark = darkPixels(TestHelper.draw(stickers));
        TestHelper.touch(stickers, MotionEvent.ACTION_DOWN, c[6], c[7]); // bottom-right: zoom and rotate
        TestHelper.touch(stickers, MotionEvent.ACTION_MOVE, c[6] + 90, c[7] + 30);
        TestHelper.touch(stickers, MotionEvent.ACTION_UP, c[6] + 90, c[7] + 30);
        assertTrue(darkPixels(TestHelper.draw(stickers)) > dark * 3 / 2);

        // Re-read after zooming because the box, and with it the top-right delete icon, has moved.
        c = stickers.getCurrentSticker().getMappedCorners();
        tap(c[2], c[3]); // top-right: delete
        // Deleting the only sticker returns the view to the render taken before any text.
        assertTrue(TestHelper.draw(stickers).sameAs(empty));
    }

    private void openTextBar() {
        TestHelper.startServer();
        // A 300 by 300 blue photo is put in the static savedImage before the activity is built, so
        // it is there when the activity starts.
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        BackgroundsActivity.savedImage = photo;
        activity = Robolectric.buildActivity(BackgroundsActivity.class).setup().get();
        // Idled so work posted during setup finishes before the view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        stickers = activity.findViewById(R.id.sv_main);
        // The fourth row of the main category list opens the text bar.
        mainButton(3);
    }

    private void mainButton(int position) {
        ((ViewGroup) activity.findViewById(R.id.rv_main_category)).getChildAt(position).findViewById(R.id.ll).performClick();
    }

    private void textTool(int position) {
        ((ViewGroup) activity.findViewById(R.id.rv_text)).getChildAt(position).findViewById(R.id.image_rv_text).performClick();
    }

    /**
     * Two taps at the box centre, the midpoint of the top-left and bottom-right corners, open the
     * edit dialog; it must show the current text before the new text is typed and confirmed.
     */
    private void editByDoubleTap(String shown, String typed) {
        float[] c = stickers.getCurrentSticker().getMappedCorners();
        tap((c[0] + c[6]) / 2, (c[1] + c[7]) / 2);
        tap((c[0] + c[6]) / 2, (c[1] + c[7]) / 2);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText input = dialog.findViewById(R.id.dialogEditText);
        assertEquals(shown, input.getText().toString());
        input.setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so the change made on confirm is in place before the caller draws.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(float x, float y) {
        TestHelper.touch(stickers, MotionEvent.ACTION_DOWN, x, y);
        TestHelper.touch(stickers, MotionEvent.ACTION_UP, x, y);
    }

    private static int darkPixels(Bitmap bitmap) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                // A pixel counts as dark when its alpha exceeds 128 and red, green and blue sum
                // below 150: black (0,0,0) counts, while grey (60,60,60), summing to 180, does
                // not.
                if (Color.alpha(pixel) > 128 && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 150) {
                    count++;
                }
            }
        }
        return count;
    }

    private static double mirrorMatch(Bitmap a, Bitmap b, float[] c, boolean horizontal) {
        // The compared area is the sticker box inset by 31 px on each side.
        int l = (int) c[0] + 31, t = (int) c[1] + 31, r = (int) c[6] - 31, btm = (int) c[7] - 31;
        int same = 0, all = 0;
        for (int y = t; y < btm; y++) {
            for (int x = l; x < r; x++) {
                // The mirror of x across the box is c0 + c6 - 1 - x, so with c0 100 and c6 300, x
                // 131 maps to 268; vertical mirroring does the same with y and corners 1 and 7.
                int mx = horizontal ? (int) (c[0] + c[6]) - 1 - x : x, my = horizontal ? y : (int) (c[1] + c[7]) - 1 - y;
                boolean da = Color.alpha(a.getPixel(x, y)) > 128, db = Color.alpha(b.getPixel(mx, my)) > 128;
                // Only pixels opaque (alpha above 128) in either bitmap are counted, so
                // transparent background does not raise the score.
                if (da || db) {
                    all++;
                    if (da == db) {
                        same++;
                    }
                }
            }
        }
        // Fraction of counted pixels that agree; if none were counted this is 0/0, which is NaN
        // and fails any greater-than check.
        return same / (double) all;
    }
}
