/*
 * Checks that the launcher intent for the package resolves to MainActivity. Then, offline, each of
 * the two home entries must start PreviewActivity with its entry number in the "pos" extra:
 * image_biker gives 1 and image_edit gives 2.
 */
package com.telrania.bikers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telrania.bikers.activities.MainActivity;
import com.telrania.bikers.activities.PreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void launcherOpensHomeAndOfflineEntriesOpenPreview() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.telrania.bikers");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Offline, the taps start PreviewActivity straight away. Online they would pass through an
        // ad dialog first, and no start would be queued yet.
        TestHelper.offline();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        int[] entries = {R.id.image_biker, R.id.image_edit};
        // pos runs from 1 to 2 and indexes entries with pos - 1, so the expected extra equals the
        // loop counter.
        for (int pos = 1; pos <= 2; pos++) {
            home.findViewById(entries[pos - 1]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(pos, next.getIntExtra("pos", -1));
        }
    }
}
