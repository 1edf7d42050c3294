/*
 * Exercises remote promo, banner, more-apps and ad content on the home, preview and final screens.
 * Before each test TestHelper's local server is started and the camera and storage permissions are
 * granted. Content arrives asynchronously, so tests poll with TestHelper.waitFor until views show
 * it. shows() compares images by their centre pixel against the files under
 * stubs/server-data/files/img. Store links are checked as the ACTION_VIEW URL each tap starts,
 * built on STORE. TestHelper.offline() and online() switch network state between activities to
 * reach the offline branches.
 */
package com.telrania.bikers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.telrania.bikers.activities.FinalActivity;
import com.telrania.bikers.activities.MainActivity;
import com.telrania.bikers.activities.NativeAdDialog;
import com.telrania.bikers.activities.PreviewActivity;
import com.telrania.bikers.util.InterstitialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

/**
 * Remote content from the local Parse stand-in on the home, preview and final screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RemoteContentTest {

    /**
     * Links are this prefix followed by the app's package name; banner links also add &hl=en.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    /**
     * Runs before each test, so every test starts with the server up and all three permissions
     * granted.
     */
    @Before
    public void server() {
        TestHelper.startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void homePromoRotatesEveryThreeSecondsAndOpensTheShownApp() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ImageView promo = home.findViewById(R.id.image_ad_2);
        String[] apps = {"chromerider", "roadsketch", "nightcruiser"};
        for (int i = 0; i < 5; i++) {
            // Over the five rounds, i % 3 picks icons 1, 2, 3, 1, 2 and the app at the same index
            // that a click must open.
            final String icon = "icon_" + (i % 3 + 1) + ".png";
            // waitFor is used instead of a fixed idle because icons in the first round come over
            // the network.
            TestHelper.waitFor(() -> shows(promo, icon));
            promo.performClick();
            assertEquals(STORE + "com.example." + apps[i % 3], nextUrl(home));
            // On the fourth round, icon_1 again, the timing is checked exactly. At 2980 ms the
            // icon is unchanged, and 30 ms later, at 3010 ms and past 3000, it has moved on to
            // icon_2.
            if (i == 3) {
                // Second round: the icons come from Picasso's memory cache, so a change shows on the tick.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2980));
                assertTrue(shows(promo, icon));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
                assertTrue(shows(promo, "icon_2.png"));
            }
        }

        TestHelper.offline();
        // Built offline, this activity loads no promo, so clicks must show a toast instead of
        // opening the store.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        offline.findViewById(R.id.image_ad_2).performClick();
        assertEquals("please enable Internet", ShadowToast.getTextOfLatestToast());
        // Online again, but no promo has loaded yet: the same toast.
        TestHelper.online();
        // Reset so that the next assertion cannot pass on the toast from the first click.
        ShadowToast.reset();
        offline.findViewById(R.id.image_ad_2).performClick();
        assertEquals("please enable Internet", ShadowToast.getTextOfLatestToast());
        // Neither click started an activity, even after going online.
        assertEquals(null, shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void homeBannersAreThoseOfRefCode83AndOpenTheStore() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView banners = home.findViewById(R.id.rvBanner);
        // Rows appear only once the banner data has arrived.
        TestHelper.waitFor(() -> banners.getChildCount() > 0);
        // This is the home-screen order; FinalActivity's banner list, checked in another test,
        // comes in a different order.
        assertEquals("[Chrome Rider, Road Sketch, Night Cruiser]", titles(banners, R.id.tvBannerName));
        final View second = banners.getChildAt(1);
        // The banner image and the icon of the second row load separately, so each is awaited.
        TestHelper.waitFor(() -> shows((ImageView) second.findViewById(R.id.ivBanner), "banner_2.png"));
        TestHelper.waitFor(() -> shows((ImageView) second.findViewById(R.id.ivIcon), "icon_2.png"));
        second.performClick();
        // Unlike the promo and exit-grid links, banner links carry &hl=en.
        assertEquals(STORE + "com.example.roadsketch&hl=en", nextUrl(home));
    }

    @Test
    public void homeBackShowsExitDialogWithMoreApps() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The exit dialog is only expected once the private moreApps list is filled, so the test
        // waits for it first.
        waitForMoreApps(home);
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        RecyclerView grid = exit.findViewById(R.id.rvExit);
        // Cell widths stay zero until layout, so the test waits for the first cell to be measured
        // before comparing positions.
        TestHelper.waitFor(() -> grid.getChildAt(0).getWidth() > 0);
        assertEquals("[Chrome Rider, Road Sketch, Night Cruiser, Trail Map]", titles(grid, R.id.tvExit));
        // Three columns: the first three share a row, the fourth starts the next one.
        View[] cells = {grid.getChildAt(0), grid.getChildAt(1), grid.getChildAt(2), grid.getChildAt(3)};
        assertEquals(cells[0].getTop(), cells[2].getTop());
        assertTrue(cells[0].getLeft() < cells[1].getLeft() && cells[1].getLeft() < cells[2].getLeft());
        assertEquals(cells[0].getLeft(), cells[3].getLeft());
        assertTrue(cells[3].getTop() > cells[0].getTop());

        cells[2].performClick();
        assertEquals(STORE + "com.example.nightcruiser", nextUrl(home));
        // Cancel closes the dialog and keeps the home screen, and a second back shows the same
        // dialog again.
        exit.findViewById(R.id.bt_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(exit.isShowing());
        // OK closes the dialog and finishes the activity.
        exit.findViewById(R.id.bt_ok).performClick();
        assertFalse(exit.isShowing());
        assertTrue(home.isFinishing());

        // A second activity with its data loaded goes offline before back. It finishes without a
        // dialog, so the latest dialog is still the first activity's.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForMoreApps(other);
        TestHelper.offline();
        other.onBackPressed();
        assertTrue(other.isFinishing());
        assertSame(exit, ShadowDialog.getLatestDialog());
    }

    @Test
    public void homeEntriesPassThroughNativeAdOrInterstitialDialog() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Online from the start, image_biker shows the native ad dialog and starts no screen until
        // it closes.
        home.findViewById(R.id.image_biker).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NativeAdDialog && dialog.isShowing());
        // Idling lets the native ad lay out, and a title width above zero shows that it was
        // rendered.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.findViewById(R.id.native_ad_title).getWidth() > 0);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        // Cancel dismisses the dialog, and the preview start comes from its dismiss listener.
        dialog.findViewById(R.id.cancel).performClick();
        assertPreview(home, 1);

        // Offline at the start the native ad fails; online at the tap the interstitial dialog shows.
        TestHelper.offline();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestHelper.online();
        second.findViewById(R.id.image_edit).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InterstitialDialog && dialog.isShowing());
        // The interstitial dialog must host an AdView as the first child of adLayout.
        assertTrue(((ViewGroup) dialog.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);
        assertEquals(null, shadowOf(second).getNextStartedActivity());
        dialog.findViewById(R.id.cancel).performClick();
        assertPreview(second, 2);
    }

    @Test
    public void previewMoreAppsGridAndFinalBannersAndNativeAd() throws Exception {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                new Intent().putExtra("pos", 1)).setup().get();
        RecyclerView grid = preview.findViewById(R.id.rvMoreApps);
        // The test waits for the fourth cell to be laid out, because the grid fills only after the
        // data arrives.
        TestHelper.waitFor(() -> grid.getChildCount() > 0 && grid.getChildAt(3).getWidth() > 0);
        TestHelper.waitFor(() -> shows((ImageView) grid.getChildAt(3).findViewById(R.id.ivExit), "icon_4.png"));
        assertEquals("[Chrome Rider, Road Sketch, Night Cruiser, Trail Map]", titles(grid, R.id.tvExit));
        // Four columns: each cell shares the first cell's top and starts at i quarters of the grid
        // width, within 1 pixel for rounding. A 720-pixel grid gives 180, 360 and 540.
        for (int i = 1; i < 4; i++) {
            assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(i).getTop());
            assertEquals(i * grid.getWidth() / 4, grid.getChildAt(i).getLeft(), 1);
        }

        // FinalActivity takes its image from this static field during setup, so it is set before
        // the build.
        FinalActivity.sharedBitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FinalActivity done = Robolectric.buildActivity(FinalActivity.class).setup().get();
        RecyclerView banners = done.findViewById(R.id.rv_banner);
        TestHelper.waitFor(() -> banners.getChildCount() > 0);
        assertEquals("[Trail Map, Chrome Rider, Road Sketch]", titles(banners, R.id.tvBannerName));
        View ad = done.findViewById(R.id.ll_native_ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.findViewById(R.id.native_ad_title).getWidth() > 0);

        // Built offline, the final screen hides the native ad area entirely rather than leaving it
        // empty.
        TestHelper.offline();
        FinalActivity offline = Robolectric.buildActivity(FinalActivity.class).setup().get();
        assertEquals(View.GONE, offline.findViewById(R.id.ll_native_ad).getVisibility());
    }

    /**
     * Reads MainActivity's private moreApps list by reflection, which needs setAccessible. A
     * renamed field fails with NoSuchFieldException at run time.
     */
    private static void waitForMoreApps(final MainActivity home) throws Exception {
        final Field moreApps = MainActivity.class.getDeclaredField("moreApps");
        moreApps.setAccessible(true);
        TestHelper.waitFor(() -> !((List<?>) moreApps.get(home)).isEmpty());
    }

    /**
     * Consumes the next started activity and checks that it is PreviewActivity with the given
     * "pos".
     */
    private static void assertPreview(Activity from, int pos) {
        shadowOf(Looper.getMainLooper()).idle(); // the dismiss listener runs from a posted message
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(pos, next.getIntExtra("pos", -1));
    }

    /**
     * Consumes the next started activity, fails unless it is ACTION_VIEW, and returns its URL for
     * comparison with a STORE link.
     */
    private static String nextUrl(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        return next.getDataString();
    }

    /**
     * Joins the text of laid-out rows only, in the style of List.toString. Three rows give
     * "[Chrome Rider, Road Sketch, Night Cruiser]".
     */
    private static String titles(RecyclerView list, int textId) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(i == 0 ? "" : ", ").append(((TextView) list.getChildAt(i).findViewById(textId)).getText());
        }
        return "[" + out + "]";
    }

    /**
     * True when the view shows the served image of that name (compared by its centre pixel).
     */
    private static boolean shows(ImageView view, String file) throws IOException {
        // A drawable that is missing or not a bitmap counts as not shown, so waitFor keeps polling
        // while images load.
        Drawable shown = view.getDrawable();
        if (!(shown instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap image = ((BitmapDrawable) shown).getBitmap();
        // The path is relative to the working directory the tests run in.
        byte[] served = Files.readAllBytes(Paths.get("stubs/server-data/files/img", file));
        Bitmap expected = BitmapFactory.decodeByteArray(served, 0, served.length);
        // One centre pixel tells the served images apart as long as their centres differ. Scaling
        // the shown bitmap keeps the centre at the centre.
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2)
                == expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2);
    }
}
