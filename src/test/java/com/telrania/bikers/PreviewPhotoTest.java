/*
 * Drives PreviewActivity's camera and gallery buttons while offline and answers the started
 * activity by hand. It checks which screen opens next and which path it receives: pos 1 leads to
 * EditActivity and pos 2 to FiltersActivity. tap() builds a new preview into the shared field and
 * returns what it started for a result. answer() delivers RESULT_OK to that same preview, so each
 * answer must follow its own tap. Permission grants and denials are made on the application shadow
 * and last for the rest of each test.
 */
package com.telrania.bikers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.telrania.bikers.activities.EditActivity;
import com.telrania.bikers.activities.FiltersActivity;
import com.telrania.bikers.activities.PreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewPhotoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each tap() and read by answer(), so the two must be called in that order.
     */
    private PreviewActivity preview;

    /**
     * PreviewActivity as the home screen opens it (with the entry's "pos"), then a tap on camera or gallery.
     */
    private IntentForResult tap(int pos, int button) {
        // Offline, so no ad dialog stands between the tap and the started activity.
        TestHelper.offline();
        preview = Robolectric.buildActivity(PreviewActivity.class,
                new Intent(app, PreviewActivity.class).putExtra("pos", pos)).setup().get();
        preview.findViewById(button).performClick();
        // Takes the tap's own start off the plain queue, so that answer() reads the screen started
        // after the result rather than the camera or picker intent.
        shadowOf(preview).getNextStartedActivity();
        return shadowOf(preview).getNextStartedActivityForResult();
    }

    /**
     * Answers the started activity and returns the screen opened then.
     */
    private Intent answer(IntentForResult started, Intent data) {
        // receiveResult matches the result to a started intent, so this must be the intent that
        // tap() returned.
        shadowOf(preview).receiveResult(started.intent, Activity.RESULT_OK, data);
        return shadowOf(preview).getNextStartedActivity();
    }

    private static void writePng(OutputStream out, int width, int height) throws Exception {
        // A blank bitmap is enough because the tests only read the decoded width back.
        TestHelper.writePhoto(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG, out);
    }

    @Test
    public void cameraCaptureOpensNextScreenWithCapturedPath() throws Exception {
        // Robolectric's package manager knows no camera app until one is added here for
        // ACTION_IMAGE_CAPTURE.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "test.camera";
        camera.activityInfo.name = "test.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        Class<?>[] next = {EditActivity.class, FiltersActivity.class};
        for (int pos = 1; pos <= 2; pos++) {
            IntentForResult capture = tap(pos, R.id.image_camera);
            // Request code 1 is the capture request; the permission request further down uses 2.
            assertEquals(1, capture.requestCode);
            // The camera app writes its photo through the URI it was handed (the app's FileProvider)
            Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The test writes 40 x 30 through the FileProvider URI, as a camera app would, so a
            // width of 40 decoded from the passed path shows that the next screen gets the
            // captured file.
            writePng(app.getContentResolver().openOutputStream(out), 40, 30);
            Intent opened = answer(capture, null);
            assertEquals(next[pos - 1].getName(), opened.getComponent().getClassName());
            assertEquals(40, BitmapFactory.decodeFile(opened.getStringExtra("path")).getWidth());
        }

        // Camera permission denied: asked for, and the denial starts nothing
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // Without the permission, the tap starts the permission request for a result under code 2
        // instead of the camera.
        assertEquals(2, tap(1, R.id.image_camera).requestCode);
        assertEquals(Manifest.permission.CAMERA, shadowOf(preview).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered by calling the activity's callback directly with the same code
        // 2.
        preview.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // After the denial no screen and no camera are started.
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void galleryPickOpensNextScreenAndRefusesNonImage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File photo = new File(app.getFilesDir(), "picked.png");
        // 50 x 20 makes the width 50 a marker for this picked file.
        writePng(new FileOutputStream(photo), 50, 20);

        // pos 1, a file answer: EditActivity gets the file's path
        IntentForResult pick = tap(1, R.id.image_gallery);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Uri.fromFile gives a file: URI, and its path must be passed on unchanged.
        Intent opened = answer(pick, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(EditActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(photo.getPath(), opened.getStringExtra("path"));

        // pos 2, a content answer: FiltersActivity gets the path of a readable copy
        Uri content = FileProvider.getUriForFile(app, "com.telrania.bikers.provider", photo);
        // The path passed on is checked by decoding it, and a width of 50 shows that it holds the
        // picked PNG.
        opened = answer(tap(2, R.id.image_gallery), new Intent().setData(content));
        assertEquals(FiltersActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(50, BitmapFactory.decodeFile(opened.getStringExtra("path")).getWidth());

        // A file that is no image
        File text = new File(app.getFilesDir(), "notes.txt");
        FileOutputStream out = new FileOutputStream(text);
        // try/finally closes the stream even when the write throws.
        try {
            out.write("not an image".getBytes());
        } finally {
            out.close();
        }
        // A file that does not decode as an image starts no screen and shows the Unsupported
        // toast.
        assertNull(answer(tap(1, R.id.image_gallery), new Intent().setData(Uri.fromFile(text))));
        assertEquals("Unsupported image", ShadowToast.getTextOfLatestToast());
    }
}
