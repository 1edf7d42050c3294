package com.telrania.bikers.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.TextSticker.BitmapStickerIcon;
import com.TextSticker.DeleteIconEvent;
import com.TextSticker.FlipHorizontallyEvent;
import com.TextSticker.FlipVerticallyEvent;
import com.TextSticker.FontProvider;
import com.TextSticker.FontsAdapter;
import com.TextSticker.Sticker;
import com.TextSticker.StickerView;
import com.TextSticker.TextSticker;
import com.TextSticker.ZoomIconEvent;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.bikers.DownloadProgressDialog;
import com.telrania.bikers.MachoApplication;
import com.telrania.bikers.MultiTouchListener;
import com.telrania.bikers.R;
import com.telrania.bikers.model.Background;
import com.telrania.bikers.model.BackgroundCategory;
import com.telrania.bikers.model.OverlayCategory;
import com.telrania.bikers.model.StickerCategory;
import com.telrania.bikers.model.StickerItem;
import com.telrania.bikers.listener.StickerRemovedListener;
import com.telrania.bikers.listener.StickerSelectionListener;
import com.telrania.bikers.data.network.ConfigLoader;
import com.telrania.bikers.data.parser.BackgroundParser;
import com.telrania.bikers.data.parser.CategoryParser;
import com.telrania.bikers.view.StickerImageViewOne;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the listener to every StickerImageViewOne it creates, so selection changes on
 * those views reach onStickerSelectionChanged, which reconciles the highlight with the static
 * selectedIndex.
 */
public class BackgroundsActivity extends AppCompatActivity implements StickerSelectionListener {

    /**
     * Index into stickerViews of the image sticker treated as selected. It is static, so it
     * outlives this instance; onDestroy resets it to 0, and addStickerFromBitmap and the removal
     * listener move it to the newest sticker. It defaults to 0, so the first added sticker goes
     * through the deselect-and-select branch in addStickerFromBitmap.
     */
    public static int selectedIndex;
    /**
     * Static hand-off bitmap: onCreate reads it as the photo to edit and shows a toast when it is
     * null, and the Save tab overwrites it with the snapshot of saveFrame before opening
     * FiltersActivity.
     */
    public static Bitmap savedImage;

    /**
     * Both fields are final with constant initialisers, so Java treats them as compile-time
     * constants, which is what lets them appear as case labels in the switches below. constantTwo
     * is the sub-category grid span, the divisor for thumbnail widths, the write-permission
     * request code, the portrait type and the italic tool position; constantOne evaluates to 2 / 2
     * = 1 and is the read-permission request code.
     */
    private final int constantTwo = 2;
    private final int constantOne = constantTwo / 2;
    /**
     * Parallel to bottomLabels: index i gives the icon and label of tab i, and
     * MainCategoryAdapter's click switch gives each index its action (0 background bar, 1
     * overlays, 2 stickers, 3 text tools, 4 save). The item count comes from this array, so both
     * arrays must keep the same length and order.
     */
    private final int[] bottomIconRes = {R.drawable.icon_bg, R.drawable.icon_overlays, R.drawable.icon_stickers, R.drawable.icon_text, R.drawable.icon_save};
    private final String[] bottomLabels = {"BG", "Overlays", "Stickers", "Text", "Save"};
    /**
     * Order is significant: TextToolAdapter binds icon i and dispatches a tap on position i to
     * case i of its switch (0 add, 1 bold, 2 italic, 3 underline, 4 font, 5 colour, 6 size, 7
     * shadow, 8 opacity).
     */
    private final int[] textToolRes = {R.drawable.icon_text_add, R.drawable.icon_text_bold, R.drawable.icon_text_italic, R.drawable.icon_text_underline, R.drawable.icon_text_font, R.drawable.icon_text_color, R.drawable.icon_text_size, R.drawable.icon_text_shadow, R.drawable.icon_text_opacity};
    /* STICKERS
    *
    * */
    private final int[] stickerRes = {R.drawable.icon_more_bg, R.drawable.image_bike_stickers_01, R.drawable.image_bike_stickers_02, R.drawable.image_bike_stickers_03, R.drawable.image_bike_stickers_04, R.drawable.image_bike_stickers_05, R.drawable.image_bike_stickers_06, R.drawable.image_bike_stickers_07, R.drawable.image_bike_stickers_08, R.drawable.image_bike_stickers_09, R.drawable.image_bike_stickers_010, R.drawable.image_bike_stickers_011, R.drawable.image_bike_stickers_012, R.drawable.image_bike_stickers_013, R.drawable.image_bike_stickers_014, R.drawable.image_bike_stickers_015, R.drawable.image_bike_stickers_016, R.drawable.image_bike_stickers_017, R.drawable.image_bike_stickers_018, R.drawable.image_bike_stickers_019, R.drawable.image_bike_stickers_020, R.drawable.image_bike_stickers_021, R.drawable.image_bike_stickers_022, R.drawable.image_bike_stickers_023, R.drawable.image_bike_stickers_024, R.drawable.image_bike_stickers_025, R.drawable.image_bike_stickers_026,};
    /**
     * Entry 0 is the "more" icon, not a background: BottomAdapter treats position 0 of this array,
     * like position 0 of stickerRes, as the button that opens remote content, and only positions 1
     * onward are applied to backgroundImage.
     */
    private final int[] offlineBackgroundRes = {R.drawable.icon_more_bg, R.drawable.image_bike_offline_01, R.drawable.image_bike_offline_02, R.drawable.image_bike_offline_03, R.drawable.image_bike_offline_04, R.drawable.image_bike_offline_05, R.drawable.image_bike_offline_06, R.drawable.image_bike_offline_07, R.drawable.image_bike_offline_08, R.drawable.image_bike_offline_09, R.drawable.image_bike_offline_010, R.drawable.image_bike_offline_011, R.drawable.image_bike_offline_012, R.drawable.image_bike_offline_013, R.drawable.image_bike_offline_014, R.drawable.image_bike_offline_015};
    /**
     * Overlay categories parsed from the ref code 270 JSON; backs OverlayAdapter mode 0 and is
     * appended to by each response.
     */
    private final List<OverlayCategory> overlayCategories = new ArrayList<>();
    /**
     * Items of one remote pack, shown in mode 1. A category tap clears it before the pack JSON is
     * fetched and loadStickerList refills it; a mode-1 tap copies it into downloadUrls and
     * downloadFileNames.
     */
    private final List<StickerItem> stickerItems = new ArrayList<>();
    /**
     * Sticker categories parsed from the ref code 201 JSON; backs OverlayAdapter mode 3, and
     * selectedItemPosition indexes it when stickerMode is true.
     */
    private final List<StickerCategory> stickerCategories = new ArrayList<>();

    /**
     * Bitmaps decoded from the current pack folder by loadSavedBitmaps on a worker thread; backs
     * OverlayAdapter mode 2, whose adapter is created only after that load finishes in
     * LoadSavedBackgroundsTask.onPostExecute.
     */
    private final List<Bitmap> savedBitmaps = new ArrayList<>();
    /**
     * Parallel with downloadFileNames: entry i is the URL whose bitmap SaveImagesTask saves as
     * downloadFileNames entry i plus ".png".
     */
    private final List<String> downloadUrls = new ArrayList<>();
    private final List<String> downloadFileNames = new ArrayList<>();
    /**
     * Image stickers in stacking order. addStickerFromBitmap re-adds them to stickerContainer in
     * this order, so index i here is also the child order and the last element is drawn on top;
     * selectedIndex and lastSelectedIndex index this list.
     */
    private final List<StickerImageViewOne> stickerViews = new ArrayList<>();
    /**
     * Colours are resolved once in onCreate: primary and black mark the selected and unselected
     * main tab, green and white the selected and unselected background category.
     */
    private int primaryColor;
    private int blackColor;
    private int whiteColor;
    private int greenColor;
    private ImageView backgroundImage;
    /**
     * Screen width in pixels, captured in onCreate before any adapter creates view holders. It
     * sizes each main tab (screenWidth / 5) and the bottom bar, its thumbnails and the drop-down
     * offset ((screenWidth - screenWidth / 4) / 2, e.g. 1080 gives (1080 - 270) / 2 = 405).
     */
    private int screenWidth;
    private RecyclerView mainCategoryList;
    /**
     * Latest background list from BackgroundParser; replaced on every non-category load even when
     * empty, though the grid adapter is rebuilt only for a non-empty list.
     */
    private List<Background> subCategories;
    private RecyclerView overlayList;
    /**
     * One full-screen dialog reused by every OverlayAdapter mode; callers swap overlayList's
     * adapter and then show it, so the mode set last is what the dialog displays.
     */
    private Dialog selectionDialog;
    private OverlayAdapter overlayAdapter;
    private RecyclerView textToolsList;
    private FrameLayout stickerContainer;
    private TextView textLine;
    private StickerView stickerView;
    /**
     * Template text sticker. The font tool applies a typeface only while this field is non-null,
     * so onCreate sets it and each text update replaces it; the sticker actually changed by every
     * text tool is stickerView.getCurrentSticker().
     */
    private TextSticker textSticker;
    /**
     * Text entered in the double-tap dialog; an empty value leaves the sticker unchanged.
     */
    private String editedText;
    private String currentText;
    private FontProvider fontHelper;
    private LinearLayout shadowPanel;
    private LinearLayout opacityPanel;
    private LinearLayout sizePanel;
    private FrameLayout saveFrame;
    private InterstitialAd stickerAd;
    private InterstitialAd overlayAd;
    private InterstitialAd exitAd;
    /**
     * Index the highlight was last applied to; onStickerSelectionChanged only changes the
     * highlight when selectedIndex has moved away from it.
     */
    private int lastSelectedIndex;
    /**
     * Set by the Save tab; the exit ad's onAdClosed starts it, so it must be assigned before that
     * ad can close.
     */
    private Intent nextIntent;
    private RelativeLayout bannerContainer;
    private AdView bannerAd;
    private LinearLayout backgroundPanel;
    private RecyclerView categoryList;
    private RecyclerView subCategoryList;
    private CategoryAdapter categoryAdapter;
    private SubCategoryAdapter subCategoryAdapter;
    private ProgressDialog loadingDialog;
    /**
     * Measured width of the sub-category grid, read once in the pre-draw listener; stays 0 until
     * the first layout pass.
     */
    private int listWidth;
    private CardView bottomCard;
    private RecyclerView bottomList;
    private BottomAdapter bottomAdapter;
    private ImageView dropDownButton;
    /**
     * Thumbnail sizes for the three background types, derived from listWidth in the pre-draw
     * listener and read by SubCategoryAdapter; all are 0 before that listener runs.
     */
    private int landscapeWidth;
    private int landscapeHeight;
    private int portraitWidth;
    private int portraitHeight;
    private int squareSize;
    /**
     * Category position saved just before an interstitial is shown, so the overlay ad's onAdClosed
     * can find the tapped category after the ad closes.
     */
    private int selectedItemPosition;
    /**
     * Path pieces of a pack folder under external storage: rootFolder is "/.PixelOverlays/" or
     * "/.PixelStickers/", packFolder is the tapped category's packageId. Both are set on a
     * category tap and read later by ad, permission and AsyncTask callbacks, so they must be set
     * before any of those steps starts.
     */
    private String rootFolder;
    private String packFolder;
    /**
     * True after a sticker category tap, false after an overlay one; decides which list
     * selectedItemPosition indexes, which JSON key is fetched and which download prompt text is
     * used.
     */
    private boolean stickerMode;
    /**
     * Background categories from the ref code 1142 load; null until CategoryParser reports
     * success, so showBackgroundPanel checks it before building CategoryAdapter.
     */
    private List<BackgroundCategory> categories;

    /**
     * Converts density-independent pixels to pixels with the display density; at density 2.0, 45
     * dp becomes 90 px. Callers truncate the float to int.
     */
    private float dpToPx(int dp) {

        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Fetches one pack's item list in two hops: a Parse query finds the AppXML row whose refCode
     * matches, and its jsonFile URL goes to loadStickerList together with key ("stickers" or
     * "overlays"), the name of the JSON array to read. Only jsonFile and jsonChangeTag are
     * selected. A query error (e != null), a missing file or no network at callback time ends the
     * flow without any message.
     */
    private void loadJsonFromParse(int refCode, final String key) {

        try {

            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", refCode);
            // The query runs asynchronously; the outer catch below only sees exceptions thrown
            // while building or starting the query, not failures reported to done().
            query.getFirstInBackground(new GetCallback<ParseObject>() {

                @Override
                public void done(ParseObject object, ParseException e) {

                    if (e == null) {

                        try {

                            // If the row has no jsonFile this is null, and the
                            // NullPointerException from getUrl is absorbed by the generic catch
                            // below.
                            ParseFile parseFile = (ParseFile) object.get("jsonFile");
                            // Connectivity is checked again here because the callback can arrive
                            // some time after the query was started.
                            if (isNetworkAvailable()) {

                                String jsonFileUrl = parseFile.getUrl();
                                loadStickerList(jsonFileUrl, key);
                            }

                        } catch (IllegalStateException e1) {

                            e1.printStackTrace();

                        } catch (Exception e2) {

                            e2.printStackTrace();
                        }
                    }
                }
            });

        } catch (Exception e) {

            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds a bitmap as a new image sticker and makes it the selected one. The new view gets a
     * removal listener that drops it from stickerViews by position and reselects the last
     * remaining sticker. Every sticker is first removed from stickerContainer and then added back
     * in list order, so the container's child order matches stickerViews and the new sticker lands
     * on top. Finally the selection dialog closes and both selectedIndex and lastSelectedIndex
     * point at the new last index, e.g. 2 after a third sticker.
     */
    private void addStickerFromBitmap(Bitmap bitmap) {

        /* add a new sticker view to the canvas
        * */
        stickerViews.add(new StickerImageViewOne(this, new StickerRemovedListener() {

            @Override
            public void onStickerRemoved(int position) {
                // position is the index the view reports for itself; after removal the newest
                // remaining sticker is selected and both indexes are synced to it. When the list
                // becomes empty both indexes keep their old values.
                stickerViews.remove(position);
                if (stickerViews.size() > 0) {

                    stickerViews.get(stickerViews.size() - 1).select();
                    selectedIndex = stickerViews.size() - 1;
                    lastSelectedIndex = selectedIndex;
                }
            }
        },this));

        stickerViews.get(stickerViews.size() - 1).setImageBitmap(bitmap);

        // Removing and re-adding all views rebuilds the z-order from the list; removeView ignores
        // the new view, which is not a child yet, and the second loop appends it last, on top.
        for (StickerImageViewOne stickerImageView : stickerViews) {
            stickerContainer.removeView(stickerImageView);
        }

        for (StickerImageViewOne stickerImageView : stickerViews) {
            stickerContainer.addView(stickerImageView);
        }

        // Clears the highlight on every sticker and highlights only the new one, provided
        // selectedIndex is not negative.
        if (selectedIndex >= 0) {
            for (StickerImageViewOne view : stickerViews) {
                view.deselect();
            }
            stickerViews.get(stickerViews.size() - 1).select();
        }

        // Dismissing here lets this method serve both the bottom sticker bar and the saved-pack
        // grid, which may be open when a sticker is picked.
        selectionDialog.dismiss();
        selectedIndex = stickerViews.size() - 1;
        lastSelectedIndex = selectedIndex;
    }

    /**
     * Writes bitmap as imageName.png into the current pack folder, e.g. external storage root +
     * "/.PixelStickers/" + packFolder + "/name.png", creating the folder first. The PNG is written
     * at quality 100, the stream is closed in finally even if compress throws, and the file is
     * then passed to the media scanner. Failures to open or write the file are logged and not
     * reported to the caller.
     */
    private void saveBitmapToStorage(String imageName, Bitmap bitmap) {

        String path = Environment.getExternalStorageDirectory().toString() + rootFolder + packFolder;
        File file;
        FileOutputStream fileOut;
        BufferedOutputStream bufferedOut;

        // The result of mkdirs is not checked; if the folder still does not exist, the
        // FileOutputStream below throws FileNotFoundException, which is caught and logged.
        new File(path).mkdirs();
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 5;
            file = new File(path, imageName + ".png");
            fileOut = new FileOutputStream(file);
            bufferedOut = new BufferedOutputStream(fileOut);

            try {
                // A null bitmap throws NullPointerException here; it is logged and the finally
                // block still closes the stream, leaving a zero-byte file behind.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bufferedOut);
                bufferedOut.flush();

            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                bufferedOut.close();
            }

            // Registers the new file with the media store; the completion callback is empty, so
            // the caller does not wait for the scan.
            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {

                }
            });

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads one pack's JSON with Volley and turns each element of the array named key into a
     * StickerItem, then shows the selection dialog in mode 1 so the user sees the pack before
     * downloading. Each image URL is the response's imageUrl base, after one host substring is
     * replaced, followed by the element's relative image name, so base "B/" and image "x.png" give
     * "B/x.png". Fields absent from an element stay unset on the item. Network errors reach an
     * empty error listener, so nothing is shown.
     */
    private void loadStickerList(String url, final String key) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    /* RESPONSE FROM SERVER
                    *
                    * */
                    String imageUrl = response.getString("imageUrl").replace("old-images.example", "images.example");

                    // A missing key makes getJSONArray throw JSONException; it is caught below, so
                    // no items are added and the dialog is not shown.
                    JSONArray root = response.getJSONArray(key);
                    for (int i = 0; i < root.length(); i++) {

                        StickerItem stickerItem = new StickerItem();
                        JSONObject currentObject = root.getJSONObject(i);
                        if (currentObject.has("name")) {

                            stickerItem.setName(currentObject.getString("name"));
                        }
                        if (currentObject.has("changeTag")) {

                            stickerItem.setChangeTag(currentObject.getString("changeTag"));
                        }
                        if (currentObject.has("image")) {

                            stickerItem.setImage(imageUrl + currentObject.getString("image"));
                        }
                        if (currentObject.has("productId")) {

                            stickerItem.setProductId(currentObject.getString("productId"));
                        }
                        // Items are appended; the category tap that started this load cleared
                        // stickerItems first, so the list holds this pack alone.
                        stickerItems.add(stickerItem);
                    }

                    // A new mode-1 adapter is built so getItemCount reflects the refilled
                    // stickerItems list.
                    overlayAdapter = new OverlayAdapter(1);
                    overlayList.setAdapter(overlayAdapter);
                    overlayAdapter.notifyDataSetChanged();
                    selectionDialog.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        //  Add the request to the RequestQueue
        MachoApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Routes a loaded config by its ref code: 1142 is parsed as the background category list and
     * stored in categories, with CategoryAdapter built later by showBackgroundPanel; any other
     * code is parsed as one category's backgrounds and shown in subCategoryList. Both failure
     * paths and the background success path dismiss loadingDialog if it is showing; the category
     * success path leaves it untouched.
     */
    private void handleLoadedJson(JSONObject jsonObject, final int refCode) {

        if (refCode == 1142) {

            new CategoryParser(jsonObject, new CategoryParser.CategoryListener() {

                @Override
                public void onFailed(String response) {

                    Log.e("failed", "" + refCode);
                    if (loadingDialog.isShowing()) {

                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onLoaded(List<BackgroundCategory> loadedCategories) {

                    Log.e("loaded", "" + refCode);
                    // Only the data is stored here; nothing is displayed until the background
                    // panel is opened.
                    categories = loadedCategories;
                }
            });


        } else {


            new BackgroundParser(jsonObject, new BackgroundParser.BackgroundListener() {

                @Override
                public void onLoaded(List<Background> backgrounds) {

                    subCategories = backgrounds;
                    // A null or empty result keeps the previous grid and adapter on screen; only a
                    // non-empty list replaces them.
                    if (subCategories != null && subCategories.size() > 0) {

                        if (subCategoryAdapter != null) {

                            subCategoryAdapter = null;
                        }
                        subCategoryAdapter = new SubCategoryAdapter(subCategories);
                        // The two-column staggered layout is set again before the new adapter is
                        // attached, matching the layout set in onCreate.
                        subCategoryList.setLayoutManager(new StaggeredGridLayoutManager(constantTwo, StaggeredGridLayoutManager.VERTICAL));
                        subCategoryList.setAdapter(subCategoryAdapter);
                        subCategoryAdapter.notifyDataSetChanged();
                    }

                    if (loadingDialog.isShowing()) {

                        loadingDialog.dismiss();
                    }

                    Log.e("finished", "" + refCode);
                }

                @Override
                public void onFailed(String response) {
                    Log.e("failed", "" + refCode);
                    if (loadingDialog.isShowing()) {

                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Called when a sticker view changes the shared selectedIndex. If it differs from
     * lastSelectedIndex, every sticker is deselected, the one at selectedIndex is selected and the
     * new index is remembered; an unchanged index does nothing. selectedIndex must be a valid
     * index of stickerViews here, or get() throws.
     */
    @Override
    public void onStickerSelectionChanged() {

        if (lastSelectedIndex != selectedIndex) {

            Log.e("position", "" + selectedIndex);
            for (StickerImageViewOne view : stickerViews) {

                view.deselect();
            }
            stickerViews.get(selectedIndex).select();
            lastSelectedIndex = selectedIndex;
        }
    }

    /**
     * Back first closes the background panel if it is open; otherwise it asks for confirmation,
     * and only the Exit button finishes the activity.
     */
    @Override
    public void onBackPressed() {

        if (backgroundPanel.getVisibility() == View.VISIBLE) {

            backgroundPanel.setVisibility(View.GONE);

        } else {

            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setTitle("Exit?").setMessage("Are you sure want to exit?").setIcon(R.mipmap.ic_launcher);
            builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Builds the screen in a fixed order: colours and screen width first, since screenWidth sizes
     * tabs and the bottom bar; then the main tabs, the photo, the text tool list and the reusable
     * selection dialog; then the background panel and its one-shot measurement, the bottom bar,
     * the remote loads, the ads and finally the text sticker setup. The remote loads and ad loads
     * only start here and complete later, in any order.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backgrounds);

        primaryColor = getResources().getColor(R.color.colorPrimary);
        blackColor = getResources().getColor(R.color.black);
        whiteColor = getResources().getColor(R.color.white);
        greenColor = getResources().getColor(R.color.green);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // widthPixels is the display width in the current orientation.
        screenWidth = displayMetrics.widthPixels;
        mainCategoryList = findViewById(R.id.rv_main_category);

        MainCategoryAdapter mainCategoryAdapter = new MainCategoryAdapter();
        mainCategoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mainCategoryList.setAdapter(mainCategoryAdapter);
        mainCategoryAdapter.notifyDataSetChanged();

        backgroundImage = findViewById(R.id.ivBackgroundImage);
        /* MAIN IMAGE ...!
        *
        * */
        ImageView mainImage = findViewById(R.id.image_bg_main_image);
        // savedImage must have been set by the screen that opened this one; when it is null the
        // user sees a toast and the main image stays empty.
        if (savedImage != null) {

            mainImage.setImageBitmap(savedImage);
            mainImage.setOnTouchListener(new MultiTouchListener());

        } else {

            Toast.makeText(this, "unable to load image...", Toast.LENGTH_SHORT).show();
        }

        textLine = findViewById(R.id.text_line);
        textLine.setVisibility(View.GONE);
        stickerContainer = findViewById(R.id.flSticker);
        textToolsList = findViewById(R.id.rv_text);
        TextToolAdapter textToolAdapter = new TextToolAdapter();
        textToolsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        textToolsList.setAdapter(textToolAdapter);
        textToolAdapter.notifyDataSetChanged();

        /* STICKER DIALOG
        *
        * */
        selectionDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        selectionDialog.setContentView(R.layout.dialog_stickers_or_overlays);
        // getWindow may return null, so the translucent background is applied only when a window
        // exists.
        if (selectionDialog.getWindow() != null) {

            selectionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.t_color)));
        }
        overlayList = selectionDialog.findViewById(R.id.rv_overlays);
        selectionDialog.findViewById(R.id.ivHide).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                selectionDialog.dismiss();
            }
        });
        // Three columns for every mode of the dialog; only the adapter changes between modes.
        overlayList.setLayoutManager(new GridLayoutManager(BackgroundsActivity.this, 3));

        backgroundPanel = findViewById(R.id.ll_bg);
        /* NEW BACKGROUNd PANEL SETUP HERE
        *
        * */
        backgroundPanel.setVisibility(View.VISIBLE);
        // The panel was made visible just above so the sub-category grid gets laid out and
        // measured; the pre-draw listener hides it again once the width is known.
        categoryList = findViewById(R.id.rv_new_bg_category);
        categoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        subCategoryList = findViewById(R.id.rv_new_bg_sub_category);
        subCategoryList.setLayoutManager(new StaggeredGridLayoutManager(constantTwo, StaggeredGridLayoutManager.VERTICAL));
        ViewTreeObserver viewTreeObserver = subCategoryList.getViewTreeObserver();
        // Runs once, before the first draw: it unregisters itself, reads the grid's measured
        // width, hides the panel and derives thumbnail sizes for two columns. With listWidth 720
        // each column is 360 px, so squares are 360×360, landscape 360×259 (360 / 1.3888888 =
        // 259.2, truncated) and portrait 360×499 (360 × 1.3888888 ≈ 499.99998, truncated).
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                subCategoryList.getViewTreeObserver().removeOnPreDrawListener(this);
                listWidth = subCategoryList.getMeasuredWidth();
                backgroundPanel.setVisibility(View.GONE);
                // listWidth / constantTwo is integer division done before any float factor, so an
                // odd width loses a pixel, e.g. 721 gives 360.
                landscapeWidth = listWidth / constantTwo;
                landscapeHeight = (int) (listWidth / constantTwo / 1.3888888f);
                portraitWidth = listWidth / constantTwo;
                portraitHeight = (int) (listWidth / constantTwo * 1.3888888f);
                squareSize = listWidth / constantTwo;
                // Returning true lets the current draw pass continue.
                return true;
            }
        });

        // Shared, non-cancelable progress dialog: callers show it before a background load and the
        // parser or loader callbacks dismiss it, so each show must be matched by a callback that
        // dismisses it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("loading..!");
        loadingDialog.setCancelable(false);
        bottomCard = findViewById(R.id.cv_bottom);
        bottomList = findViewById(R.id.rv_bottom);
        // The bar height is (screenWidth - screenWidth / 4) / 2, the same value BottomViewHolder
        // uses for its square thumbnails and positionDropDown uses as the button's bottom margin;
        // on a 1080 px screen all three are 405 px.
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (screenWidth - screenWidth / 4) / 2);
        bottomList.setLayoutParams(cardParams);
        bottomList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        dropDownButton = findViewById(R.id.image_drop_down);
        // Must run after dropDownButton is found and after screenWidth is set, since the margin is
        // computed from it.
        positionDropDown();
        // Closes the bottom bar: plays the down animation, then hides the bar and the button
        // itself.
        dropDownButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                animateBottomPanel(false);
                bottomCard.setVisibility(View.GONE);
                dropDownButton.setVisibility(View.GONE);
            }
        });
        /* PARSE CONFIGS HERE..!
        *
        * */
        loadOverlayCategoriesFromParse();
        // Three independent remote loads start here: overlay categories (ref code 270), sticker
        // categories (ref code 201) and background categories (ref code 1142 through
        // ConfigLoader). Their results land in overlayCategories, stickerCategories and categories
        // whenever each finishes, so the code that reads them checks for empty or null lists.
        loadStickerCategoriesFromParse();
        loadRefCodeJson(1142);
        /* ADS HERE
        *
        * */
        stickerAd = new InterstitialAd(getApplicationContext());
        // All three interstitials use the same ad unit id. Each is loaded now and its onAdClosed
        // loads a fresh ad, so isLoaded() checks elsewhere decide per tap whether an ad is shown
        // or the step runs directly.
        stickerAd.setAdUnitId(getResources().getString(R.string.ad_mob_sticker_full));
        AdRequest stickerAdRequest = new AdRequest.Builder().build();
        stickerAd.loadAd(stickerAdRequest);
        setupStickerAdListener();

        overlayAd = new InterstitialAd(getApplicationContext());
        overlayAd.setAdUnitId(getResources().getString(R.string.ad_mob_sticker_full));
        AdRequest overlayAdRequest = new AdRequest.Builder().build();
        overlayAd.loadAd(overlayAdRequest);
        setupOverlayAdListener();

        /* EXIT AD CONTROLLER HERE
        *
        * */
        exitAd = new InterstitialAd(getApplicationContext());
        exitAd.setAdUnitId(getResources().getString(R.string.ad_mob_sticker_full));
        AdRequest exitAdRequest = new AdRequest.Builder().build();
        exitAd.loadAd(exitAdRequest);
        setupExitAdListener();

        /* BANNER SETUP SECTION
        *
        * */
        bannerContainer = findViewById(R.id.rl_banner);
        // The banner view is created unconditionally but is attached and loaded only when a
        // network is available at this moment; otherwise its container is hidden.
        bannerAd = new AdView(BackgroundsActivity.this);
        bannerAd.setAdSize(AdSize.BANNER);
        bannerAd.setAdUnitId(getString(R.string.ad_mob_banner));

        if (isNetworkAvailable()) {

            loadBannerAd();

        } else {

            bannerContainer.setVisibility(View.GONE);
        }


        /* STRICKER MODE AND TEXT MODE SETUP HERE
        *
        * */
        saveFrame = findViewById(R.id.fl_bg_save);
        // Text stickers live in this StickerView; image stickers are separate views in
        // stickerContainer.
        stickerView = findViewById(R.id.sv_main);
        shadowPanel = findViewById(R.id.ll_shadow);
        opacityPanel = findViewById(R.id.ll_opacity);
        sizePanel = findViewById(R.id.ll_size);

        // Applies only when the current sticker is a TextSticker; size = 100 + progress, so
        // progress 0 gives 100 and progress 40 gives 140. Other stickers ignore the bar.
        SeekBar sbSize = findViewById(R.id.sb_size);
        sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                if (stickerView.getCurrentSticker() instanceof TextSticker) {

                    /* SIZE CONTROLLER HERE
                    *
                    * */
                    ((TextSticker) stickerView.getCurrentSticker()).setTextSize(100 + i);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Shadow radius is progress / 8 with integer division, so 0–7 give radius 0 and 30 gives
        // 3.
        SeekBar sbShadow = findViewById(R.id.sb_shadow);
        sbShadow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (stickerView.getCurrentSticker() instanceof TextSticker) {

                    /* SHADOW CONTROLLER HERE
                    *
                    * */
                    ((TextSticker) stickerView.getCurrentSticker()).setShadowRadius(progress / 8);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        SeekBar sbOpacity = findViewById(R.id.sb_opacity);
        // The starting progress is set before the listener is attached, so this initial value
        // changes no sticker.
        sbOpacity.setProgress(255);
        // Alpha is progress / 1.2 truncated to int, so 255 gives 212 and 120 gives 100.
        sbOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (stickerView.getCurrentSticker() instanceof TextSticker) {

                    ((TextSticker) stickerView.getCurrentSticker()).setAlpha((int) (progress / 1.2));
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Each OK button closes its adjustment panel and brings back the text tool list that the
        // size, shadow or opacity tool hid when it opened the panel.
        findViewById(R.id.button_size_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sizePanel.setVisibility(View.GONE);
                textToolsList.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.button_shadow_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shadowPanel.setVisibility(View.GONE);
                textToolsList.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.button_opacity_ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                opacityPanel.setVisibility(View.GONE);
                textToolsList.setVisibility(View.VISIBLE);
            }
        });
        // Each control icon drawn around the selected sticker is paired with the event it
        // triggers: delete, zoom, horizontal flip and vertical flip; setIcons installs all four on
        // stickerView.
        BitmapStickerIcon deleteIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_sticker_delete), 1);
        deleteIcon.setIconEvent(new DeleteIconEvent());

        BitmapStickerIcon resizeIcon = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_resize), 3);
        resizeIcon.setIconEvent(new ZoomIconEvent());

        BitmapStickerIcon flipHorizontally = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_flip_horizontal), 0);
        flipHorizontally.setIconEvent(new FlipHorizontallyEvent());

        BitmapStickerIcon flipVertically = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_flip_vertical), 2);
        flipVertically.setIconEvent(new FlipVerticallyEvent());

        stickerView.setIcons(Arrays.asList(deleteIcon, resizeIcon, flipHorizontally, flipVertically));
        // Unlocked so stickers can be edited now; the Save tab locks the view before taking the
        // snapshot.
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        // Configured as a template with default text, black colour and centred alignment; stickers
        // on the canvas are created by the Add Text tool.
        textSticker = new TextSticker(this);
        fontHelper = new FontProvider(getResources());
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background);
        if (drawable != null) {

            textSticker.setDrawable(drawable);
        }
        textSticker.setText("Hello, world!");
        textSticker.setTextColor(Color.BLACK);
        textSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        textSticker.resizeText();
        // Only two callbacks act: a change on a TextSticker triggers a redraw, and a double tap on
        // a TextSticker opens the edit dialog; the rest are empty.
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {

            @Override
            public void onStickerAdded(Sticker sticker) {

            }

            @Override
            public void onStickerChanged() {
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStickerClicked(Sticker sticker) {

            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {

            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(Sticker sticker) {

            }

            // Opens a non-cancelable dialog prefilled with the current text sticker's text. Update
            // Text writes the input back and resizes the sticker to fit; an empty input leaves it
            // as it was. Cancel closes without change.
            @Override
            public void onStickerDoubleTapped(Sticker sticker) {

                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    /* EDIT TEXT HERE
                    *
                    * */
                    LayoutInflater layoutInflater = LayoutInflater.from(BackgroundsActivity.this);
                    View promptsView = layoutInflater.inflate(R.layout.dialog_edit_on_double_tap, null);
                    // The text is captured when the dialog opens; the update later writes to
                    // whatever sticker is current when the button is pressed.
                    currentText = ((TextSticker) stickerView.getCurrentSticker()).getText();

                    android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(BackgroundsActivity.this);
                    alertDialogBuilder.setView(promptsView);
                    final EditText userInput = promptsView.findViewById(R.id.dialogEditText);
                    userInput.setText(currentText);
                    userInput.requestFocus();


                    alertDialogBuilder.setCancelable(false).setPositiveButton("Update Text", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                            // Replaces the template field with a fresh sticker; this keeps
                            // textSticker non-null for the font tool and does not touch the
                            // sticker being edited.
                            textSticker = new TextSticker(BackgroundsActivity.this);
                            editedText = userInput.getText().toString();
                            // Empty input is ignored, so this dialog cannot leave a sticker with
                            // no text.
                            if (editedText.length() > 0) {
                                ((TextSticker) stickerView.getCurrentSticker()).setText("" + editedText);
                                ((TextSticker) stickerView.getCurrentSticker()).resizeText();
                                stickerView.invalidate();
                                float stickerHeight = textSticker.getHeight();
                                System.out.println("height of mSticker " + stickerHeight);
                            }
                        }
                    })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                }
            }
        });
    }

    /**
     * Detaches every RecyclerView adapter, destroys the banner and drops the sticker and overlay
     * interstitial references; the adapters are inner classes holding this activity, so detaching
     * them releases those references. It also resets the static selectedIndex to 0 so the next
     * instance starts from the first sticker index.
     */
    @Override
    protected void onDestroy() {

        mainCategoryList.setAdapter(null);
        if (overlayList != null) {

            overlayList.setAdapter(null);
        }
        if (textToolsList != null) {

            textToolsList.setAdapter(null);
        }
        if (mainCategoryList != null) {

            mainCategoryList.setAdapter(null);
        }
        if (categoryList != null) {

            categoryList.setAdapter(null);
        }
        if (subCategoryList != null) {

            subCategoryList.setAdapter(null);
        }
        if (bottomList != null) {

            bottomList.setAdapter(null);
        }

        if (bannerAd != null) {

            bannerAd.destroy();
        }

        if (stickerAd != null) {

            stickerAd = null;
        }

        if (overlayAd != null) {

            overlayAd = null;
        }

        selectedIndex = 0;
        Log.e("dest", "bg");
        super.onDestroy();
    }

    /**
     * Pauses the banner before the activity pauses; onResume resumes it after the activity
     * resumes, keeping the ad view in step with the lifecycle.
     */
    @Override
    protected void onPause() {

        if (bannerAd != null) {

            bannerAd.pause();
        }
        super.onPause();
    }

    /**
     * Continues the step that needed a permission: code constantOne (1) comes from a read request
     * and loads the saved pack from packFolder, code constantTwo (2) from a write request and
     * starts the download. A denial, or an empty grantResults when the request is interrupted,
     * does nothing, so the user must tap again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case constantOne: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    new LoadSavedBackgroundsTask().execute(packFolder);
                }
            }
            break;

            case constantTwo: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    new SaveImagesTask().execute();
                }
            }

            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (bannerAd != null) {

            bannerAd.resume();
        }
    }

    private void showToast(String message) {

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The pack folder's existence marks a pack as already downloaded: root "/.PixelOverlays/" and
     * pack "p1" check external storage root + "/.PixelOverlays/p1". An empty folder still counts
     * as present.
     */
    private boolean folderExists(String root, String pack) {

        String path = Environment.getExternalStorageDirectory().toString() + root + pack;
        File file = new File(path);
        return file.exists();
    }

    /**
     * Replaces savedBitmaps with every file decoded from the pack folder, in reverse of the order
     * File.list returns, which is not guaranteed to be sorted. It runs on the AsyncTask worker
     * thread, and the adapter that reads the list is created only in onPostExecute. A missing
     * folder or a null listing leaves the list empty.
     */
    private void loadSavedBitmaps(String pack) {

        savedBitmaps.clear();
        File localDirectory = new File(Environment.getExternalStorageDirectory().toString() + rootFolder + pack);
        if (localDirectory.exists()) {

                /* loop through files..!
                *
                * */
            String[] subNames = localDirectory.list();
            if (subNames != null) {
                for (int i = subNames.length - 1; i >= 0; i--) {

                    Bitmap subBitmap = BitmapFactory.decodeFile(localDirectory.getPath() + "/" + subNames[i]);
                    savedBitmaps.add(subBitmap);
                }
            }
        }
    }

    /**
     * Blocking download of one bitmap over HttpURLConnection, so it must run off the main thread;
     * SaveImagesTask.doInBackground calls it. Returns null when any I/O step throws, and
     * decodeStream also yields null for data that is not an image.
     */
    private static Bitmap downloadBitmap(String urlString) {

        URL url;
        HttpURLConnection connection;
        try {
            url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;

        } catch (IOException e) {

            return null;
        }
    }

    /**
     * Fetches the sticker category JSON with Volley and appends one StickerCategory per element of
     * its "categories" array; each image becomes the imageUrl base, with the host substring
     * replaced, plus the element's relative name. Fields missing from an element stay unset, a
     * JSON error stops parsing at that element while keeping categories already added, and network
     * errors are ignored.
     */
    private void loadStickerCategories(String url) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    /* RESPONSE FROM SERVER
                    *
                    * */
                    String imageUrl = response.getString("imageUrl").replace("old-images.example", "images.example");
                    JSONArray root = response.getJSONArray("categories");
                    for (int i = 0; i < root.length(); i++) {

                        StickerCategory stickerCategory = new StickerCategory();
                        JSONObject currentObject = root.getJSONObject(i);
                        if (currentObject.has("name")) {

                            stickerCategory.setName(currentObject.getString("name"));
                        }
                        if (currentObject.has("version")) {

                            stickerCategory.setVersion(currentObject.getString("version"));
                        }
                        if (currentObject.has("image")) {

                            stickerCategory.setImage(imageUrl + currentObject.getString("image"));
                        }
                        if (currentObject.has("packageId")) {

                            stickerCategory.setPackageId(currentObject.getString("packageId"));
                        }
                        if (currentObject.has("id")) {

                            stickerCategory.setId(currentObject.getString("id"));
                        }
                        stickerCategories.add(stickerCategory);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Add the request to the RequestQueue.
        MachoApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Loads anim_up or anim_down and assigns it to the bottom card; callers pass true right after
     * making the bar visible and false just before hiding it.
     */
    private void animateBottomPanel(boolean up) {

        Animation panelAnimation = AnimationUtils.loadAnimation(this, up ? R.anim.anim_up : R.anim.anim_down);
        bottomCard.setAnimation(panelAnimation);
    }

    /**
     * Results arrive in onRequestPermissionsResult under requestCode, which must be constantOne or
     * constantTwo to be acted on.
     */
    private void askPermissions(String[] permissions, int requestCode) {

        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * True only when every permission in the array is granted; an empty array yields true.
     */
    private boolean hasPermissions(String[] permissions) {

        for (String permission : permissions) {

            int res = ContextCompat.checkSelfPermission(this, permission);
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Hands the ref code to ConfigLoader and routes its result through handleLoadedJson, which
     * uses the code passed to onLoaded to choose a parser. On failure it only logs and dismisses
     * loadingDialog.
     */
    private void loadRefCodeJson(int refCode) {

        new ConfigLoader(refCode, new ConfigLoader.ConfigListener() {
            @Override
            public void onFailed(String response) {
                Log.e("failed", "" + refCode);
                if (loadingDialog.isShowing()) {

                    loadingDialog.dismiss();
                }
            }


            @Override
            public void onLoaded(JSONObject response, int code) {
                handleLoadedJson(response, code);
                Log.e("loaded", "" + code);
            }
        });
    }

    /**
     * Places the 45 dp square drop-down button at the bottom right, 5 dp from the edge, with a
     * bottom margin equal to the bottom bar height so it sits just above the bar; on a 1080 px
     * screen at density 2.0 that is a 90 px button 405 px from the bottom.
     */
    private void positionDropDown() {

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) dpToPx(45), (int) dpToPx(45));
        layoutParams.bottomMargin = (screenWidth - screenWidth / 4) / 2;
        layoutParams.rightMargin = (int) dpToPx(5);
        layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        dropDownButton.setLayoutParams(layoutParams);
    }

    /**
     * Same flow as loadStickerCategories, filling overlayCategories from the "categories" array of
     * the overlay JSON; missing fields stay unset, and a JSON error stops parsing without removing
     * what was added.
     */
    private void loadOverlayCategories(String url) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {

                    String imageUrl = response.getString("imageUrl").replace("old-images.example", "images.example");
                    JSONArray root = response.getJSONArray("categories");
                    for (int i = 0; i < root.length(); i++) {

                        OverlayCategory overlayCategory = new OverlayCategory();
                        JSONObject currentObject = root.getJSONObject(i);
                        if (currentObject.has("name")) {

                            overlayCategory.setName(currentObject.getString("name"));
                        }
                        if (currentObject.has("version")) {

                            overlayCategory.setVersion(currentObject.getString("version"));
                        }
                        if (currentObject.has("packageId")) {

                            overlayCategory.setPackageId(currentObject.getString("packageId"));
                        }
                        if (currentObject.has("id")) {

                            overlayCategory.setId(currentObject.getString("id"));
                        }
                        if (currentObject.has("image")) {

                            overlayCategory.setImage(imageUrl + currentObject.getString("image"));
                        }
                        overlayCategories.add(overlayCategory);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // Add the request to the RequestQueue.
        MachoApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Resets the editing UI so the next tab starts from a blank state: hides the text tools, their
     * three adjustment panels, the bottom bar and its drop-down button.
     */
    private void hideEditPanels() {

        textLine.setVisibility(View.GONE);
        textToolsList.setVisibility(View.GONE);
        sizePanel.setVisibility(View.GONE);
        shadowPanel.setVisibility(View.GONE);
        opacityPanel.setVisibility(View.GONE);
        bottomCard.setVisibility(View.GONE);
        dropDownButton.setVisibility(View.GONE);
    }

    /**
     * True when the active network reports itself connected; this reflects link state and does not
     * confirm that a particular server is reachable.
     */
    private boolean isNetworkAvailable() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNetworkAvailable = false;
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                if (info.isConnected()) {
                    isNetworkAvailable = true;
                }
            }
        }
        return isNetworkAvailable;
    }

    /**
     * The sticker interstitial gates the background panel: openBackgroundPack shows the ad when it
     * is loaded, and closing it loads a new ad and then opens the panel, the same step taken
     * directly when no ad is loaded.
     */
    private void setupStickerAdListener() {

        stickerAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

                stickerAd.loadAd(new AdRequest.Builder().build());
                showBackgroundPanel();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * Shows the background panel and, once categories has loaded, attaches a new CategoryAdapter
     * and fetches the first category's backgrounds behind the progress dialog. If the categories
     * have not arrived yet, the panel opens with empty lists and no load starts. Category ids must
     * parse as integers, or parseInt throws.
     */
    private void showBackgroundPanel() {

        /* NEW BACKGROUNd PANEL SETUP HERE
        *
        * */
        backgroundPanel.setVisibility(View.VISIBLE);

        if (categoryAdapter != null) {

            categoryAdapter = null;
        }
        if (categories != null && categories.size() > 0) {

            categoryAdapter = new CategoryAdapter();
            categoryList.setAdapter(categoryAdapter);
            /* load the first category
            *
            * */
            loadRefCodeJson(Integer.parseInt(categories.get(0).getId()));
            loadingDialog.show();
        }
    }

    /**
     * The overlay interstitial fronts both overlay and sticker category taps. On close it reloads
     * the ad and does what the tap would have done without an ad: an existing pack folder is read
     * from storage, asking for read permission first if needed, otherwise the pack JSON is fetched
     * for the category at selectedItemPosition in the list chosen by stickerMode.
     */
    private void setupOverlayAdListener() {

        overlayAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

                overlayAd.loadAd(new AdRequest.Builder().build());
                if (folderExists(rootFolder, packFolder)) {
                    selectionDialog.dismiss();
                    if (hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {

                        new LoadSavedBackgroundsTask().execute(packFolder);
                    } else {

                        askPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, constantOne);
                    }
                } else {

                    /* NEED TO SHOW DOWNLOAD DIALOG
                *
                * */
                    selectionDialog.dismiss();
                    if (stickerMode) {
                        loadJsonFromParse(Integer.parseInt(stickerCategories.get(selectedItemPosition).getId()), "stickers");

                    } else {
                        loadJsonFromParse(Integer.parseInt(overlayCategories.get(selectedItemPosition).getId()), "overlays");
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * On close it reloads the ad, starts nextIntent and finishes this activity, so nextIntent must
     * be set before this ad is shown.
     */
    private void setupExitAdListener() {

        exitAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

                exitAd.loadAd(new AdRequest.Builder().build());
                startActivity(nextIntent);
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * The banner view is added to its container before loading so the loaded ad has a place to
     * appear.
     */
    private void loadBannerAd() {

        /* BANNER AD SETUP
            *
            * */
        bannerContainer.addView(bannerAd);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
    }

    /**
     * Looks up the AppXML row with ref code 201 in Parse and, if it has a JSON file and the device
     * is online, hands its URL to loadStickerCategories. Errors reported to the callback are
     * ignored; the toast only covers exceptions thrown while the query is being started.
     */
    private void loadStickerCategoriesFromParse() {

        try {

            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 201);
            query.getFirstInBackground(new GetCallback<ParseObject>() {

                @Override
                public void done(ParseObject object, ParseException e) {

                    if (e == null) {

                        try {

                            ParseFile parseFile = (ParseFile) object.get("jsonFile");
                            if (isNetworkAvailable()) {

                                String jsonFileUrl = parseFile.getUrl();
                                loadStickerCategories(jsonFileUrl);
                            }

                        } catch (IllegalStateException e1) {

                            e1.printStackTrace();

                        } catch (Exception e2) {

                            e2.printStackTrace();
                        }
                    }
                }
            });

        } catch (Exception e) {

            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as loadStickerCategoriesFromParse but for ref code 270, feeding loadOverlayCategories.
     */
    private void loadOverlayCategoriesFromParse() {

        try {

            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 270);
            query.getFirstInBackground(new GetCallback<ParseObject>() {

                @Override
                public void done(ParseObject object, ParseException e) {

                    if (e == null) {

                        try {

                            ParseFile parseFile = (ParseFile) object.get("jsonFile");
                            if (isNetworkAvailable()) {

                                String jsonFileUrl = parseFile.getUrl();
                                loadOverlayCategories(jsonFileUrl);
                            }

                        } catch (IllegalStateException e1) {

                            e1.printStackTrace();

                        } catch (Exception e2) {

                            e2.printStackTrace();
                        }
                    }
                }
            });

        } catch (Exception e) {

            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /* MAIN CATEGORY ADAPTER
        *
        * */
    private class MainCategoryAdapter extends RecyclerView.Adapter<MainCategoryAdapter.MainCategoryViewHolder> {

        /**
         * Highlighted tab position; -1 means no tab is highlighted until the first tap.
         */
        int selectedPosition = -1;

        @Override
        public MainCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new MainCategoryViewHolder(getLayoutInflater().inflate(R.layout.item_bg_main_category, parent, false));
        }

        @Override
        public void onBindViewHolder(MainCategoryViewHolder holder, int position) {

            Picasso.with(BackgroundsActivity.this).load(bottomIconRes[position]).into(holder.iconView);
            holder.labelView.setText(bottomLabels[position]);
            holder.rowLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Reads getAdapterPosition at click time rather than the bound position, so
                    // the action matches the row even after rebinding.
                    switch (holder.getAdapterPosition()) {

                        case 0:
                            /* LIST OF BACKGROUNDS HERE
                            *
                            * */
                            hideEditPanels();
                            if (bottomAdapter != null) {

                                bottomAdapter = null;
                            }
                            // A fresh adapter for the background bar (isBackgroundBar true)
                            // replaces whatever bar was showing; case 2 does the same with the
                            // sticker array and false.
                            bottomAdapter = new BottomAdapter(offlineBackgroundRes, true);
                            bottomList.setAdapter(bottomAdapter);
                            bottomCard.setVisibility(View.VISIBLE);
                            dropDownButton.setVisibility(View.VISIBLE);
                            animateBottomPanel(true);
                            break;
                        case 1:
                            /* CALL OVERLAYS HERE
                            *
                            * */
                            hideEditPanels();
                            // Overlays come only from the network, so without one the dialog is
                            // not opened.
                            if (isNetworkAvailable()) {

                                overlayAdapter = new OverlayAdapter(0);
                                overlayList.setAdapter(overlayAdapter);
                                overlayAdapter.notifyDataSetChanged();
                                selectionDialog.show();
                            } else {

                                Toast.makeText(BackgroundsActivity.this, "please enable internet for more overlays", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 2:
                            hideEditPanels();
                            if (bottomAdapter != null) {

                                bottomAdapter = null;
                            }
                            bottomAdapter = new BottomAdapter(stickerRes, false);
                            bottomList.setAdapter(bottomAdapter);
                            bottomCard.setVisibility(View.VISIBLE);
                            dropDownButton.setVisibility(View.VISIBLE);
                            animateBottomPanel(true);
                            break;
                        case 3:
                            hideEditPanels();
                            /* CALL TEXT TOOLS HERE
                            *
                            * */
                            textToolsList.setVisibility(View.VISIBLE);
                            textLine.setVisibility(View.VISIBLE);
                            break;
                        case 4:

                            // Save clears every selection highlight, locks the text sticker view
                            // and hides the controls container so none of them appear in the
                            // snapshot. The drawing cache is copied with createBitmap before
                            // caching is disabled, because disabling releases the cached bitmap.
                            for (StickerImageViewOne view : stickerViews) {

                                view.deselect();
                            }
                            stickerView.setLocked(true);
                            findViewById(R.id.ll_bg_hide_when_save).setVisibility(View.GONE);
                            if (stickerViews.size() > 0) {

                                stickerViews.get(selectedIndex).deselect();
                            }

                            /* SAVE FRAME
                            *
                            * */
                            saveFrame.setDrawingCacheEnabled(true);
                            savedImage = Bitmap.createBitmap(saveFrame.getDrawingCache());
                            saveFrame.setDrawingCacheEnabled(false);
                            nextIntent = new Intent(BackgroundsActivity.this,FiltersActivity.class);
                            // The result is handed to FiltersActivity through static fields, not
                            // through the Intent.
                            FiltersActivity.currentBitmap = savedImage;
                            startActivity(nextIntent);
                            finish();

                            break;
                    }

                    // Records and highlights the tapped tab after its action; notifyDataSetChanged
                    // rebinds every row so the previous highlight is cleared.
                    selectedPosition = holder.getAdapterPosition();
                    notifyDataSetChanged();
                }
            });

            holder.iconView.setColorFilter(selectedPosition == position ? primaryColor : blackColor);
            holder.labelView.setTextColor(selectedPosition == position ? primaryColor : blackColor);
        }

        @Override
        public int getItemCount() {

            return bottomIconRes.length;
        }

        class MainCategoryViewHolder extends RecyclerView.ViewHolder {

            private final ImageView iconView;
            private final TextView labelView;
            private final LinearLayout rowLayout;

            MainCategoryViewHolder(View itemView) {

                super(itemView);
                iconView = itemView.findViewById(R.id.image);
                labelView = itemView.findViewById(R.id.text);
                rowLayout = itemView.findViewById(R.id.ll);
                // Each tab is a fifth of the screen width so all five fit side by side, e.g. 216
                // px on a 1080 px screen.
                rowLayout.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /* OVERLAY ADAPTER
    *
    * */
    private class OverlayAdapter extends RecyclerView.Adapter<OverlayAdapter.OverlayViewHolder> {

        /**
         * Selects what the grid shows: 0 overlay categories, 1 items of a remote pack, 2 bitmaps
         * saved from the current pack, 3 sticker categories. getItemCount and onBindViewHolder
         * switch on it; any other value gives an empty grid.
         */
        private final int mode;

        private OverlayAdapter(int mode) {

            this.mode = mode;
        }

        @Override
        public OverlayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new OverlayViewHolder(getLayoutInflater().inflate(R.layout.item_overlays_or_stickers, parent, false));
        }

        /**
         * Click listeners read holder.getAdapterPosition() when tapped, so they index the list at
         * the row's current position.
         */
        @Override
        public void onBindViewHolder(final OverlayViewHolder holder, int position) {

            // an empty list falls through to the next mode
            switch (mode) {

                case 0:

                    if (overlayCategories.size() > 0) {

                        Picasso.with(BackgroundsActivity.this).load(overlayCategories.get(holder.getAdapterPosition()).getImage()).into(holder.imageView);
                        holder.nameView.setText(overlayCategories.get(holder.getAdapterPosition()).getName());
                        holder.rowLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Pack location and mode are stored first because every later step
                                // reads them: the ad close handler, the permission result,
                                // SaveImagesTask and LoadSavedBackgroundsTask. stickerItems is
                                // cleared so the next fetch fills it with this pack alone.
                                rootFolder = "/.PixelOverlays/";
                                stickerItems.clear();
                                packFolder = overlayCategories.get(holder.getAdapterPosition()).getPackageId();
                                stickerMode = false;

                                // With an ad ready, the tapped position is saved and the rest of
                                // this flow runs from the overlay ad's onAdClosed; otherwise it
                                // runs right here.
                                if (overlayAd.isLoaded()) {

                                    selectedItemPosition = holder.getAdapterPosition();
                                    overlayAd.show();

                                } else {

                                    // An existing folder means the pack was downloaded earlier, so
                                    // it is read from storage after read permission instead of
                                    // fetched; otherwise its item JSON is fetched with the
                                    // "overlays" key.
                                    if (folderExists(rootFolder, packFolder)) {
                                        selectionDialog.dismiss();
                                        if (hasPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
                                            new LoadSavedBackgroundsTask().execute(packFolder);
                                        } else {
                                            askPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, constantOne);
                                        }
                                    } else {
                                    /* NEED TO SHOW DOWNLOAD DIALOG
                                *
                                * */
                                        selectionDialog.dismiss();
                                        loadJsonFromParse(Integer.parseInt(overlayCategories.get(holder.getAdapterPosition()).getId()), "overlays");
                                    }
                                }
                            }
                        });
                        break;
                    }

                case 1:

                    if (stickerItems.size() > 0) {

                        Picasso.with(BackgroundsActivity.this).load(stickerItems.get(holder.getAdapterPosition()).getImage()).into(holder.imageView);
                        // Tapping any item offers the whole pack: the URL and name lists are
                        // rebuilt in parallel from every item, not just the tapped one, and then
                        // the download prompt opens.
                        holder.imageView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                if (downloadUrls.size() > 0) {

                                    downloadUrls.clear();
                                }
                                if (downloadFileNames.size() > 0) {

                                    downloadFileNames.clear();
                                }
                                for (int i = 0; i < stickerItems.size(); i++) {

                                    downloadUrls.add(i, stickerItems.get(i).getImage());
                                    downloadFileNames.add(i, stickerItems.get(i).getName());
                                }
                                if (stickerMode) {
                                    showDownloadPrompt("Free Stickers!", "Want to Download Stickers?");
                                } else {
                                    showDownloadPrompt("Free Overlays!", "Want to Download Overlays?");
                                }
                            }
                        });
                        break;
                    }

                case 2:

                    if (savedBitmaps.size() > 0) {

                        holder.imageView.setImageBitmap(savedBitmaps.get(holder.getAdapterPosition()));
                        holder.imageView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // Adds the saved bitmap as an image sticker; addStickerFromBitmap
                                // already dismisses the dialog, so the second dismiss has no
                                // further effect.
                                addStickerFromBitmap(savedBitmaps.get(holder.getAdapterPosition()));
                                selectionDialog.dismiss();
                            }
                        });
                        break;
                    }
                case 3:

                    if (stickerCategories.size() > 0) {

                        Picasso.with(BackgroundsActivity.this).load(stickerCategories.get(holder.getAdapterPosition()).getImage()).into(holder.imageView);
                        holder.nameView.setText(stickerCategories.get(holder.getAdapterPosition()).getName());
                        holder.rowLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Same flow as the overlay tap, but with the sticker root folder
                                // and the "stickers" JSON key, and stickerMode true so the ad
                                // close handler indexes stickerCategories.
                                rootFolder = "/.PixelStickers/";
                                stickerItems.clear();
                                packFolder = stickerCategories.get(holder.getAdapterPosition()).getPackageId();
                                stickerMode = true;

                                if (overlayAd.isLoaded()) {

                                    selectedItemPosition = holder.getAdapterPosition();
                                    overlayAd.show();

                                } else {

                                    if (folderExists(rootFolder, packFolder)) {
                                        selectionDialog.dismiss();
                                        new LoadSavedBackgroundsTask().execute(packFolder);
                                    } else {

                                         /* NEED TO SHOW DOWNLOAD DIALOG
                                         *
                                         * */
                                        selectionDialog.dismiss();
                                        loadJsonFromParse(Integer.parseInt(stickerCategories.get(holder.getAdapterPosition()).getId()), "stickers");
                                    }
                                }
                            }
                        });
                    }
                    break;
            }

        }

        @Override
        public int getItemCount() {

            switch (mode) {

                case 0:

                    return overlayCategories.size();

                case 1:

                    return stickerItems.size();

                case 2:

                    return savedBitmaps.size();

                case 3:

                    return stickerCategories.size();

                default:

                    return 0;
            }
        }

        /**
         * Asks before downloading. Yes starts a download only when there are URLs and the pack
         * folder does not exist yet: with write permission SaveImagesTask runs now, otherwise the
         * request goes out with code constantTwo and onRequestPermissionsResult starts it. If the
         * folder already exists, Yes just closes the prompt. No closes both the prompt and the
         * selection dialog.
         */
        private void showDownloadPrompt(String title, String message) {

            AlertDialog.Builder builder = new AlertDialog.Builder(BackgroundsActivity.this);
            builder.setTitle(title);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage(message).setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (downloadUrls.size() > 0) {

                        if (!folderExists(rootFolder, packFolder)) {

                            dialog.dismiss();
                            if (hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                                new SaveImagesTask().execute();
                            } else {
                                askPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, constantTwo);
                            }
                        }
                    }
                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                    selectionDialog.dismiss();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        class OverlayViewHolder extends RecyclerView.ViewHolder {

            private final ImageView imageView;
            private final TextView nameView;
            private final LinearLayout rowLayout;

            OverlayViewHolder(View itemView) {

                super(itemView);
                rowLayout = itemView.findViewById(R.id.ll);
                imageView = itemView.findViewById(R.id.image);
                nameView = itemView.findViewById(R.id.text);
            }
        }
    }

    /* ADAPTER TO SHOW BACKGROUND CATEGORIES
    *
    * */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

        /**
         * The adapter's own highlighted row; it shadows the activity's static selectedIndex, so
         * changing it has no effect on sticker selection. It starts at 0 because
         * showBackgroundPanel loads the first category when it builds this adapter.
         */
        private int selectedIndex = 0;

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new CategoryViewHolder(getLayoutInflater().inflate(R.layout.item_rv_new_bg_category, parent, false));
        }

        @Override
        public void onBindViewHolder(final CategoryViewHolder holder, int position) {

            holder.nameView.setText(categories.get(position).getName());
            holder.nameView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The progress dialog is shown before the load so the callbacks in
                    // handleLoadedJson can dismiss it when this category's backgrounds arrive or
                    // fail.
                    loadingDialog.show();
                    loadRefCodeJson(Integer.parseInt(categories.get(holder.getAdapterPosition()).getId()));
                    selectedIndex = holder.getAdapterPosition();
                    notifyDataSetChanged();
                }
            });
            holder.nameView.setTextColor(selectedIndex == position ? greenColor : whiteColor);
        }

        @Override
        public int getItemCount() {

            // categories is non-null here because showBackgroundPanel builds this adapter only
            // after checking that it holds at least one entry.
            return categories.size();
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder {

            private final TextView nameView;

            CategoryViewHolder(View itemView) {

                super(itemView);
                nameView = itemView.findViewById(R.id.text_name);
            }
        }
    }

    /* ADAPTER TO SHOW DIFFERENT SUB CATEGORIES LANDSCAPE,PORTRAIT,SQUARE
    * */
    private class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubCategoryViewHolder> {

        /**
         * The list given at construction; it shadows the activity's subCategories, so a later
         * replacement of that field does not change this adapter.
         */
        private final List<Background> subCategories;
        /**
         * Reused across binds: each bind overwrites them from the item's type, and a type other
         * than 1, 2 or 3 keeps the values from the previous bind.
         */
        private int thumbWidth;
        private int thumbHeight;
        private int thumbnailRes;

        SubCategoryAdapter(List<Background> subCategories) {
            this.subCategories = subCategories;
        }

        @Override
        public SubCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new SubCategoryViewHolder(getLayoutInflater().inflate(R.layout.item_rv_new_bg_sub_category, parent, false));
        }

        @Override
        public void onBindViewHolder(final SubCategoryViewHolder holder, int position) {

            // The type string is parsed as an integer: 1 is square, constantTwo (2) portrait and
            // constantTwo + 1 (3) landscape; a non-numeric type throws NumberFormatException.
            switch (Integer.parseInt(subCategories.get(position).getType())) {

                case 1:

                    thumbnailRes = R.drawable.icon_thumbnail_square;
                    thumbWidth = squareSize;
                    thumbHeight = squareSize;
                    break;

                case constantTwo:

                    thumbnailRes = R.drawable.icon_thumbnail_portrait;
                    thumbWidth = portraitWidth;
                    thumbHeight = portraitHeight;
                    break;

                case constantTwo + 1:

                    thumbnailRes = R.drawable.icon_thumbnail_landscape;
                    thumbWidth = landscapeWidth;
                    thumbHeight = landscapeHeight;
                    break;
            }

            // The margins are raw pixels (5 px), not dp.
            FrameLayout.LayoutParams bgParams = new FrameLayout.LayoutParams(thumbWidth, thumbHeight);
            bgParams.setMargins(5, 5, 5, 5);
            holder.imageView.setLayoutParams(bgParams);
            Picasso.with(BackgroundsActivity.this).load(thumbnailRes).into(holder.thumbnailView);
            // The image is resized to the cell size computed in the pre-draw listener, with a
            // placeholder until it loads; the type badge goes into the separate thumbnail view.
            Picasso.with(BackgroundsActivity.this).load(subCategories.get(position).getImage()).placeholder(R.drawable.image_place_holder).resize(thumbWidth, thumbHeight).into(holder.imageView);

            holder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Tapping a cell loads the full image, not resized, into the background and
                    // closes the panel.
                    Picasso.with(BackgroundsActivity.this).load(subCategories.get(holder.getAdapterPosition()).getImage()).into(backgroundImage);
                    backgroundPanel.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public int getItemCount() {

            return subCategories.size();
        }

        class SubCategoryViewHolder extends RecyclerView.ViewHolder {

            private final ImageView imageView;
            private final ImageView thumbnailView;

            SubCategoryViewHolder(View itemView) {

                super(itemView);
                imageView = itemView.findViewById(R.id.image);
                thumbnailView = itemView.findViewById(R.id.image_thumbnail);
            }
        }
    }

    /* LOAD BOTTOM BUTTON CONTROLS
    * */
    private class BottomAdapter extends RecyclerView.Adapter<BottomAdapter.BottomViewHolder> {

        /**
         * Drawable ids for the bar; index 0 is the "more" entry that opens remote content.
         */
        private final int[] itemIcons;
        /**
         * True for the offline background bar, false for the sticker bar; decides what a tap on a
         * non-zero position does.
         */
        private final boolean isBackgroundBar;
        /**
         * Set by each BottomViewHolder constructor; a holder is created before its first bind, so
         * they are non-zero when onBindViewHolder resizes with them.
         */
        private int thumbWidth;
        private int thumbHeight;

        BottomAdapter(int[] itemIcons, boolean isBackgroundBar) {

            this.itemIcons = itemIcons;
            this.isBackgroundBar = isBackgroundBar;
        }

        @Override
        public BottomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new BottomViewHolder(getLayoutInflater().inflate(R.layout.item_rv_bottom, parent, false));
        }

        @Override
        public void onBindViewHolder(final BottomViewHolder holder, int position) {

            Picasso.with(BackgroundsActivity.this).load(itemIcons[position]).resize(thumbWidth, thumbHeight).into(holder.iconView);
            holder.iconView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (isBackgroundBar) {

                        // Position 0 opens remote content and returns early, skipping the close
                        // animation below; the open methods hide the bar themselves when online,
                        // and when offline the bar stays up while the toast shows.
                        if (holder.getAdapterPosition() == 0) {
                            openBackgroundPack();
                            return;
                        } else {

                            // NO_CACHE and NO_STORE make Picasso neither read nor write its memory
                            // cache for this full-size background.
                            Picasso.with(BackgroundsActivity.this).load(itemIcons[holder.getAdapterPosition()]).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(backgroundImage);
                        }
                    } else {

                        if (holder.getAdapterPosition() == 0) {

                            openStickerPack();
                            return;

                        } else {

                            // The drawable is decoded into a Bitmap through a Target so it can
                            // become an image sticker via addStickerFromBitmap.
                            Picasso.with(BackgroundsActivity.this).load(itemIcons[holder.getAdapterPosition()]).into(new Target() {

                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                                    addStickerFromBitmap(bitmap);
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {

                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {

                                }
                            });
                        }
                    }
                    // After an item is applied the bar animates down and both it and the drop-down
                    // button are hidden.
                    animateBottomPanel(false);
                    bottomCard.setVisibility(View.GONE);
                    dropDownButton.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public int getItemCount() {

            return itemIcons.length;
        }

        /**
         * Opens the selection dialog in mode 3 (sticker categories) when online; offline it only
         * shows a toast.
         */
        private void openStickerPack() {

            if (isNetworkAvailable()) {

                overlayAdapter = new OverlayAdapter(3);
                overlayList.setAdapter(overlayAdapter);
                overlayAdapter.notifyDataSetChanged();
                selectionDialog.show();
                hideEditPanels();
            } else {

                showToast(getResources().getString(R.string.enable_internet_for_stickers));
            }
        }

        /**
         * When online, opens the background panel either directly or, if the sticker interstitial
         * is loaded, through that ad's onAdClosed; offline it only shows a toast.
         */
        private void openBackgroundPack() {

            if (isNetworkAvailable()) {

                hideEditPanels();
                if (stickerAd.isLoaded()) {

                    /* SHOW AD HERE
                    *
                    * */
                    stickerAd.show();

                } else {

                    showBackgroundPanel();
                }
            } else {

                showToast(getResources().getString(R.string.enable_internet_for_bg));
            }
        }

        class BottomViewHolder extends RecyclerView.ViewHolder {

            private final ImageView iconView;

            BottomViewHolder(View itemView) {

                super(itemView);
                iconView = itemView.findViewById(R.id.image);
                // Every holder sets the shared thumb size to (screenWidth - screenWidth / 4) / 2,
                // matching the bar height, e.g. 405×405 on a 1080 px screen, with 5 px margins.
                thumbWidth = (screenWidth - screenWidth / 4) / 2;
                thumbHeight = (screenWidth - screenWidth / 4) / 2;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(thumbWidth, thumbHeight);
                params.setMargins(5, 5, 5, 5);
                iconView.setLayoutParams(params);
            }
        }
    }

    /**
     * Text tool bar: icon i comes from textToolRes and a tap on position i runs case i of the
     * switch below.
     */
    public class TextToolAdapter extends RecyclerView.Adapter<TextToolAdapter.TextToolViewHolder> {

        @Override
        public TextToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new TextToolViewHolder(getLayoutInflater().inflate(R.layout.item_rv_text, parent, false));
        }

        @Override
        public void onBindViewHolder(final TextToolViewHolder holder, int position) {

            Picasso.with(BackgroundsActivity.this).load(textToolRes[position]).into(holder.iconView);

            holder.iconView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Successful branches return early; only the Add Text hint and the "please add
                    // text" fallbacks reach the single toast.show() at the end, so each branch
                    // that breaks must assign toast.
                    Toast toast;
                    switch (holder.getAdapterPosition()) {
                        /* ADD TEXT
                        *
                        * */
                        case 0:
                            // Each tap adds a new text sticker with default text, a transparent
                            // background drawable and centred alignment, sized to its text before
                            // it is added.
                            TextSticker newTextSticker = new TextSticker(BackgroundsActivity.this);
                            newTextSticker.setText("Hello, world!");
                            Drawable drawable = ContextCompat.getDrawable(BackgroundsActivity.this, R.drawable.sticker_transparent_background);
                            if (drawable != null) {

                                newTextSticker.setDrawable(drawable);
                            }
                            newTextSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                            newTextSticker.resizeText();
                            stickerView.addSticker(newTextSticker);
                            toast = Toast.makeText(BackgroundsActivity.this, "Double tap text to edit text", Toast.LENGTH_LONG);
                            break;
                        /* BOLD
                        *
                        * */
                        case 1:

                            // The styling tools act on the current sticker only when it is a
                            // TextSticker; otherwise the user is told to add text.
                            if (stickerView.getCurrentSticker() instanceof TextSticker) {

                                ((TextSticker) stickerView.getCurrentSticker()).setBold(true);
                                stickerView.invalidate();
                                return;

                            } else {

                                toast = Toast.makeText(BackgroundsActivity.this, "please add text ", Toast.LENGTH_SHORT);
                                break;
                            }
                        /* ITALIC
                        * */
                        case constantTwo:

                            // Italic is imitated with a horizontal skew of -0.25 rather than a
                            // font style.
                            if (stickerView.getCurrentSticker() instanceof TextSticker) {

                                ((TextSticker) stickerView.getCurrentSticker()).setTextSkewX(-0.25f);
                                stickerView.invalidate();
                                return;

                            } else {

                                toast = Toast.makeText(BackgroundsActivity.this, "please add text ", Toast.LENGTH_SHORT);
                                break;
                            }
                        /* UNDER LINE
                        * */
                        case 3:

                            if (stickerView.getCurrentSticker() instanceof TextSticker) {

                                ((TextSticker) stickerView.getCurrentSticker()).setUnderline(true);
                                stickerView.invalidate();
                                return;

                            } else {

                                toast = Toast.makeText(BackgroundsActivity.this, "please add text ", Toast.LENGTH_SHORT);
                                break;
                            }
                        /* FONT
                        * */
                        case 4:

                            if (stickerView.getCurrentSticker() instanceof TextSticker) {

                                // Font names come from FontProvider; the chosen name plus ".ttf"
                                // is loaded from assets, so "Name" becomes "Name.ttf", and
                                // createFromAsset throws if that file is absent.
                                final List<String> fonts = fontHelper.getFontNames();
                                FontsAdapter fontsAdapter = new FontsAdapter(BackgroundsActivity.this, fonts, fontHelper);
                                new android.support.v7.app.AlertDialog.Builder(BackgroundsActivity.this).setTitle("SELECT FONT").setAdapter(fontsAdapter, new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {

                                        // textSticker is set in onCreate and after each text
                                        // update, so this check passes once onCreate has run; the
                                        // typeface goes to the current sticker, not to this field.
                                        if (textSticker != null) {

                                            String font = fonts.get(which) + ".ttf";
                                            Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), font);
                                            ((TextSticker) stickerView.getCurrentSticker()).setTypeface(typeface);
                                            ((TextSticker) stickerView.getCurrentSticker()).resizeText();
                                            stickerView.invalidate();
                                        }
                                    }
                                }).show();
                                return;

                            } else {

                                toast = Toast.makeText(BackgroundsActivity.this, "please add text ", Toast.LENGTH_SHORT);
                                break;
                            }
                        case 5:
                            /* SELECT COLOR
                            *
                            * */
                            if (stickerView.getCurrentSticker() instanceof TextSticker) {

                                // The colour picker opens at white with a circular wheel of
                                // density 8; the OK handler re-checks the current sticker because
                                // the selection may have changed while the dialog was open.
                                ColorPickerDialogBuilder.with(BackgroundsActivity.this).setTitle("select color").initialColor(Color.WHITE).wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE).density(8).setPositiveButton("ok", new ColorPickerClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {

                                        if (stickerView.getCurrentSticker() instanceof TextSticker) {

                                            ((TextSticker) stickerView.getCurrentSticker()).setTextColor(selectedColor);
                                            stickerView.invalidate();
                                        }
                                    }
                                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                }).build().show();
                                return;

                            } else {

                                toast = Toast.makeText(BackgroundsActivity.this, "please add text ", Toast.LENGTH_SHORT);
                                break;
                            }
                        case 6:
                            /* CHANGE SIZE
                            *
                            * */
                            if (stickerView.getCurrentSticker() instanceof TextSticker) {

                                // Size, shadow and opacity each open one adjustment panel and hide
                                // the tool list and the other two panels; that panel's OK button
                                // restores the tool list.
                                textToolsList.setVisibility(View.GONE);
                                shadowPanel.setVisibility(View.GONE);
                                opacityPanel.setVisibility(View.GONE);
                                sizePanel.setVisibility(View.VISIBLE);
                                return;

                            } else {

                                toast = Toast.makeText(BackgroundsActivity.this, "please add text ", Toast.LENGTH_SHORT);
                                break;
                            }
                        case 7:
                            /* CHANGE SHADOW
                            *
                            * */
                            if (stickerView.getCurrentSticker() instanceof TextSticker) {

                                textToolsList.setVisibility(View.GONE);
                                shadowPanel.setVisibility(View.VISIBLE);
                                opacityPanel.setVisibility(View.GONE);
                                sizePanel.setVisibility(View.GONE);
                                return;

                            } else {

                                toast = Toast.makeText(BackgroundsActivity.this, "please add text ", Toast.LENGTH_SHORT);
                                break;
                            }
                        case 8:
                            /* CHANGE OPACITY
                            *
                            * */
                            if (stickerView.getCurrentSticker() instanceof TextSticker) {

                                textToolsList.setVisibility(View.GONE);
                                shadowPanel.setVisibility(View.GONE);
                                opacityPanel.setVisibility(View.VISIBLE);
                                sizePanel.setVisibility(View.GONE);
                                return;

                            } else {

                                toast = Toast.makeText(BackgroundsActivity.this, "please add text ", Toast.LENGTH_SHORT);
                                break;
                            }
                        // Positions beyond the nine tools do nothing, and returning here keeps
                        // toast.show() from running with toast unassigned.
                        default:
                            return;
                    }
                    toast.show();
                }
            });
        }

        @Override
        public int getItemCount() {

            return textToolRes.length;
        }

        class TextToolViewHolder extends RecyclerView.ViewHolder {

            private final ImageView iconView;

            TextToolViewHolder(View itemView) {

                super(itemView);
                iconView = itemView.findViewById(R.id.image_rv_text);
            }
        }
    }

    /* ASYNCTASK TO SAVE ALL THE STICKERS INTO SDCARD
    * */
    @SuppressLint("StaticFieldLeak")
    private class SaveImagesTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Holds the last bitmap downloaded, which doInBackground returns.
         */
        Bitmap currentBitmap;
        /**
         * Its own progress dialog, shadowing the activity's loadingDialog; created with the task
         * and shown in onPreExecute.
         */
        private final DownloadProgressDialog loadingDialog = new DownloadProgressDialog(BackgroundsActivity.this);

        /**
         * Downloads each URL in order on the worker thread and saves it under the matching name in
         * the current pack folder. A failed download is skipped; missing read or write permission
         * stops the loop and returns null. Any other exception is logged and the bitmaps saved so
         * far are kept.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {

            try {

                for (int i = 0; i < downloadUrls.size(); i++) {

                    currentBitmap = downloadBitmap(downloadUrls.get(i));
                    if (currentBitmap != null) {

                        if ((ActivityCompat.checkSelfPermission(BackgroundsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                                || (ActivityCompat.checkSelfPermission(BackgroundsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                            return null;

                        } else {

                            saveBitmapToStorage(downloadFileNames.get(i), currentBitmap);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return currentBitmap;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // Both dialogs close and the pack is read back from its folder, which shows it in mode
            // 2; if nothing was saved the folder may not exist and the grid opens empty.
            loadingDialog.dismiss();
            selectionDialog.dismiss();
            new LoadSavedBackgroundsTask().execute(packFolder);
        }
    }

    /* ASYNCTASK TO LOAD THE SAVED STICKERS FROM SDCARD
    * */
    @SuppressLint("StaticFieldLeak")
    private class LoadSavedBackgroundsTask extends AsyncTask<String, Void, Void> {

        /**
         * Reads the pack named by its argument from storage on a worker thread, then shows it in
         * the selection dialog as mode 2; a progress dialog covers the load.
         */
        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(String... params) {

            // The folder name is fixed when execute is called, while rootFolder is still read from
            // the field when this runs.
            loadSavedBitmaps(params[0]);
            return null;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = new ProgressDialog(BackgroundsActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("loading...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);
            // The mode-2 adapter is built only now, after savedBitmaps is filled, and then the
            // dialog is shown.
            overlayAdapter = new OverlayAdapter(2);
            overlayList.setAdapter(overlayAdapter);
            overlayAdapter.notifyDataSetChanged();
            progressDialog.dismiss();
            selectionDialog.show();
        }
    }
}
