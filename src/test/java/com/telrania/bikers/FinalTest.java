/*
 * Exercises FinalActivity under Robolectric: the rating dialog across repeated visits, sharing the
 * image through the app's content provider, the toasts for apps that are not installed, and the
 * offline toasts. open() puts a new 120 x 80 bitmap into FinalActivity.sharedBitmap before each
 * build, because the activity takes its image from that static field during setup. Whether the
 * rating was answered is kept in the activity's private preferences, which the loop clears between
 * its two rounds.
 */
package com.telrania.bikers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.telrania.bikers.activities.FinalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The final screen: rating dialog, share, Facebook, Instagram, offline.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinalTest {

    /**
     * Opens the final screen as FiltersActivity does: the image in the static hand-over.
     */
    private static FinalActivity open() {
        // The field is set before the build because setup() runs onCreate at once.
        FinalActivity.sharedBitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        return Robolectric.buildActivity(FinalActivity.class).setup().get();
    }

    @Test
    public void ratingDialogShowsUntilAnsweredShareSendsTheImageAndMissingAppsToast() throws Exception {
        TestHelper.startServer();
        int[] answers = {R.id.btRating, R.id.btSuggestions};
        String[] opened = {Intent.ACTION_VIEW, Intent.ACTION_SEND};
        for (int i = 0; i < 2; i++) {
            // Two visits before answering: the dialog count of 2 below shows that the dialog
            // appears on each visit until it is answered.
            open(); // left unanswered: it shows again on the next visit
            FinalActivity activity = open();
            Dialog rating = ShadowDialog.getLatestDialog();
            assertEquals(2, ShadowDialog.getShownDialogs().size());
            assertTrue(rating.isShowing());
            // Following the parallel arrays, btRating must start an ACTION_VIEW intent and
            // btSuggestions an ACTION_SEND intent, and either one closes the dialog.
            rating.findViewById(answers[i]).performClick();
            assertFalse(rating.isShowing());
            assertEquals(opened[i], shadowOf(activity).getNextStartedActivity().getAction());
            // Once answered, a third visit adds no dialog, so the shown count stays at 2.
            open();
            assertEquals(2, ShadowDialog.getShownDialogs().size());
            // as new for the other button
            activity.getPreferences(Context.MODE_PRIVATE).edit().clear().commit();
            // Clearing the shown list lets the second round count its dialogs from zero.
            ShadowDialog.reset();
        }

        FinalActivity activity = open();
        activity.findViewById(R.id.ll_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The stream URI is inside the intent that the chooser wraps under EXTRA_INTENT, not on
        // the chooser itself.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.telrania.bikers.provider", uri.getAuthority());
        // Reading the URI back through the content resolver shows that the provider serves the
        // file, and height 80 matches the bitmap from open().
        Bitmap shared = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri));
        assertEquals(80, shared.getHeight());

        activity.findViewById(R.id.ll_facebook).performClick();
        // Robolectric installs no other apps, so while online both buttons fall through to their
        // not-installed toasts.
        assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ll_instagram).performClick();
        assertEquals("Instagram is not installed", ShadowToast.getTextOfLatestToast());

        TestHelper.offline();
        activity = open();
        activity.findViewById(R.id.ll_facebook).performClick();
        // Offline, the two app buttons show a network toast instead and ll_more shows a different
        // one. The texts are compared exactly, including the leading space.
        assertEquals(" Plz Check Your Network Connection", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ll_instagram).performClick();
        assertEquals(" Plz Check Your Network Connection", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ll_more).performClick();
        assertEquals("Check your Internet connection", ShadowToast.getTextOfLatestToast());
    }
}
