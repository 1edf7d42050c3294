/*
 * Lets the user take a photo with the camera or pick one from the gallery, then hands its file
 * path to the next screen and finishes. The next screen is EditActivity when the launching "pos"
 * extra is 1, FiltersActivity otherwise. The camera writes into a temp file in the app's external
 * pictures folder, whose path waits in capturedImagePath until the result arrives under request
 * code 1; gallery results are recognised by ImagePicker. Missing permissions are requested under
 * codes 2 and 3, and a grant resumes the tapped action.
 */
package com.telrania.bikers.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrania.bikers.R;
import com.telrania.bikers.adapter.ItemAdapter;
import com.telrania.bikers.util.PromoAdLoader;
import com.telrania.bikers.model.Item;
import com.telrania.bikers.listener.PromoAdListener;
import com.telrania.bikers.listener.ItemClickListener;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PreviewActivity extends Activity implements PromoAdListener, ItemClickListener {

    /**
     * Path of the file the camera was told to write; read back in onActivityResult.
     */
    private String capturedImagePath;

    private RecyclerView moreAppsRecycler;

    /**
     * The result comes back through onActivityResult, where ImagePicker.shouldHandle recognises
     * it.
     */
    private void openGalleryPicker() {
        ImagePicker imagePicker = ImagePicker.create(this);

        imagePicker
                .b(true)
                .a(false).c()
                .start();
    }


    private void openNextScreen(String path) {

        Intent nextIntent;
        // -1 when the extra is absent, which leads to FiltersActivity just as 2 does.
        int pos = getIntent().getIntExtra("pos", -1);
        if (pos == 1) {
            nextIntent = new Intent(this,
                    EditActivity.class)
                    .putExtra("path", path);
        } else
            nextIntent = new Intent(this,
                    FiltersActivity.class)
                    .putExtra("path", path);

        startActivity(nextIntent);
        // Finishing means back from the next screen does not return here.
        finish();
    }

    private void askPermissions(String[] permissions, int id) {
        ActivityCompat.requestPermissions(this, permissions, id);
    }

    private boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * createTempFile inserts a unique number between the prefix and ".jpg", so two shots in the
     * same second still get separate files in the app-specific pictures folder.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path for the camera result
        capturedImagePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Does nothing when no camera app can take the intent or the file cannot be created.
     */
    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {

                // The authority, package name plus ".provider", must match a FileProvider declared
                // in the manifest, or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this,
                        getPackageName() + ".provider",
                        photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 1 is the one onActivityResult checks for the camera.
                startActivityForResult(takePictureIntent, 1);
            }

        }
    }

    private boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);

        boolean onLine = false;
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            onLine = networkInfo != null && networkInfo.isConnected();
        }
        return onLine;
    }


    /**
     * Each grid child rotates from -180 to 0 degrees about its top-left corner over 500 ms. A
     * delay of 0.1 staggers the starts by 0.1 × 500 = 50 ms per child, in normal order.
     */
    private LayoutAnimationController createLayoutAnimation() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new RotateAnimation(-180, 0);
        animation.setDuration(500);
        set.addAnimation(animation);

        LayoutAnimationController controller =
                new LayoutAnimationController(set, 0);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        controller.setDelay(0.1f);
        controller.willOverlap();

        return controller;
    }

    private void releaseAdapter() {

        if (moreAppsRecycler != null) {
            moreAppsRecycler.setAdapter(null);
        }
    }

    @Override
    public void openUrl(String url) {

        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));

        startActivity(playStoreIntent);
    }


    /**
     * Builds a new adapter for the 4-column grid and attaches the rotation layout animation each
     * time items arrive.
     */
    @Override
    public void setMoreApps(ArrayList<Item> items) {
        ItemAdapter moreAppsAdapter = new ItemAdapter(getLayoutInflater(),
                R.layout.item_more_apps_preview, items, this, this);

        moreAppsRecycler.setAdapter(moreAppsAdapter);
        moreAppsRecycler.setLayoutAnimation(createLayoutAnimation());

        moreAppsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String imagePath;

        // Gallery result: a null image makes getPath throw, which the catch reports as
        // unsupported, just like an undecodable file.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {

            try {
                Image image = ImagePicker.getFirstImageOrNull(data);

                imagePath = image.getPath();
                // Decoding the bitmap checks that the file is a readable image before moving on.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);

                if (bitmap == null) {
                    Toast.makeText(this, "Unsupported image", Toast.LENGTH_SHORT).show();
                } else {
                    openNextScreen(imagePath);
                }

            } catch (Exception e) {
                Toast.makeText(this, "Unsupported image", Toast.LENGTH_SHORT).show();
            }

        }

        // Camera result: the photo is already at capturedImagePath, since the intent wrote to that
        // file.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            openNextScreen(capturedImagePath);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_two);

        Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_text_to_left);
        TextView slider = findViewById(R.id.slide_left);
        slider.startAnimation(slide);

        ImageView cameraImage = findViewById(R.id.image_camera);
        cameraImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without camera permission the tap only asks for it; onRequestPermissionsResult
                // opens the camera once it is granted.
                if (!hasPermissions(new String[]{Manifest.permission.CAMERA})) {
                    askPermissions(new String[]{Manifest.permission.CAMERA}, 2);
                    return;
                }
                openCamera();
            }
        });

        ImageView galleryImage = findViewById(R.id.image_gallery);
        galleryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same pattern for the gallery, under request code 3.
                if (!hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
                    askPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                    return;
                }

                openGalleryPicker();
            }
        });

        Animation scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.scale);

        cameraImage.startAnimation(scaleAnimation);
        galleryImage.startAnimation(scaleAnimation);
        // The loader is given this activity and is not kept in a field.
        new PromoAdLoader(this);
        moreAppsRecycler = findViewById(R.id.rvMoreApps);
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        moreAppsRecycler.setLayoutManager(manager);

        // Being offline is only reported; the camera and gallery buttons still work.
        if (!isOnline()) {
            Toast.makeText(PreviewActivity.this, getResources().getString(R.string.enable_internet),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Detaches the more-apps adapter from the grid before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        releaseAdapter();
        Log.e("dest", "preview");
        super.onDestroy();
    }

    /**
     * Codes 2 and 3 match the camera and gallery requests made by the click handlers; a denial
     * leaves the screen unchanged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                    return;
                }

            }

            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGalleryPicker();

                    return;
                }
            }


        }
    }

}
