/*
 * Final screen that shows a finished image held in a static bitmap and lets the user share it,
 * rate the app or browse promoted apps. onCreate hands the bitmap to SaveBitmapService and starts
 * the service once write-storage permission is held, either right away or from
 * onRequestPermissionsResult after the user grants it. Each share button writes the bitmap to a
 * JPEG through saveBitmap, which sets savedFile, then builds a content or file URI from that field
 * and sends it in an ACTION_SEND intent. A one-time rating dialog is gated by a "count"
 * preference, and PromoPackageLoader reports back through showBannerApps, which fills the
 * RecyclerView; onDestroy releases the adapter, ad loader and dialog.
 */
package com.telrania.bikers.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.telrania.bikers.R;
import com.telrania.bikers.adapter.BannerAdapter;
import com.telrania.bikers.util.NativeAdLoader;
import com.telrania.bikers.util.PromoPackageLoader;
import com.telrania.bikers.model.AppBanner;
import com.telrania.bikers.listener.BannerClickListener;
import com.telrania.bikers.listener.BannerListener;
import com.telrania.bikers.services.SaveBitmapService;
import com.facebook.share.ShareApi;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Both listener interfaces are served by showBannerApps and openPlayStore, which are overridden
 * below.
 */
public class FinalActivity extends Activity implements BannerListener, BannerClickListener {
    /**
     * Activity-scoped preferences from getPreferences; the "count" key reads 0 until either
     * rating-dialog button stores 1.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private Dialog ratingDialog;
    /**
     * Created in onCreate only when the network is up, so it stays null when the screen opens
     * offline, which is why onDestroy checks it.
     */
    private NativeAdLoader nativeAdHelper;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the storage request made in
     * onCreate.
     */
    private final int permissionRequestCode = 1;
    private RecyclerView bannerList;
    /**
     * Sent as the subject extra by every share path, and also as the sms_body extra by the generic
     * share.
     */
    private String shareSubject = "/NamePics";
    /**
     * No code in this class assigns it, so it must already hold the image when this activity
     * starts, because onCreate and every share handler read it.
     */
    public static Bitmap sharedBitmap;
    /**
     * Path of the last JPEG written by saveBitmap, null until the first save; each share handler
     * saves first and then builds its URI from this field.
     */
    private File savedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);
        boolean permissionsGranted = true;
        // The static hand-off is set before either place that starts the service, so the current
        // image is in place whether the service starts now or after the permission prompt.
        SaveBitmapService.bitmap = sharedBitmap;
        // When permission is missing the service is not started here; onRequestPermissionsResult
        // starts it if the user grants, and nothing starts it if the user denies.
        if (!hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            permissionsGranted = false;
            requestPermissionsCompat(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    permissionRequestCode);
        }
        if (permissionsGranted) {
            startSaveService();
        }
        bannerList = findViewById(R.id.rv_banner);
        bannerList.setNestedScrollingEnabled(false);
        // Inflate Animation
        Animation inflateAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        // Start Animation
        findViewById(R.id.image_more).startAnimation(inflateAnimation);
        ratingDialog = new Dialog(this);
        ratingDialog.setContentView(R.layout.dialog_rating);
        // Back presses and outside touches can't close it, so one of the two buttons, which both
        // store the answered flag, has to be tapped.
        ratingDialog.setCancelable(false);
        preferences = getPreferences(Context.MODE_PRIVATE);
        // Read the stored count : Default Count will be 0;
        int rateCount = preferences.getInt("count", 0);
        // A missing key reads as 0, so the dialog appears on every visit to this screen until a
        // button stores 1.
        if (rateCount == 0) {
            ratingDialog.show();
        }
        // Load ads if internet connection exists
        if (isNetworkAvailable()) {
            // The loader gets the ad container and both ad unit strings; when offline the
            // container is hidden instead, so no empty slot shows.
            nativeAdHelper = new NativeAdLoader(getLayoutInflater(), this,
                    findViewById(R.id.ll_native_ad),
                    getResources().getString(R.string.facebook_share_native),
                    getResources().getString(R.string.ad_mob_share_native));
        } else {
            findViewById(R.id.ll_native_ad).setVisibility(View.GONE);
        }


        // The loader is kept by no field; its results come back through showBannerApps on this
        // listener.
        new PromoPackageLoader(this, 84);
        ratingDialog.findViewById(R.id.btSuggestions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking the prompt as answered before leaving means it stays hidden even if no
                // mail app is installed.
                preferencesEditor = preferences.edit();
                preferencesEditor.putInt("count", 1); // Storing integer in shared prefs
                preferencesEditor.apply();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Bikers Suggestions");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    Toast.makeText(FinalActivity.this, "No mail app is installed", Toast.LENGTH_LONG).show();
                }
                ratingDialog.dismiss();
            }
        });

        ratingDialog.findViewById(R.id.btRating).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferencesEditor = preferences.edit();
                preferencesEditor.putInt("count", 1); // Storing integer in shared prefs
                preferencesEditor.apply();
                String packageName = getPackageName();
                // The market scheme opens the store app; if no activity handles it, the same
                // package page is opened over https instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException exception) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
                ratingDialog.dismiss();
            }
        });

        // FB Share Code
        findViewById(R.id.ll_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    if (isPackageInstalled("com.facebook.katana")) {
                        // Writes image.jpg, replacing any earlier one, and sets the savedFile that
                        // the URI below is built from.
                        saveBitmap("image", sharedBitmap);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setPackage("com.facebook.katana");
                        intent.setType("image/jpeg");
                        intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                        Uri uri;
                        // From Android N on, handing a file scheme URI to another app throws
                        // FileUriExposedException, so a FileProvider content URI is used; its
                        // authority is the package name plus ".provider" and has to match a
                        // provider declared with that authority.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(FinalActivity.this, getApplicationContext()
                                    .getPackageName() + ".provider", savedFile);
                        } else {
                            uri = Uri.parse("file:" + savedFile);
                        }
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        PackageManager pm = getPackageManager();
                        // resolveActivity returns null when the target package has no activity for
                        // this send, as when the app is disabled, so a toast is shown instead of
                        // calling startActivity.
                        if (intent.resolveActivity(pm) != null) {
                            // Posts the bitmap through the SDK's ShareApi as well as handing the
                            // saved file to the app through the intent below.
                            sharePhotoToFacebook();
                            startActivity(intent);
                        } else {
                            Toast.makeText(FinalActivity.this, "Facebook App is Disabled", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(FinalActivity.this, "Facebook is not installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(FinalActivity.this, " Plz Check Your Network Connection", Toast.LENGTH_LONG).show();
                }
            }

        });

        findViewById(R.id.ll_instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    // Same save-and-send steps as the Facebook branch, aimed directly at the
                    // package checked here.
                    if (isPackageInstalled("com.instagram.android")) {
                        saveBitmap("image", sharedBitmap);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setPackage("com.instagram.android");
                        intent.setType("image/jpeg");
                        intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(FinalActivity.this, getApplicationContext()
                                    .getPackageName() + ".provider", savedFile);
                        } else {
                            uri = Uri.parse("file:" + savedFile);
                        }
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(intent);
                    } else {
                        Toast.makeText(FinalActivity.this, "Instagram is not installed", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(FinalActivity.this, " Plz Check Your Network Connection", Toast.LENGTH_LONG).show();
                }
            }

        });

        findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs no network check or particular app; the chooser lets the user pick any
                // handler for an image/jpeg send.
                saveBitmap("image", sharedBitmap);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra("sms_body", shareSubject);
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Made with Android App - Bikers... ");
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(FinalActivity.this, getApplicationContext()
                            .getPackageName() + ".provider", savedFile);
                } else {
                    uri = Uri.parse("file:" + savedFile);
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(shareIntent, "Share image by..."));
            }

        });

        findViewById(R.id.ll_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store developer page only when online; otherwise only a toast is
                // shown.
                if (isNetworkAvailable()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
                    startActivity(intent);
                } else {
                    Toast.makeText(FinalActivity.this, "Check your Internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Builds single-photo content from sharedBitmap and shares it with a null callback, so neither
     * success nor failure is reported back to this activity.
     */
    private void sharePhotoToFacebook() {
        SharePhoto sharePhoto = new SharePhoto.Builder()
                .setBitmap(sharedBitmap)
                .setCaption("Give me my code or I will ... you know, do that thing you don't like!")
                .build();
        SharePhotoContent sharePhotoContent = new SharePhotoContent.Builder()
                .addPhoto(sharePhoto)
                .build();
        ShareApi.share(sharePhotoContent, null);
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named fileName plus ".jpg" in an Overlays folder on
     * external storage, overwriting any file of that name. A false result from mkdirs, as when the
     * folder already exists, is ignored. savedFile is set before the stream opens, so it holds the
     * path even if opening throws. A null bitmap makes compress throw, which is caught and leaves
     * an empty file, and the finally block closes the stream in either case.
     */
    private void saveBitmap(String fileName, Bitmap bitmap) {
        String dir = Environment.getExternalStorageDirectory().toString() + "/Overlays/";
        File filepath = new File(dir);
        filepath.mkdirs();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;
            savedFile = new File(dir, fileName + ".jpg");
            FileOutputStream out = new FileOutputStream(savedFile);
            BufferedOutputStream bos = new BufferedOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                bos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException io) {
            io.printStackTrace();
        }
    }

    private void requestPermissionsCompat(String[] permissions, int permissionRequestCode) {
        ActivityCompat.requestPermissions(FinalActivity.this, permissions, permissionRequestCode);
    }

    /**
     * Returns false at the first permission not granted; an empty array returns true.
     */
    private boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(FinalActivity.this,
                    permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because onCreate asks for a single permission; an empty
        // result array, as when the request is interrupted, starts nothing.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startSaveService();
            }
        }
    }

    /**
     * True only when the connectivity service exists and reports an active network that is
     * connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } else {
            return false;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that isn't installed, which maps
     * to false.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The intent carries no extras; the image is handed over through the static field set in
     * onCreate.
     */
    private void startSaveService() {
        Intent saveIntent = new Intent(this, SaveBitmapService.class);
        startService(saveIntent);
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted with a non-cancelable confirmation; only Exit finishes the activity,
        // while Cancel closes the dialog and leaves the screen open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit!");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setMessage("Do you really want to exit?")
                .setCancelable(false)
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                             public void onClick(DialogInterface dialog, int id) {
                                 FinalActivity.this.finish();
                             }
                         }
                )
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    @Override
    public void openPlayStore(String packageName) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&hl=en")));
    }

    @Override
    public void showBannerApps(ArrayList<AppBanner> appBanners) {
        // A fresh adapter is built on each call with this activity passed for both listener
        // arguments, and the list gets a vertical layout manager before the adapter is attached.
        BannerAdapter bannerAdapter = new BannerAdapter(getLayoutInflater(), appBanners, this,
                this);
        bannerList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        bannerList.setAdapter(bannerAdapter);
        bannerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Detaching the adapter drops the list's hold on the adapter, and through it on this
        // activity.
        if (bannerList != null) {
            bannerList.setAdapter(null);
        }
        if (nativeAdHelper != null) {
            nativeAdHelper.destroy();
        }
        // ratingDialog is always set by onCreate; dismissing it before teardown keeps a
        // still-showing dialog from leaking its window.
        ratingDialog.dismiss();
        Log.e("dest", "final");
        super.onDestroy();
    }

}
