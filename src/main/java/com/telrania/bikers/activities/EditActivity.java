/*
 * Shows a photo loaded from the "path" intent extra and lets the user layer sticker images on it.
 * The user moves through four main categories, a horizontal subcategory list and a two-column
 * image grid. Each grid tap loads a drawable into a StickerView, which is added to the sticker
 * container or replaces one already there, and the seek bar sets the opacity of whichever sticker
 * is active. Bitmaps pass to BeautifyActivity, EraseCropActivity and CropActivity through their
 * static fields, and results come back through onActivityResult under request codes 1 and 2.
 * Before category and save navigation an ad may be shown, and every ad dismissal path reads the
 * shared categoryIndex to pick the next screen, so that field must be set before any ad is shown.
 */
package com.telrania.bikers.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telrania.bikers.R;
import com.telrania.bikers.MultiTouchListener;
import com.telrania.bikers.util.ImageLoader;
import com.telrania.bikers.view.StickerView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class EditActivity extends AppCompatActivity
{
    /**
     * Colour values read in onCreate; primaryColor tints the selected main category or subcategory
     * and blackColor tints the rest.
     */
    private int primaryColor;
    private int blackColor;
    /**
     * Display width in pixels, read once in onCreate; it is passed to the photo loader and sets
     * the widths of grid cells and subcategory items.
     */
    private int screenWidth;

    private LinearLayout mainCategoryLayout;
    private ImageView bikerIcon;
    private ImageView stylesIcon;
    private ImageView beautyIcon;
    private ImageView backgroundIcon;
    private TextView bikerText;
    private TextView stylesText;
    private TextView beautyText;
    private TextView backgroundText;

    private RecyclerView categoriesList;
    private CategoryAdapter categoryAdapter;

    private ImageView backButton;
    private FrameLayout imagesContainer;
    private RecyclerView imagesList;
    private StickerImageAdapter stickerAdapter;
    private TextView lineText;
    private FrameLayout stickersContainer;
    private RelativeLayout seekBarLayout;
    private SeekBar alphaSeekBar;

    private FrameLayout saveContainer;
    private ImageView photoView;
    private Bitmap photoBitmap;
    /**
     * Sticker that the opacity seek bar, the erase button and the request-code-2 result act on;
     * null until a sticker is added, and set back to null after the last one is removed.
     */
    private StickerView activeSticker;

    private com.facebook.ads.InterstitialAd mFbInterstitialAd;
    private InterstitialAd mAdMobInterstitial;
    private NativeAd nativeAd;
    /**
     * Non-cancelable dialog shown during the 1000 or 1500 ms wait before an ad is chosen.
     */
    private Dialog loadingDialog;
    /**
     * Selected main category, 0 to 3, as set in onMainCategoryClick; the save button also sets it
     * to 3. Ad dismissal routes by it: 3 opens the crop screen, 2 opens BeautifyActivity and any
     * other value shows the subcategory list.
     */
    private int categoryIndex;
    /**
     * Measured size of the photo view, filled in by the one-shot pre-draw listener; both stay 0
     * until then, and the save container and every new sticker take this size.
     */
    private int photoWidth;
    private int photoHeight;

    /**
     * Parallel to categoryNames: row 0 holds the four biker subcategories and row 1 the nine style
     * subcategories. Only these two rows exist, and the callers' routing sends only categoryIndex
     * 0 or 1 to showCategoryItems.
     */
    private final int[][] categoryIconIds = {
            {R.drawable.icon_biker_trendy, R.drawable.icon_biker_future, R.drawable.icon_biker_vintage, R.drawable.icon_biker_current},
            {R.drawable.icon_hair, R.drawable.icon_beard, R.drawable.icon_mustache, R.drawable.icon_tattoo, R.drawable.icon_sunglass,
                    R.drawable.icon_lens, R.drawable.icon_tie, R.drawable.icon_scarf, R.drawable.icon_cap}
    };
    private final String[][] categoryNames = {
            {"Trendy", "Future", "Vintage", "Current"}, {"Hairs", "Beard", "Mustache", "Tattoo", "SunGlass", "lens", "Tie", "Scarf", "Cap"}
    };

    /**
     * Indexed as [categoryIndex][subcategory position][image], with the second level following the
     * order of categoryIconIds, so styles row 3 is the tattoo set. Inner rows differ in length
     * (eight trendy images but seven current ones), and StickerImageAdapter takes its item count
     * from the chosen row.
     */
    private final int[][][] imageIds = {
            {
                    {R.drawable.image_bike_trendy_01, R.drawable.image_bike_trendy_02, R.drawable.image_bike_trendy_03,
                            R.drawable.image_bike_trendy_04, R.drawable.image_bike_trendy_05, R.drawable.image_bike_trendy_06,
                            R.drawable.image_bike_trendy_07, R.drawable.image_bike_trendy_08},
                    {R.drawable.image_bike_future_01, R.drawable.image_bike_future_02, R.drawable.image_bike_future_03,
                            R.drawable.image_bike_future_04, R.drawable.image_bike_future_05, R.drawable.image_bike_future_06,
                            R.drawable.image_bike_future_07, R.drawable.image_bike_future_08},
                    {R.drawable.image_bike_vintage_01, R.drawable.image_bike_vintage_02, R.drawable.image_bike_vintage_03,
                            R.drawable.image_bike_vintage_04, R.drawable.image_bike_vintage_05, R.drawable.image_bike_vintage_06,
                            R.drawable.image_bike_vintage_07, R.drawable.image_bike_vintage_08},
                    {R.drawable.image_bike_current_01, R.drawable.image_bike_current_02, R.drawable.image_bike_current_03,
                            R.drawable.image_bike_current_04, R.drawable.image_bike_current_05, R.drawable.image_bike_current_06,
                            R.drawable.image_bike_current_07}
            },
            {
                    {R.drawable.image_men_hair_01, R.drawable.image_men_hair_02, R.drawable.image_men_hair_03, R.drawable.image_men_hair_04,
                            R.drawable.image_men_hair_05, R.drawable.image_men_hair_06, R.drawable.image_men_hair_07,
                            R.drawable.image_men_hair_08, R.drawable.image_men_hair_09, R.drawable.image_men_hair_010,
                            R.drawable.image_men_hair_011, R.drawable.image_men_hair_012, R.drawable.image_men_hair_013,
                            R.drawable.image_men_hair_014, R.drawable.image_men_hair_015},
                    {R.drawable.image_men_beard_01, R.drawable.image_men_beard_02, R.drawable.image_men_beard_03, R.drawable.image_men_beard_04
                            , R.drawable.image_men_beard_05, R.drawable.image_men_beard_06, R.drawable.image_men_beard_07,
                            R.drawable.image_men_beard_08, R.drawable.image_men_beard_09, R.drawable.image_men_beard_010,
                            R.drawable.image_men_beard_011, R.drawable.image_men_beard_012, R.drawable.image_men_beard_013,
                            R.drawable.image_men_beard_014, R.drawable.image_men_beard_015, R.drawable.image_men_beard_016,
                            R.drawable.image_men_beard_017, R.drawable.image_men_beard_018},
                    {R.drawable.image_men_mustache_01, R.drawable.image_men_mustache_02, R.drawable.image_men_mustache_03,
                            R.drawable.image_men_mustache_04, R.drawable.image_men_mustache_05, R.drawable.image_men_mustache_06,
                            R.drawable.image_men_mustache_07, R.drawable.image_men_mustache_08, R.drawable.image_men_mustache_09,
                            R.drawable.image_men_mustache_010, R.drawable.image_men_mustache_011},
                    {R.drawable.image_tatto_01, R.drawable.image_tatto_02, R.drawable.image_tatto_03, R.drawable.image_tatto_04,
                            R.drawable.image_tatto_05, R.drawable.image_tatto_06, R.drawable.image_tatto_07, R.drawable.image_tatto_08,
                            R.drawable.image_tatto_09, R.drawable.image_tatto_010, R.drawable.image_tatto_011, R.drawable.image_tatto_012,
                            R.drawable.image_tatto_013, R.drawable.image_tatto_014, R.drawable.image_tatto_015, R.drawable.image_tatto_016,
                            R.drawable.image_tatto_017, R.drawable.image_tatto_018, R.drawable.image_tatto_019, R.drawable.image_tatto_020,
                            R.drawable.image_tatto_021, R.drawable.image_tatto_022, R.drawable.image_tatto_023, R.drawable.image_tatto_024,
                            R.drawable.image_tatto_025, R.drawable.image_tatto_026, R.drawable.image_tatto_027, R.drawable.image_tatto_028,
                            R.drawable.image_tatto_029, R.drawable.image_tatto_030, R.drawable.image_tatto_031, R.drawable.image_tatto_032,
                            R.drawable.image_tatto_033, R.drawable.image_tatto_034, R.drawable.image_tatto_035, R.drawable.image_tatto_036,
                            R.drawable.image_tatto_037, R.drawable.image_tatto_038, R.drawable.image_tatto_039, R.drawable.image_tatto_040},
                    {R.drawable.image_sun_glass_01, R.drawable.image_sun_glass_02, R.drawable.image_sun_glass_03,
                            R.drawable.image_sun_glass_04, R.drawable.image_sun_glass_05, R.drawable.image_sun_glass_06,
                            R.drawable.image_sun_glass_07, R.drawable.image_sun_glass_08, R.drawable.image_sun_glass_09,
                            R.drawable.image_sun_glass_010, R.drawable.image_sun_glass_011, R.drawable.image_sun_glass_012,
                            R.drawable.image_sun_glass_013, R.drawable.image_sun_glass_014, R.drawable.image_sun_glass_015,
                            R.drawable.image_sun_glass_016, R.drawable.image_sun_glass_017, R.drawable.image_sun_glass_018,
                            R.drawable.image_sun_glass_019},
                    {R.drawable.image_lens_01, R.drawable.image_lens_02, R.drawable.image_lens_03, R.drawable.image_lens_04,
                            R.drawable.image_lens_05, R.drawable.image_lens_06, R.drawable.image_lens_07, R.drawable.image_lens_08,
                            R.drawable.image_lens_09, R.drawable.image_lens_010, R.drawable.image_lens_011, R.drawable.image_lens_012,
                            R.drawable.image_lens_013, R.drawable.image_lens_014, R.drawable.image_lens_015, R.drawable.image_lens_016,
                            R.drawable.image_lens_017, R.drawable.image_lens_018, R.drawable.image_lens_019, R.drawable.image_lens_020,
                            R.drawable.image_lens_021, R.drawable.image_lens_022, R.drawable.image_lens_023},
                    {R.drawable.image_tie_01, R.drawable.image_tie_02, R.drawable.image_tie_03, R.drawable.image_tie_04,
                            R.drawable.image_tie_05, R.drawable.image_tie_06, R.drawable.image_tie_012, R.drawable.image_tie_014,
                            R.drawable.image_tie_016, R.drawable.image_tie_018, R.drawable.image_tie_019, R.drawable.image_tie_020,
                            R.drawable.image_tie_021},
                    {R.drawable.image_scarf_01, R.drawable.image_scarf_02, R.drawable.image_scarf_03, R.drawable.image_scarf_04,
                            R.drawable.image_scarf_05, R.drawable.image_scarf_06, R.drawable.image_scarf_07, R.drawable.image_scarf_08,
                            R.drawable.image_scarf_09, R.drawable.image_scarf_010, R.drawable.image_scarf_011, R.drawable.image_scarf_013,
                            R.drawable.image_scarf_014},
                    {R.drawable.image_cap_01, R.drawable.image_cap_02, R.drawable.image_cap_03, R.drawable.image_cap_04,
                            R.drawable.image_cap_05, R.drawable.image_cap_06, R.drawable.image_cap_07, R.drawable.image_cap_08,
                            R.drawable.image_cap_09, R.drawable.image_cap_010, R.drawable.image_cap_011, R.drawable.image_cap_012,
                            R.drawable.image_cap_013, R.drawable.image_cap_014, R.drawable.image_cap_015, R.drawable.image_cap_016,
                            R.drawable.image_cap_017, R.drawable.image_cap_018, R.drawable.image_cap_019, R.drawable.image_cap_020,
                            R.drawable.image_cap_021, R.drawable.image_cap_022, R.drawable.image_cap_023, R.drawable.image_cap_024}
            }
    };

    /**
     * Takes a 1-based number, one more than categoryIndex: 1 biker, 2 styles, 3 beauty, 4
     * background. All four icons and labels are reset to black first, so afterwards exactly one is
     * tinted, or none for -1 and any other value.
     */
    private void highlightCategory(int category)
    {
        this.bikerIcon.setColorFilter(this.blackColor);
        this.stylesIcon.setColorFilter(this.blackColor);
        this.beautyIcon.setColorFilter(this.blackColor);
        this.backgroundIcon.setColorFilter(this.blackColor);
        this.bikerText.setTextColor(this.blackColor);
        this.stylesText.setTextColor(this.blackColor);
        this.beautyText.setTextColor(this.blackColor);
        this.backgroundText.setTextColor(this.blackColor);
        switch (category)
        {
            case -1:
            default:
                return;
            case 1:
                this.bikerIcon.setColorFilter(this.primaryColor);
                this.bikerText.setTextColor(this.primaryColor);
                return;
            case 2:
                this.stylesIcon.setColorFilter(this.primaryColor);
                this.stylesText.setTextColor(this.primaryColor);
                return;
            case 3:
                this.beautyIcon.setColorFilter(this.primaryColor);
                this.beautyText.setTextColor(this.primaryColor);
                return;
            case 4:
                this.backgroundIcon.setColorFilter(this.primaryColor);
                this.backgroundText.setTextColor(this.primaryColor);
                return;
        }
    }

    /**
     * Hides every bottom panel and the back button but leaves the photo and sticker layers alone;
     * callers then show only the panel they need.
     */
    private void hideAllPanels()
    {
        this.backButton.setVisibility(View.GONE);
        this.categoriesList.setVisibility(View.GONE);
        this.mainCategoryLayout.setVisibility(View.GONE);
        this.imagesContainer.setVisibility(View.GONE);
        this.lineText.setVisibility(View.GONE);
        this.seekBarLayout.setVisibility(View.GONE);
    }

    /**
     * Gives the save container the photo view's measured size, centred, so the later drawing-cache
     * capture covers the photo area; it must run after the pre-draw listener has set photoWidth
     * and photoHeight.
     */
    private void centerSaveContainer()
    {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.photoWidth, this.photoHeight);
        params.gravity = Gravity.CENTER;
        this.saveContainer.setLayoutParams(params);
    }

    /**
     * On close, a fresh AdMob request is started so another interstitial can be ready next time,
     * then the categoryIndex routing shared by the other ad paths picks the next screen. The
     * remaining callbacks are left empty.
     */
    private void setupAdMobListener()
    {
        this.mAdMobInterstitial.setAdListener(new AdListener()
        {
            public void onAdClosed()
            {
                EditActivity.this.mAdMobInterstitial.loadAd(new AdRequest.Builder().build());
                if (EditActivity.this.categoryIndex == 3)
                {
                    EditActivity.this.openCropScreen();
                    return;
                }
                if (EditActivity.this.categoryIndex == 2)
                {
                    BeautifyActivity.setPhoto(EditActivity.this.photoBitmap);
                    EditActivity.this.startActivityForResult(new Intent(EditActivity.this, BeautifyActivity.class), 1);
                    return;
                }
                EditActivity.this.showCategoryItems();
            }

            public void onAdFailedToLoad(int errorCode)
            {
            }

            public void onAdLeftApplication()
            {
            }

            public void onAdLoaded()
            {
            }

            public void onAdOpened()
            {
            }
        });
    }

    /**
     * Needs mFbInterstitialAd already constructed, as onCreate does just before this call. The
     * listener is registered before the first loadAd, and on dismissal the ad is reloaded and
     * navigation follows categoryIndex as in the AdMob handler.
     */
    private void setupFacebookInterstitial()
    {
        this.mFbInterstitialAd.setAdListener(new InterstitialAdListener()
        {
            public void onAdClicked(Ad ad)
            {
            }

            public void onAdLoaded(Ad ad)
            {
            }

            public void onError(Ad ad, AdError adError)
            {
            }

            public void onInterstitialDismissed(Ad ad)
            {
                EditActivity.this.mFbInterstitialAd.loadAd();
                if (EditActivity.this.categoryIndex == 3)
                {
                    EditActivity.this.openCropScreen();
                    return;
                }
                if (EditActivity.this.categoryIndex == 2)
                {
                    BeautifyActivity.setPhoto(EditActivity.this.photoBitmap);
                    EditActivity.this.startActivityForResult(new Intent(EditActivity.this, BeautifyActivity.class), 1);
                    return;
                }
                EditActivity.this.showCategoryItems();
            }

            public void onInterstitialDisplayed(Ad ad)
            {
            }

            public void onLoggingImpression(Ad ad)
            {
            }
        });
        this.mFbInterstitialAd.loadAd();
    }

    /**
     * Builds a new CategoryAdapter for the current categoryIndex on each call, so the subcategory
     * highlight starts out empty every time the list is opened.
     */
    private void showCategoryItems()
    {
        hideAllPanels();
        this.categoriesList.setVisibility(View.VISIBLE);
        this.backButton.setVisibility(View.VISIBLE);
        if (this.categoryAdapter != null)
        {
            this.categoryAdapter = null;
        }
        this.categoryAdapter = new CategoryAdapter(this.categoryIconIds[this.categoryIndex], this.categoryNames[this.categoryIndex]);
        this.categoriesList.setAdapter(this.categoryAdapter);
    }

    /**
     * Takes every sticker out of edit mode before the capture, stores the save container's
     * rendered drawing cache in CropActivity.currentBitmap, then starts CropActivity and finishes
     * this activity.
     */
    private void openCropScreen()
    {
        int i = 0;
        while (i < this.stickersContainer.getChildCount())
        {
            ((StickerView)this.stickersContainer.getChildAt(i)).setInEdit(false);
            i += 1;
        }
        // The cache must be enabled for getDrawingCache to return the rendered container, and a
        // new Bitmap is created from it before the cache is disabled again.
        this.saveContainer.setDrawingCacheEnabled(true);
        CropActivity.currentBitmap = Bitmap.createBitmap(this.saveContainer.getDrawingCache());
        this.saveContainer.setDrawingCacheEnabled(false);
        startActivity(new Intent(this, CropActivity.class));
        finish();
    }

    /**
     * Returns 100dp in pixels. For example, at density 3.0 it gives 300px. It is used as the
     * thumbnail height.
     */
    private float getDefaultSizePx()
    {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0F, getResources().getDisplayMetrics());
    }

    /**
     * Returns true only when the connectivity service exists, an active network is reported and
     * that network is connected; any missing piece gives false.
     */
    private boolean isNetworkConnected()
    {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm != null)
        {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null)
            {
                if (ni.isConnected())
                {
                    connected = true;
                }
            }
        }
        return connected;
    }

    /**
     * Prepares the native ad that the delayed runnables may hand to showNativeAdDialog; the
     * listener only logs, so callers check isAdLoaded at the moment they want to show it.
     */
    private void loadNativeAd()
    {
        this.nativeAd = new NativeAd(this, getResources().getString(R.string.facebook_native_full));
        this.nativeAd.setAdListener(new NativeAdListener()
        {
            public void onAdClicked(Ad ad)
            {
            }

            public void onAdLoaded(Ad ad)
            {
                Log.i("fbnativeaddialog edit", "loaded ");
            }

            public void onError(Ad ad, AdError error)
            {
                Log.i("fbnativeaddialog edit", "error " + error.getErrorMessage());
            }

            public void onLoggingImpression(Ad ad)
            {
            }

            public void onMediaDownloaded(Ad ad)
            {
            }
        });
        this.nativeAd.loadAd();
    }

    /**
     * Wraps the native ad in a non-cancelable NativeAdDialog whose dismissal runs the
     * categoryIndex routing. Without a network the dialog is skipped and the same routing runs at
     * once, so the flow continues without the ad.
     */
    public void showNativeAdDialog(NativeAd ad)
    {
        NativeAdDialog dialog = new NativeAdDialog(this, ad);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface)
            {
                if (EditActivity.this.categoryIndex == 3)
                {
                    EditActivity.this.openCropScreen();
                    return;
                }
                if (EditActivity.this.categoryIndex == 2)
                {
                    BeautifyActivity.setPhoto(EditActivity.this.photoBitmap);
                    EditActivity.this.startActivityForResult(new Intent(EditActivity.this, BeautifyActivity.class), 1);
                    return;
                }
                EditActivity.this.showCategoryItems();
            }

        });
        if (isNetworkConnected())
        {
            dialog.show();
        } else
            {
            if (this.categoryIndex == 3)
            {
                openCropScreen();
                return;
            }
            if (this.categoryIndex == 2)
            {
                BeautifyActivity.setPhoto(this.photoBitmap);
                startActivityForResult(new Intent(this, BeautifyActivity.class), 1);
                return;
            }
            showCategoryItems();
        }
    }

    /**
     * Request code 1 comes from BeautifyActivity, and its static photo replaces both the working
     * bitmap and the photo view. Request code 2 comes from EraseCropActivity, and the erased
     * bitmap goes into the sticker that is active when the result arrives. Any other code, or a
     * result other than OK, changes nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            this.photoBitmap = BeautifyActivity.photo;
            this.photoView.setImageBitmap(this.photoBitmap);
        }
        if (requestCode == 2 && resultCode == RESULT_OK)
        {
            this.activeSticker.setBitmap(EraseCropActivity.erasedBitmap);
        }
    }

    /**
     * Replaces the default back action with a confirmation dialog; only the Exit button finishes
     * the activity, and Cancel just closes the dialog.
     */
    public void onBackPressed()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit?");
        builder.setMessage("Are you sure want to exit?");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton("Exit", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                EditActivity.this.finish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Looks up every view before attaching listeners to it, loads the photo, then creates the ad
     * objects and loadingDialog last; those are used only from click handlers and callbacks that
     * run after onCreate returns.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_macho);
        primaryColor = getResources().getColor(R.color.colorPrimary);
        blackColor = getResources().getColor(R.color.black);
        // The width from these metrics is kept in screenWidth for the photo load and for the cell
        // sizes of both lists.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        this.mainCategoryLayout = findViewById(R.id.ll_category_main);
        this.bikerIcon = findViewById(R.id.image_biker);
        this.stylesIcon = findViewById(R.id.image_styles);
        this.beautyIcon = findViewById(R.id.image_beauty);
        this.backgroundIcon = findViewById(R.id.image_background);
        this.bikerText = findViewById(R.id.text_biker);
        this.stylesText = findViewById(R.id.text_styles);
        this.beautyText = findViewById(R.id.text_beauty);
        this.backgroundText = findViewById(R.id.text_background);
        // -1 clears all highlights, so no main category appears selected at start.
        highlightCategory(-1);
        this.categoriesList = findViewById(R.id.rv_categories);
        // Subcategories scroll in one horizontal row; CategoryViewHolder sizes each item from
        // screenWidth.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.categoriesList.setLayoutManager(layoutManager);
        this.backButton = findViewById(R.id.image_back);
        // Back returns from the subcategory list to the row of four main categories.
        this.backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                EditActivity.this.hideAllPanels();
                EditActivity.this.backButton.setVisibility(View.GONE);
                EditActivity.this.mainCategoryLayout.setVisibility(View.VISIBLE);
            }
        });
        this.imagesContainer = findViewById(R.id.fl_rv_images);
        this.imagesList = findViewById(R.id.rv_images);
        // Two columns, matching ImageViewHolder's cell width of half the screen.
        layoutManager = new GridLayoutManager(this, 2);
        this.imagesList.setLayoutManager(layoutManager);
        // Closing the image grid leaves the subcategory list showing, so the back button is shown
        // again.
        findViewById(R.id.image_rv_images_hide).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                EditActivity.this.imagesContainer.setVisibility(View.GONE);
                EditActivity.this.backButton.setVisibility(View.VISIBLE);
            }
        });
        this.lineText = findViewById(R.id.text_line);
        this.stickersContainer = findViewById(R.id.fl_stickers);
        this.seekBarLayout = findViewById(R.id.rl_sb);
        this.alphaSeekBar = findViewById(R.id.sb_alpha);
        // Progress is passed straight to the active sticker as its opacity, and new stickers set
        // it to 255; with no active sticker, moves are ignored.
        this.alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if (EditActivity.this.activeSticker != null)
                {
                    EditActivity.this.activeSticker.setOpacity(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }

        });
        // The back button comes back only when the main category row is hidden; while that row is
        // showing, back stays hidden, as the back button handler leaves it.
        findViewById(R.id.image_sb_hide).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                EditActivity.this.seekBarLayout.setVisibility(View.GONE);
                if (EditActivity.this.mainCategoryLayout.getVisibility() == View.GONE)
                {
                    EditActivity.this.backButton.setVisibility(View.VISIBLE);
                }
            }
        });
        this.saveContainer = findViewById(R.id.fl_save);
        this.photoView = findViewById(R.id.image);
        // Without a path the activity stays open with an empty photo view and photoWidth and
        // photoHeight stay 0, so the toast is the only feedback.
        String filePath = getIntent().getStringExtra("path");
        if (filePath != null)
        {
            // The photo is loaded with the screen width passed to ImageLoader; the view's final
            // size is known only after layout, which the listener below waits for.
            this.photoBitmap = new ImageLoader(this).loadBitmap(filePath, this.screenWidth);
            this.photoView.setImageBitmap(this.photoBitmap);
            // The listener removes itself on its first call, so the size is read once, and then
            // sizes the save container; returning true lets that frame draw.
            this.photoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
            {
                public boolean onPreDraw()
                {
                    EditActivity.this.photoView.getViewTreeObserver().removeOnPreDrawListener(this);
                    EditActivity.this.photoWidth = EditActivity.this.photoView.getMeasuredWidth();
                    EditActivity.this.photoHeight = EditActivity.this.photoView.getMeasuredHeight();
                    EditActivity.this.centerSaveContainer();
                    return true;
                }
            });
        } else
            {
            Toast.makeText(this, "unable to load image...", Toast.LENGTH_SHORT).show();
        }
        findViewById(R.id.image_zoom).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Each click installs a new MultiTouchListener as the touch listener of the save
                // container.
                EditActivity.this.saveContainer.setOnTouchListener(new MultiTouchListener());
            }
        });
        findViewById(R.id.image_save).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Set before any ad can be shown, so every dismissal path opens the crop screen.
                EditActivity.this.categoryIndex = 3;
                // With neither interstitial loaded, the wait and the ads are skipped and the crop
                // screen opens at once.
                if ((EditActivity.this.mFbInterstitialAd.isAdLoaded()) || (EditActivity.this.mAdMobInterstitial.isLoaded()))
                {
                    EditActivity.this.loadingDialog.show();
                    // After 1.5 s the native ad is shown if loaded, otherwise the AdMob
                    // interstitial if loaded, otherwise the crop screen opens directly.
                    new Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            EditActivity.this.loadingDialog.dismiss();
                            if (EditActivity.this.nativeAd.isAdLoaded() && EditActivity.this.nativeAd != null)
                            {
                                EditActivity.this.showNativeAdDialog(EditActivity.this.nativeAd);
                            } else if (EditActivity.this.mAdMobInterstitial.isLoaded())
                            {
                                EditActivity.this.mAdMobInterstitial.show();
                            } else
                            {
                                EditActivity.this.openCropScreen();
                            }
                        }
                    }, 1500);
                    return;
                }
                EditActivity.this.openCropScreen();
            }
        });
        // Erasing needs an active sticker; its bitmap and the photo go to EraseCropActivity
        // through static setters, and the edited sticker returns under request code 2.
        findViewById(R.id.image_erase).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (EditActivity.this.activeSticker != null)
                {
                    EraseCropActivity.setStickerBitmap(EditActivity.this.activeSticker.getImageBitmap());
                    EraseCropActivity.setSourceBitmap(EditActivity.this.photoBitmap);
                    EditActivity.this.startActivityForResult(new Intent(EditActivity.this, EraseCropActivity.class).putExtra("isSticker", true), 2);
                    return;
                }
                Toast.makeText(EditActivity.this, "please add stickers...", Toast.LENGTH_SHORT).show();
            }
        });
        // Ad units come from string resources. The AdMob listener is set right after loadAd and
        // before any show call can happen from a click.
        this.mFbInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.facebook_edit_full));
        setupFacebookInterstitial();
        loadNativeAd();
        this.mAdMobInterstitial = new InterstitialAd(getApplicationContext());
        this.mAdMobInterstitial.setAdUnitId(getString(R.string.ad_mob_full));
        this.mAdMobInterstitial.loadAd(new AdRequest.Builder().build());
        setupAdMobListener();
        // Non-cancelable, so only the delayed runnables close it, after the wait.
        this.loadingDialog = new Dialog(this);
        this.loadingDialog.setContentView(R.layout.dialog_ad);
        this.loadingDialog.setCancelable(false);
    }

    /**
     * Detaches both adapters, destroys the two Facebook ad objects and releases every sticker view
     * and the active sticker before the superclass teardown.
     */
    protected void onDestroy()
    {
        if (this.categoriesList != null)
        {
            this.categoriesList.setAdapter(null);
        }
        if (this.imagesList != null)
        {
            this.imagesList.setAdapter(null);
        }
        if (this.mFbInterstitialAd != null)
        {
            this.mFbInterstitialAd.destroy();
        }
        if (this.nativeAd != null)
        {
            this.nativeAd.destroy();
        }
        int i = 0;
        while (i < this.stickersContainer.getChildCount())
        {
            ((StickerView)this.stickersContainer.getChildAt(i)).release();
            i += 1;
        }
        if (this.activeSticker != null)
        {
            this.activeSticker.release();
        }
        Log.e("dest","macho");
        super.onDestroy();
    }

    /**
     * Maps the tapped row to a highlight number and a categoryIndex; an unknown id changes
     * neither, so the previous categoryIndex stays. If an interstitial is ready, a 1 s loading
     * dialog comes before the same ad choice the save button makes; otherwise navigation happens
     * at once.
     */
    public void onMainCategoryClick(final View view)
    {
        switch (view.getId())
        {
            case R.id.ll_biker:
                highlightCategory(1);
                this.categoryIndex = 0;
                break;
            case R.id.ll_styles:
                highlightCategory(2);
                this.categoryIndex = 1;
                break;
            case R.id.ll_beauty:
                highlightCategory(3);
                this.categoryIndex = 2;
                break;
            case R.id.ll_background:
                highlightCategory(4);
                this.categoryIndex = 3;
                break;
            default:
                break;
        }
        // Any loaded interstitial starts the wait; which ad is actually shown is decided inside
        // the runnable.
        if ((this.mFbInterstitialAd.isAdLoaded()) || (this.mAdMobInterstitial.isLoaded()))
        {
            this.loadingDialog.show();
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    EditActivity.this.loadingDialog.dismiss();
                    if ((EditActivity.this.nativeAd.isAdLoaded()) && (EditActivity.this.nativeAd != null))
                    {
                        EditActivity.this.showNativeAdDialog(EditActivity.this.nativeAd);
                        return;
                    }
                    if (EditActivity.this.mAdMobInterstitial.isLoaded())
                    {
                        EditActivity.this.mAdMobInterstitial.show();
                        return;
                    }
                    // When no ad is shown, routing uses the view id rather than categoryIndex; for
                    // the four known ids both lead to the same screen.
                    if (view.getId() == R.id.ll_background)
                    {
                        EditActivity.this.openCropScreen();
                        return;
                    }
                    if (view.getId() == R.id.ll_beauty)
                    {
                        BeautifyActivity.setPhoto(EditActivity.this.photoBitmap);
                        EditActivity.this.startActivityForResult(new Intent(EditActivity.this, BeautifyActivity.class), 1);
                        return;
                    }
                    EditActivity.this.showCategoryItems();
                }
            }, 1000);
            return;
        }
        if (view.getId() == R.id.ll_background)
        {
            openCropScreen();
            return;
        }
        if (view.getId() == R.id.ll_beauty)
        {
            BeautifyActivity.setPhoto(this.photoBitmap);
            startActivityForResult(new Intent(this, BeautifyActivity.class), 1);
            return;
        }
        showCategoryItems();
    }

    /**
     * Grid of sticker images for one subcategory. Its own categoryIndex field holds the
     * subcategory position, not the activity's main category, and is used only to build the
     * sticker key.
     */
    private class StickerImageAdapter extends RecyclerView.Adapter<StickerImageAdapter.ImageViewHolder>
    {
        /**
         * Drawable ids of the chosen subcategory; getItemCount follows its length.
         */
        private final int[] imageIds;
        private final int categoryIndex;

        class ImageViewHolder extends RecyclerView.ViewHolder
        {
            private final ImageView imageView;

            /**
             * Each cell is half the screen wide and 100dp tall with 5 px margins on each side; on
             * a 1080 px wide screen a cell is 540 px wide.
             */
            ImageViewHolder(View view)
            {
                super(view);
                this.imageView = view.findViewById(R.id.image_rv_images);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(EditActivity.this.screenWidth / 2, (int) EditActivity.this.getDefaultSizePx());
                params.setMargins(5, 5, 5, 5);
                this.imageView.setLayoutParams(params);
            }
        }

        private StickerImageAdapter(int[] imageIds, int categoryIndex)
        {
            this.imageIds = imageIds;
            this.categoryIndex = categoryIndex;
        }

        /**
         * Counts existing stickers with the same key, ignoring case, and remembers the index of
         * the last match; that is the view replaced when the key rule calls for replacement.
         */
        private void addSticker(Bitmap bitmap, String key)
        {
            int sameCount = 0;
            int position = 0;
            int i = 0;
            while (i < EditActivity.this.stickersContainer.getChildCount())
            {
                if (((StickerView) EditActivity.this.stickersContainer.getChildAt(i)).getKeyValue().equalsIgnoreCase(key))
                {
                    sameCount++;
                    position = i;
                }
                i++;
            }
            // key "5" is always added as a new sticker, key "7" allows two before replacing, any other key keeps one
            boolean replace;
            switch (key)
            {
                case "5":
                    replace = false;
                    break;
                case "7":
                    replace = sameCount >= 2;
                    break;
                default:
                    replace = sameCount == 1;
                    break;
            }
            // On both paths the image is shrunk to a quarter of each side with integer division,
            // so 800x600 becomes 200x150.
            StickerView sticker;
            if (replace)
            {
                // Replacing keeps the existing view and its listener and swaps only the bitmap;
                // the seek bar is not updated.
                sticker = (StickerView) EditActivity.this.stickersContainer.getChildAt(position);
                sticker.setBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 4, false));
                EditActivity.this.activeSticker = sticker;
            } else
                {
                // A new sticker is sized to the photo view, centred like the save container, and
                // gets its listener before it is added on top of the others.
                sticker = new StickerView(EditActivity.this);
                sticker.setSize(EditActivity.this.photoWidth, EditActivity.this.photoHeight);
                sticker.setBitmap(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 4, bitmap.getHeight() / 4, false));
                sticker.setOperationListener(new StickerView.OperationListener()
                {
                    // Drops the removed view. The last remaining child, the topmost, becomes
                    // active and the seek bar takes its opacity. With none left, the seek bar
                    // closes, back returns and activeSticker is cleared, so seek bar moves are
                    // ignored and erase shows its prompt.
                    public void onStickerRemoved(StickerView sticker)
                    {
                        EditActivity.this.stickersContainer.removeView(sticker);
                        if (EditActivity.this.stickersContainer.getChildCount() > 0)
                        {
                            sticker = (StickerView) EditActivity.this.stickersContainer.getChildAt(EditActivity.this.stickersContainer.getChildCount() - 1);
                            sticker.setInEdit(true);
                            EditActivity.this.activeSticker = sticker;
                            EditActivity.this.alphaSeekBar.setProgress(EditActivity.this.activeSticker.getOpacity());
                            return;
                        }
                        EditActivity.this.seekBarLayout.setVisibility(View.GONE);
                        EditActivity.this.backButton.setVisibility(View.VISIBLE);
                        EditActivity.this.activeSticker = null;
                    }

                    // Only one sticker is in edit mode at a time: all are cleared, then the
                    // selected one is set. The seek bar opens, hiding back, and shows the selected
                    // sticker's opacity.
                    public void onStickerSelected(StickerView sticker)
                    {
                        int i = 0;
                        while (i < EditActivity.this.stickersContainer.getChildCount())
                        {
                            ((StickerView) EditActivity.this.stickersContainer.getChildAt(i)).setInEdit(false);
                            i++;
                        }
                        sticker.setInEdit(true);
                        if (EditActivity.this.seekBarLayout.getVisibility() == View.GONE)
                        {
                            EditActivity.this.seekBarLayout.setVisibility(View.VISIBLE);
                            EditActivity.this.backButton.setVisibility(View.GONE);
                        }
                        EditActivity.this.activeSticker = sticker;
                        EditActivity.this.alphaSeekBar.setProgress(EditActivity.this.activeSticker.getOpacity());
                    }

                    public void onStickerChanged(StickerView sticker)
                    {
                    }
                });
                // Takes the existing stickers out of edit mode before the new one is added.
                int index = 0;
                while (index < EditActivity.this.stickersContainer.getChildCount())
                {
                    ((StickerView) EditActivity.this.stickersContainer.getChildAt(index)).setInEdit(false);
                    index++;
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(EditActivity.this.photoWidth, EditActivity.this.photoHeight);
                params.gravity = Gravity.CENTER;
                sticker.setLayoutParams(params);
                EditActivity.this.stickersContainer.addView(sticker);
                // The key is set after addView, and later addSticker calls count it among the
                // matches.
                sticker.setKeyValue(key);
                Log.e("tag", key);
                EditActivity.this.activeSticker = sticker;
                if (EditActivity.this.seekBarLayout.getVisibility() == View.GONE)
                {
                    EditActivity.this.seekBarLayout.setVisibility(View.VISIBLE);
                }
                Log.e("vis", "visited");
                // Each new sticker starts at 255; if the progress actually changes, the seek bar
                // listener passes 255 to the new sticker, because activeSticker already points at
                // it.
                EditActivity.this.alphaSeekBar.setProgress(255);
            }
            // Both paths close the image grid once a sticker has been placed.
            EditActivity.this.imagesContainer.setVisibility(View.GONE);
        }

        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new ImageViewHolder(EditActivity.this.getLayoutInflater().inflate(R.layout.item_rv_images, parent, false));
        }

        /**
         * The thumbnail loads only when the row is non-empty, while the click listener is set on
         * every bind.
         */
        public void onBindViewHolder(ImageViewHolder holder, int position)
        {
            if (this.imageIds.length > 0)
            {
                Picasso.with(EditActivity.this).load(this.imageIds[position]).into(holder.imageView);
            }
            holder.imageView.setOnClickListener(new View.OnClickListener()
            {
                // The adapter position is read at click time, and the full drawable is loaded into
                // a Target so the bitmap arrives in onBitmapLoaded; failures are ignored.
                public void onClick(View v)
                {
                    EditActivity.this.backButton.setVisibility(View.VISIBLE);
                    Picasso.with(EditActivity.this).load(StickerImageAdapter.this.imageIds[holder.getAdapterPosition()]).into(new Target()
                    {
                        public void onBitmapFailed(Drawable errorDrawable)
                        {
                        }

                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                        {
                            // The key is "1" for every biker image; for styles it is the
                            // subcategory position + 2, so Hairs gives "2", Tattoo "5", lens "7"
                            // and Cap "10". Under the rule in addSticker, biker images replace one
                            // another.
                            StickerImageAdapter.this.addSticker(bitmap, String.valueOf(EditActivity.this.categoryIndex == 0 ? 1 : StickerImageAdapter.this.categoryIndex + 2));
                        }

                        public void onPrepareLoad(Drawable placeHolderDrawable)
                        {
                        }
                    });
                }
            });
        }

        public int getItemCount()
        {
            return this.imageIds.length;
        }
    }

    /**
     * Horizontal list of subcategories for the current main category; selectedPosition stays -1
     * until a tap, and only that item is tinted primary.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>
    {
        private int selectedPosition = -1;
        private final String[] names;
        private final int[] iconIds;

        class CategoryViewHolder extends RecyclerView.ViewHolder
        {
            private final LinearLayout container;
            private final ImageView icon;
            private final TextView label;

            /**
             * For styles (categoryIndex 1) each item is (W - W/10) / 5 wide, so 1080 px gives
             * (1080 - 108) / 5 = 194 px and the nine items scroll. Otherwise items split the width
             * evenly, for example four biker items of 270 px.
             */
            CategoryViewHolder(View view, int itemCount)
            {
                super(view);
                this.container = view.findViewById(R.id.ll_rv_category);
                this.icon = view.findViewById(R.id.image_rv_category);
                this.label = view.findViewById(R.id.text_rv_category);
                this.container.setLayoutParams(new ViewGroup.LayoutParams(EditActivity.this.categoryIndex == 1 ? (EditActivity.this.screenWidth - EditActivity.this.screenWidth / 10) / 5 : EditActivity.this.screenWidth / itemCount, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        private CategoryAdapter(int[] iconIds, String[] names)
        {
            this.iconIds = iconIds;
            this.names = names;
        }

        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new CategoryViewHolder(EditActivity.this.getLayoutInflater().inflate(R.layout.item_rv_category, parent, false), this.iconIds.length);
        }

        public void onBindViewHolder(final CategoryViewHolder holder, final int position)
        {
            // Text, icon and the click handler are bound only when both arrays are non-empty and
            // the same length; the tint below is applied either way.
            if ((this.iconIds.length > 0) && (this.names.length > 0) && (this.iconIds.length == this.names.length))
            {
                Picasso.with(EditActivity.this).load(this.iconIds[position]).into(holder.icon);
                holder.label.setText(this.names[position]);
                holder.container.setOnClickListener(new View.OnClickListener()
                {
                    // Opens the image grid for the tapped subcategory with a fresh
                    // StickerImageAdapter, then records the selection and rebinds all rows, so the
                    // old highlight turns black and the new one primary.
                    public void onClick(View v)
                    {
                        EditActivity.this.seekBarLayout.setVisibility(View.GONE);
                        if (EditActivity.this.backButton.getVisibility() == View.GONE)
                        {
                            EditActivity.this.backButton.setVisibility(View.VISIBLE);
                        }
                        if (EditActivity.this.stickerAdapter != null)
                        {
                            EditActivity.this.stickerAdapter = null;
                        }
                        // getAdapterPosition gives the row's current index at tap time and serves
                        // as both the image row index and the base of the sticker key.
                        EditActivity.this.stickerAdapter = new StickerImageAdapter(EditActivity.this.imageIds[EditActivity.this.categoryIndex][holder.getAdapterPosition()], holder.getAdapterPosition());
                        EditActivity.this.imagesList.setAdapter(EditActivity.this.stickerAdapter);
                        EditActivity.this.imagesContainer.setVisibility(View.VISIBLE);
                        EditActivity.this.backButton.setVisibility(View.GONE);
                        CategoryAdapter.this.selectedPosition = holder.getAdapterPosition();
                        CategoryAdapter.this.notifyDataSetChanged();
                    }
                });
            }
            // notifyDataSetChanged rebinds every visible row, which reapplies these colours.
            holder.icon.setColorFilter(this.selectedPosition == position ? EditActivity.this.primaryColor : EditActivity.this.blackColor);
            holder.label.setTextColor(this.selectedPosition == position ? EditActivity.this.primaryColor : EditActivity.this.blackColor);
        }

        public int getItemCount()
        {
            // Counts from iconIds; if names has a different length, rows are left unbound by the
            // check above.
            return this.iconIds.length;
        }
    }
}
