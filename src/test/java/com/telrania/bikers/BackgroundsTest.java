/*
 * Robolectric tests drive BackgroundsActivity end to end: picking backgrounds, downloading overlay
 * and sticker packs into external storage, selecting and deleting stickers, and saving the
 * composed frame to FiltersActivity. Each test calls open() first, which starts the TestHelper
 * server, grants storage permissions, puts a green 100×100 cut-out in the static savedImage and
 * builds the activity. State crosses between the test and the app through static fields such as
 * savedImage, selectedIndex and FiltersActivity.currentBitmap. RecyclerView rows are clicked
 * through their child views, and asynchronous loads are awaited by polling with
 * TestHelper.waitFor.
 */
package com.telrania.bikers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.TextSticker.StickerView;
import com.telrania.bikers.activities.BackgroundsActivity;
import com.telrania.bikers.activities.FiltersActivity;
import com.telrania.bikers.model.BackgroundCategory;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Native graphics mode renders real pixels, so pixel assertions hold; the qualifiers give 360×640
 * dp at xhdpi (2×), that is 720×1280 px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackgroundsTest {

    private BackgroundsActivity activity;

    private void open() {
        TestHelper.startServer();
        // The permissions are granted before the activity is built, since it reads and writes pack
        // files on external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As EraseCropActivity's done in crop mode hands the cut-out over.
        Bitmap cutOut = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cutOut.eraseColor(Color.GREEN);
        // The static is set before building, so the activity has its cut-out at creation.
        BackgroundsActivity.savedImage = cutOut;
        activity = Robolectric.buildActivity(BackgroundsActivity.class).setup().get();
        // Runs the work posted to the main thread during startup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Only laid-out rows exist as children, so the position must be on screen.
     */
    private void tab(int position) {
        ((RecyclerView) view(R.id.rv_main_category)).getChildAt(position).findViewById(R.id.ll).performClick();
    }

    private static void tap(RecyclerView list, int position, int id) {
        list.getChildAt(position).findViewById(id).performClick();
    }

    /**
     * Assumes a BitmapDrawable; any other drawable throws ClassCastException.
     */
    private static Bitmap shown(ImageView image) {
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * Opens the pack list with the opener until the categories have arrived; returns the list.
     */
    private RecyclerView packs(Runnable opener) throws Exception {
        // A one-element array lets the lambda assign the result.
        RecyclerView[] list = new RecyclerView[1];
        TestHelper.waitFor(() -> {
            // The opener runs again on every poll, so a dialog opened before the categories
            // arrived is replaced.
            opener.run();
            list[0] = ShadowDialog.getLatestDialog().findViewById(R.id.rv_overlays);
            // Three rows mean the pack categories have loaded.
            return list[0] != null && list[0].getChildCount() == 3;
        });
        return list[0];
    }

    /**
     * Runs the action and waits until the list shows a new set of count items.
     */
    private static void next(RecyclerView list, Runnable action, int count) throws Exception {
        // The adapter identity tells a new list apart from the old one even when both hold the
        // same number of rows, e.g. 3 and 3.
        RecyclerView.Adapter before = list.getAdapter();
        action.run();
        TestHelper.waitFor(() -> list.getAdapter() != before && list.getChildCount() == count);
    }

    @Test
    public void backgroundsOfflineAndFromTheCatalogue() throws Exception {
        open();
        RecyclerView bar = view(R.id.rv_bottom);
        ImageView background = view(R.id.ivBackgroundImage);
        tab(0);
        tap(bar, 1, R.id.image);
        TestHelper.waitFor(() -> background.getDrawable() != null);
        assertTrue(shown(background).sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.image_bike_offline_01)));

        // The catalogue is opened only after a "loaded" log entry for 1142 appears.
        TestHelper.waitFor(() -> ShadowLog.getLogsForTag("loaded").stream().anyMatch(l -> l.msg.equals("1142")));
        tap(bar, 0, R.id.image);
        RecyclerView categories = view(R.id.rv_new_bg_category);
        RecyclerView grid = view(R.id.rv_new_bg_sub_category);
        TestHelper.waitFor(() -> grid.getChildCount() == 3);
        assertEquals(View.VISIBLE, view(R.id.ll_bg).getVisibility());
        assertEquals(3, categories.getChildCount());
        // Tapping category 1 swaps in a new adapter with three images.
        next(grid, () -> categories.getChildAt(1).performClick(), 3);
        // Two columns of the measured 500 px list; category 1144 holds a portrait, a landscape and a square.
        assertTrue(grid.getChildAt(1).getLeft() > grid.getChildAt(0).getLeft());
        // Each cell is 250 px wide, and its height follows the image's shape.
        int[][] sizes = {{250, 347}, {250, 180}, {250, 250}};
        for (int i = 0; i < 3; i++) {
            ViewGroup.LayoutParams lp = grid.getChildAt(i).findViewById(R.id.image).getLayoutParams();
            assertEquals(sizes[i][0], lp.width);
            assertEquals(sizes[i][1], lp.height);
        }
        // A category whose request fails closes the loading dialog it opened
        List<BackgroundCategory> loaded = ReflectionHelpers.getField(activity, "categories");
        // Reflection swaps the third category's id for 9999, which the test expects to produce a
        // "failed" log entry.
        loaded.get(2).setId("9999");
        categories.getChildAt(2).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        TestHelper.waitFor(() -> ShadowLog.getLogsForTag("failed").stream().anyMatch(l -> l.msg.equals("9999")));
        assertFalse(loading.isShowing());
        tap(grid, 0, R.id.image);
        // Waiting for a 300×420 bitmap tells the catalogue image apart from the offline one shown
        // before.
        TestHelper.waitFor(() -> background.getDrawable() != null && shown(background).getHeight() == 420);
        assertEquals(300, shown(background).getWidth());
        assertEquals(View.GONE, view(R.id.ll_bg).getVisibility());

        // With the network off, the catalogue button only shows a toast.
        TestHelper.offline();
        tab(0);
        tap(bar, 0, R.id.image);
        assertEquals(activity.getString(R.string.enable_internet_for_bg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlayPacksDownloadOnceAndAddStickers() throws Exception {
        // Pack 2 is seeded on disk before the activity starts, so its list must come from the
        // saved file.
        File root = new File(Environment.getExternalStorageDirectory(), ".PixelOverlays");
        File saved = new File(root, "overlay_pack_2");
        saved.mkdirs();
        Bitmap mark = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        mark.eraseColor(Color.MAGENTA);
        TestHelper.writePhoto(mark, Bitmap.CompressFormat.PNG, new FileOutputStream(new File(saved, "mine.png")));
        open();
        ViewGroup stickers = view(R.id.flSticker);

        RecyclerView list = packs(() -> tab(1));
        // Opening pack 0 shows three items; tapping one asks to download, and confirming swaps in
        // a new three-item list.
        next(list, () -> tap(list, 0, R.id.ll), 3);
        tap(list, 0, R.id.image);
        next(list, () -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(), 3);
        for (String name : new String[]{"street_1", "street_2", "street_3"}) {
            assertTrue(name, new File(root, "overlay_pack_1/" + name + ".png").isFile());
        }
        // After the download, a tap adds the overlay as a sticker.
        tap(list, 0, R.id.image);
        assertEquals(1, stickers.getChildCount());

        RecyclerView again = packs(() -> tab(1));
        next(again, () -> tap(again, 1, R.id.ll), 1);
        // Magenta at (5, 5) proves the row shows the seeded mine.png.
        assertEquals(Color.MAGENTA, shown(again.getChildAt(0).findViewById(R.id.image)).getPixel(5, 5));
    }

    /**
     * (radius/2, radius) lies inside the red delete circle and left of the frame line; with radius
     * 24 that is (12, 24).
     */
    private static boolean framed(View sticker) {
        Bitmap shot = TestHelper.draw(sticker);
        int radius = sticker.getPaddingLeft();
        return shot.getPixel(radius / 2, radius) == Color.RED;
    }

    /**
     * Drags a finger over the screen from the centre of the view by (dx, dy).
     */
    private void drag(View view, int dx, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view centre in window coordinates; touches go to the decor view so normal dispatch
        // picks the topmost view.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View root = activity.getWindow().getDecorView();
        TestHelper.touch(root, MotionEvent.ACTION_DOWN, x, y);
        // Four moves in quarter steps, e.g. dy = -350 gives -87.5, -175, -262.5 and -350.
        for (int i = 1; i <= 4; i++) {
            TestHelper.touch(root, MotionEvent.ACTION_MOVE, x + dx * i / 4f, y + dy * i / 4f);
        }
        TestHelper.touch(root, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    @Test
    public void stickersOfflineAndFromPacksAndDeleting() throws Exception {
        open();
        RecyclerView bar = view(R.id.rv_bottom);
        ViewGroup stickers = view(R.id.flSticker);
        tab(2);
        tap(bar, 1, R.id.image);
        // A sticker from the offline set needs no download.
        TestHelper.waitFor(() -> stickers.getChildCount() == 1);

        RecyclerView list = packs(() -> {
            tab(2);
            tap(bar, 0, R.id.image);
        });
        next(list, () -> tap(list, 0, R.id.ll), 3);
        tap(list, 0, R.id.image);
        next(list, () -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(), 3);
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".PixelStickers/sticker_pack_1/chrome_1.png").isFile());
        // Item 2 of the downloaded pack adds the second sticker.
        tap(list, 2, R.id.image);
        assertEquals(2, stickers.getChildCount());
        tab(2);
        tap(bar, 2, R.id.image);
        // A non-zero width shows the third sticker has been laid out.
        TestHelper.waitFor(() -> stickers.getChildCount() == 3 && stickers.getChildAt(2).getWidth() > 0);

        // Touching the first sticker selects it; its delete control then removes it.
        View first = stickers.getChildAt(0);
        // The padding equals the control radius.
        int radius = first.getPaddingLeft();
        // Touches here are in the sticker's own coordinates; the centre hits the image, so it is a
        // drag that selects.
        TestHelper.touch(first, MotionEvent.ACTION_DOWN, first.getWidth() / 2f, first.getHeight() / 2f);
        TestHelper.touch(first, MotionEvent.ACTION_UP, first.getWidth() / 2f, first.getHeight() / 2f);
        assertEquals(0, BackgroundsActivity.selectedIndex);
        assertTrue(framed(first));
        assertFalse(framed(stickers.getChildAt(2)));
        // (radius, radius) is the centre of the delete control.
        TestHelper.touch(first, MotionEvent.ACTION_DOWN, radius, radius);
        assertEquals(2, stickers.getChildCount());
        assertNull(first.getParent());
        // After the delete the test expects the selection at index 1, and that sticker alone shows
        // its frame.
        assertEquals(1, BackgroundsActivity.selectedIndex);
        assertFalse(framed(stickers.getChildAt(0)));
        assertTrue(framed(stickers.getChildAt(1)));
    }

    @Test
    public void saveHandsTheFrameWithStickersAndTextButNoControlsToFilters() throws Exception {
        open();
        RecyclerView bar = view(R.id.rv_bottom);
        ViewGroup stickers = view(R.id.flSticker);
        ImageView background = view(R.id.ivBackgroundImage);
        ImageView cutOut = view(R.id.image_bg_main_image);
        tab(0);
        tap(bar, 1, R.id.image);
        TestHelper.waitFor(() -> background.getDrawable() != null);
        tab(2);
        tap(bar, 1, R.id.image);
        TestHelper.waitFor(() -> stickers.getChildCount() == 1 && stickers.getChildAt(0).getWidth() > 0);
        View sticker = stickers.getChildAt(0);
        // The sticker goes up 350 and the cut-out down 300, giving known offsets from the frame
        // centre for the pixel checks below.
        drag(sticker, 0, -350);
        drag(cutOut, 0, 300);
        assertTrue(framed(sticker));
        // A text sticker in the middle, with its icons at the corners while editing
        tab(3);
        ((ViewGroup) view(R.id.rv_text)).getChildAt(0).findViewById(R.id.image_rv_text).performClick();
        // The text sticker's corners, taken while editing, locate its icons.
        float[] corners = ((StickerView) view(R.id.sv_main)).getCurrentSticker().getMappedCorners();
        View saved = view(R.id.fl_bg_save);
        // A snapshot while editing, compared with the saved frame below.
        Bitmap editing = TestHelper.draw(saved);

        // Tab 4 saves; the frame reaches FiltersActivity through the static currentBitmap, not a
        // path extra.
        tab(4);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FiltersActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getStringExtra("path"));
        Bitmap frame = FiltersActivity.currentBitmap;
        assertEquals(saved.getWidth(), frame.getWidth());
        assertEquals(saved.getHeight(), frame.getHeight());
        int backgroundColour = shown(background).getPixel(5, 5);
        int x = saved.getWidth() / 2, y = saved.getHeight() / 2;
        // The cut-out's green shows 300 px below the centre, where it was dragged.
        assertEquals(Color.GREEN, frame.getPixel(x, y + 300));
        Bitmap image = BitmapFactory.decodeResource(activity.getResources(), R.drawable.image_bike_stickers_01);
        // The sticker image's middle pixel shows 350 px above the centre.
        assertEquals(image.getPixel(image.getWidth() / 2, image.getHeight() / 2), frame.getPixel(x, y - 350));
        // No selection frame: the delete control's place shows the background.
        int radius = sticker.getPaddingLeft();
        // The delete control's place in the saved frame shows background, so controls are not
        // saved.
        assertEquals(backgroundColour, frame.getPixel(sticker.getLeft() + radius / 2, sticker.getTop() - 350 + radius));
        // The text's icons: drawn while editing, not in the saved frame
        for (int i = 0; i < corners.length; i += 2) {
            assertNotEquals(backgroundColour, editing.getPixel((int) corners[i], (int) corners[i + 1]));
            assertEquals(backgroundColour, frame.getPixel((int) corners[i], (int) corners[i + 1]));
        }
        // The text: inside the sticker the saved frame is the editing one
        int text = 0;
        // A 31 px margin inside the corners keeps the comparison off the icons.
        for (int textY = (int) corners[1] + 31; textY < corners[7] - 31; textY++) {
            for (int textX = (int) corners[0] + 31; textX < corners[6] - 31; textX++) {
                assertEquals(editing.getPixel(textX, textY), frame.getPixel(textX, textY));
                if (frame.getPixel(textX, textY) != backgroundColour) {
                    text++;
                }
            }
        }
        // More than 1000 non-background pixels show the text really drew.
        assertTrue(text > 1000);
        // Saving also finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
