/*
 * Runs the home screen. Two animated image buttons lead to PreviewActivity with 1 or 2 as the
 * "pos" extra. A rotating promo icon opens the promo app currently shown, and the back button can
 * show an exit dialog of more apps. onCreate starts the background loads: a Parse query whose
 * result names a JSON file, which Volley fetches into promoAds before the three-second rotation
 * starts; a Facebook native ad; and an AdMob interstitial. Before PreviewActivity opens, the
 * native ad dialog is shown if that ad has loaded and the device is online, otherwise the
 * InterstitialDialog if online; offline, PreviewActivity opens directly.
 */
package com.telrania.bikers.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.bikers.MachoApplication;
import com.telrania.bikers.R;
import com.telrania.bikers.adapter.BannerAdapter;
import com.telrania.bikers.adapter.ItemAdapter;
import com.telrania.bikers.util.InterstitialDialog;
import com.telrania.bikers.util.NativeAdLoader;
import com.telrania.bikers.util.PromoAdLoader;
import com.telrania.bikers.util.PromoPackageLoader;
import com.telrania.bikers.model.AppBanner;
import com.telrania.bikers.model.Item;
import com.telrania.bikers.model.PromoAd;
import com.telrania.bikers.listener.BannerListener;
import com.telrania.bikers.listener.PromoAdListener;
import com.telrania.bikers.listener.BannerClickListener;
import com.telrania.bikers.listener.ItemClickListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements BannerListener, PromoAdListener, BannerClickListener, ItemClickListener {


    /**
     * Created once and reused for every back press; onBackPressed sets its layout again each time
     * it is shown.
     */
    private Dialog exitDialog;
    /**
     * Grid inside exitDialog, reassigned on each back press; onDestroy detaches the adapter of the
     * latest one.
     */
    private RecyclerView exitRecycler;
    private RecyclerView bannerRecycler;

    /**
     * Apps for the exit dialog, replaced by setMoreApps; while it is empty, back leaves the
     * activity at once.
     */
    private ArrayList<Item> moreApps = new ArrayList<>();
    private ImageView promoImage;
    /**
     * Index of the next promo to display; promoRotator wraps it to 0 when it reaches promoCount.
     */
    private int promoIndex = 0;
    /**
     * Index of the icon currently on screen, so a click opens the promo the user sees rather than
     * the next one.
     */
    private int lastPromoIndex = 0;
    /**
     * Created by startPromoRotation, so it stays null until the promo JSON has been parsed, hence
     * the null check in onDestroy.
     */
    private Handler handler;
    private final ArrayList<PromoAd> promoAds = new ArrayList<>();
    /**
     * Size of promoAds once parsing finished; the point where the rotator wraps back to 0.
     */
    private int promoCount;

    private InterstitialAd interstitialAd;
    private Dialog nativeDialog;
    private NativeAd nativeAd;
    /**
     * Set to 1 or 2 by the two image buttons and forwarded as the "pos" extra to PreviewActivity.
     */
    private int selectedPos;
    /**
     * Stays null when onCreate returns early offline, which onDestroy checks for.
     */
    private NativeAdLoader nativeAdLoader;

    /**
     * Returns false at the first permission not granted; an empty array yields true.
     */
    private boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts an asynchronous load whose listener only logs, so readiness is checked later with
     * isAdLoaded() in the click handlers.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(this, getResources().getString(R.string.facebook_native_full));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("fbnativeaddialog main", "error " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("fbnativeaddialog main", "loaded");
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }

    /**
     * Asks for all given permissions in one system request under request code 5.
     */
    private void requestPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, 5);
    }

    // Shows the next promo icon every three seconds.
    private final Runnable promoRotator = new Runnable() {
        @Override
        public void run() {

            // An empty list ends the loop: nothing is shown and no further run is posted.
            if (promoAds.size() > 0) {

                Picasso.with(MainActivity.this)
                        .load(promoAds.get(promoIndex).getIconUrl())
                        .into(promoImage);

                // Worked example with promoCount 3: a run shows index 2, stores 2 in
                // lastPromoIndex, increments to 3, which equals promoCount and wraps to 0, so the
                // run three seconds later shows index 0.
                lastPromoIndex = promoIndex;
                promoIndex++;

                if (promoIndex == promoCount) promoIndex = 0;
                // Reposts itself; onDestroy removes the pending run.
                handler.postDelayed(this, 3000);

            }


        }
    };

    /**
     * Downloads the promo JSON, appends one PromoAd per entry of "promoAds2", then starts the
     * rotation. Each icon URL is the top-level "iconUrl" prefix plus the entry's "icon", and each
     * app URL is "appUrl" plus the entry's "appId"; for example prefix "base/" with icon "a.png"
     * gives "base/a.png".
     */
    private void fetchPromoAds(String url) {
        JsonObjectRequest promoRequest = new JsonObjectRequest(Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Parsing json object response
                            // response will be a json object

                            String iconPath = response.getString("iconUrl");
                            String playPath = response.getString("appUrl");

                            // A missing key anywhere throws JSONException, which skips promoCount
                            // and startPromoRotation; entries added before the failure stay in
                            // promoAds.
                            JSONArray array = response.getJSONArray("promoAds2");

                            for (int i = 0; i < array.length(); i++) {
                                PromoAd ad = new PromoAd();
                                JSONObject adObject = array.getJSONObject(i);
                                String promoName = adObject.getString("name");
                                String promoIconPath = adObject.getString("icon");
                                String promoPackage = adObject.getString("appId");

                                ad.setName(promoName);
                                ad.setIconUrl(iconPath + promoIconPath);
                                ad.setAppUrl(playPath + promoPackage);
                                ad.setAppId(promoPackage);

                                promoAds.add(ad);
                            }

                            promoCount = promoAds.size();
                            startPromoRotation();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // Errors are ignored: nothing is added, and with an empty list the promo click shows
            // the internet toast.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Handed to the request queue held by MachoApplication, which sends it and calls one of
        // the listeners above.
        MachoApplication.getInstance().addToRequestQueue(promoRequest);
    }

    /**
     * True only when an active network exists and reports itself connected; a missing
     * ConnectivityManager counts as offline.
     */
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
     * A delay of 0 shows the first icon right away; each run then schedules the next.
     */
    private void startPromoRotation() {
        handler = new Handler();
        handler.postDelayed(promoRotator, 0);
    }

    /**
     * Looks up the first "AppXML" row whose refCode is 551, fetching only the JSON file and its
     * change tag, and passes the file's URL to fetchPromoAds.
     */
    private void loadAppConfig() {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 551);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    // On a query error, including no matching row, nothing further happens.
                    if (e == null) {
                        try {
                            try {
                                ParseFile jsonFile = (ParseFile) object.get("jsonFile");

                                Log.e("change tag", "" + object.get("jsonChangeTag"));
                                // Checked again because the callback can arrive well after
                                // onCreate; offline, no download is started.
                                if (!isOnline()) {
                                    return;
                                }

                                fetchPromoAds(jsonFile.getUrl());
                                Log.e("url", jsonFile.getUrl());
                            } catch (Exception jsonException) {
                                jsonException.printStackTrace();
                            }
                        } catch (IllegalStateException stateError) {
                            stateError.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception parseException) {
            // Reached only if building or starting the query throws; errors from the background
            // query arrive in done() instead.
            Toast.makeText(MainActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * When the interstitial closes, a new one is requested right away so one can be ready next
     * time, and PreviewActivity opens with the current selectedPos.
     */
    private void setupInterstitialListener() {

        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());

                Intent intent = new Intent(MainActivity.this,
                        PreviewActivity.class)
                        .putExtra("pos", selectedPos);

                startActivity(intent);

            }

            @Override
            public void onAdFailedToLoad(int errorcode) {
                // Code to be executed when an ad request fails.
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }


        });
    }

    InterstitialDialog adDialog;

    /**
     * The dismiss listener is replaced on every call, so the button pressed last decides which
     * "pos" is sent.
     */
    public void showInterstitialOrPreview() {

        adDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Intent intent = new Intent(MainActivity.this,
                        PreviewActivity.class)
                        .putExtra("pos", selectedPos);

                startActivity(intent);
            }
        });


        // Offline, the dialog is skipped and PreviewActivity opens directly.
        if (!isOnline()) {
            Intent intent = new Intent(this, PreviewActivity.class)
                    .putExtra("pos", selectedPos);

            startActivity(intent);
            return;
        }

        adDialog.show();


    }

    /**
     * The dialog is shown only after the offline check; offline, PreviewActivity opens at once.
     * Callers already check isOnline() first.
     */
    public void showNativeAdDialog(NativeAd nativeAd) {

        // A new dialog per call. setCancelable(false) blocks back presses and outside taps, so the
        // dialog's own cancel icon dismisses it and triggers the listener below.
        NativeAdDialog dialog = new NativeAdDialog(this, nativeAd);
        dialog.setCancelable(false);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Intent intent = new Intent(MainActivity.this,
                        PreviewActivity.class)
                        .putExtra("pos", selectedPos);

                startActivity(intent);
            }
        });


        if (!isOnline()) {
            Intent intent = new Intent(this, PreviewActivity.class)
                    .putExtra("pos", selectedPos);

            startActivity(intent);
            return;
        }


        dialog.show();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asks for camera and storage access up front; PreviewActivity checks again before each
        // use.
        if (!hasPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }

        setContentView(R.layout.activity_main_two);
        // Created before any click handler is set, since showInterstitialOrPreview uses it without
        // a null check.
        adDialog = new InterstitialDialog(this);
        Animation scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        ImageView bikerImage = findViewById(R.id.image_biker);

        // One Animation object drives all three icons, so they scale in step.
        bikerImage.startAnimation(scaleAnimation);

        bikerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectedPos = 1;

                // Falls back to the InterstitialDialog path when the native ad is missing, still
                // loading, or the device is offline.
                if (nativeAd != null && nativeAd.isAdLoaded() && isOnline()) {

                    showNativeAdDialog(nativeAd);

                } else {

                    showInterstitialOrPreview();
                }
            }
        });

        ImageView editImage = findViewById(R.id.image_edit);

        editImage.startAnimation(scaleAnimation);
        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPos = 2;
                if (nativeAd != null && nativeAd.isAdLoaded() && isOnline()) {

                    showNativeAdDialog(nativeAd);

                } else {

                    showInterstitialOrPreview();
                }
            }
        });

        promoImage = findViewById(R.id.image_ad_2);

        promoImage.startAnimation(scaleAnimation);
        promoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requires network and at least one parsed promo, which also makes lastPromoIndex
                // a valid index.
                if (!isOnline() || !(promoAds.size() > 0)) {
                    Toast.makeText(MainActivity.this
                            , "please enable Internet"
                            , Toast.LENGTH_SHORT).show();
                    return;
                }

                // Opens the promo's app URL; if no app can handle it, retries with the store web
                // page built from the app id.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(promoAds.get(lastPromoIndex).getAppUrl())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + promoAds.get(lastPromoIndex).getAppId() + "&hl=en")));
                }
            }
        });
        Animation slide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_text_to_left);
        TextView slider = findViewById(R.id.slide_right);
        slider.startAnimation(slide);

        bannerRecycler = findViewById(R.id.rvBanner);
        bannerRecycler.setNestedScrollingEnabled(false);
        exitDialog = new Dialog(this);
        loadAppConfig();
        loadNativeAd();
        // The loaders are given this activity; the instances are not kept in fields.
        new PromoAdLoader(this);
        new PromoPackageLoader(this, 83);
        interstitialAd = new InterstitialAd(this.getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.ad_mob_full));

        // The first interstitial is requested here; onAdClosed requests each later one.
        interstitialAd.loadAd(new AdRequest.Builder().build());
        setupInterstitialListener();


        nativeDialog = new Dialog(MainActivity.this);
        nativeDialog.setContentView(R.layout.dialog_ad);
        nativeDialog.setCancelable(false);

        // Offline, onCreate stops here, so the native ad section is never filled and
        // nativeAdLoader stays null.
        if (!isOnline()) {
            Toast.makeText(MainActivity.this, "please enable internet for more cool apps..!", Toast.LENGTH_SHORT).show();
            return;
        }

        nativeAdLoader = new NativeAdLoader(getLayoutInflater(), this,
                findViewById(R.id.ll_native_ad), getResources().getString(R.string.facebook_first_native),
                getResources().getString(R.string.ad_mob_first_native));


    }


    /**
     * Removing the pending promoRotator run stops the handler from loading icons into promoImage
     * after the activity is gone. The adapters are detached from both lists, and both native ads
     * are destroyed.
     */
    @Override
    protected void onDestroy() {

        if (bannerRecycler != null) {
            bannerRecycler.setAdapter(null);
        }

        if (exitRecycler != null) {
            exitRecycler.setAdapter(null);
        }

        if (handler != null) {
            handler.removeCallbacks(promoRotator);
        }

        if (interstitialAd != null)
            interstitialAd = null;

        if (nativeAdLoader != null)
            nativeAdLoader.destroy();

        if (nativeAd != null)
            nativeAd.destroy();

        Log.e("dest", "main");
        super.onDestroy();
    }


    /**
     * Opens the store web page of packageName with the language parameter set to en.
     */
    @Override
    public void openPlayStore(String packageName) {
        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id="
                        + packageName + "&hl=en"));

        startActivity(playStoreIntent);
    }

    /**
     * Lays the banners out as a vertical list, replacing any earlier adapter on bannerRecycler.
     */
    @Override
    public void showBannerApps(ArrayList<AppBanner> appBanners) {
        BannerAdapter bannerAdapter = new BannerAdapter(getLayoutInflater(),
                appBanners, this, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);

        bannerRecycler.setLayoutManager(layoutManager);
        bannerRecycler.setAdapter(bannerAdapter);

        bannerAdapter.notifyDataSetChanged();
    }

    @Override
    public void openUrl(String url) {

        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));

        startActivity(playStoreIntent);
    }


    /**
     * Only stores the list; it is shown when the back button opens the exit dialog.
     */
    @Override
    public void setMoreApps(ArrayList<Item> items) {

        moreApps = items;

    }

    /**
     * With network and at least one app, back opens a non-cancelable exit dialog instead of
     * leaving. OK there finishes the activity, and Cancel only closes the dialog.
     */
    @Override
    public void onBackPressed() {

        if (!isOnline() || !(moreApps.size() > 0)) {
            super.onBackPressed();
            return;
        }

        // The content view is set again on every press, so the buttons and grid are new views with
        // new listeners each time.
        exitDialog.setContentView(R.layout.dialog_exit);
        exitDialog.setCancelable(false);

        exitRecycler = exitDialog.findViewById(R.id.rvExit);
        Button negative = exitDialog.findViewById(R.id.bt_cancel);
        Button positive = exitDialog.findViewById(R.id.bt_ok);

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                finish();
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                exitDialog.dismiss();
            }
        });

        ItemAdapter exitAdapter = new ItemAdapter(getLayoutInflater(),
                R.layout.item_more_apps_exit, moreApps, this, this);

        // Three columns of more-apps items.
        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 3);
        exitRecycler.setAdapter(exitAdapter);
        exitRecycler.setLayoutManager(manager);
        exitAdapter.notifyDataSetChanged();

        exitDialog.show();
    }

}
