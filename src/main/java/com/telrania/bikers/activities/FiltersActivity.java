/*
 * Lets the user edit one image on a GPUImage surface and hand the result to FinalActivity. The
 * image comes from the "path" extra, decoded, turned upright by its EXIF orientation and shrunk to
 * the screen, or else from the static currentBitmap already set. A six-item toolbar picks a tool:
 * the first four install an adjustable filter whose strength a seek bar drives through
 * filterAdjuster, the fifth opens a preset list that calls back selectFilter, and the sixth saves.
 * Before a filter tool or the preset list is shown, refreshPreview bakes the filter on screen into
 * currentBitmap, so edits pile up instead of replacing each other. Saving copies the filtered
 * bitmap to FinalActivity and, when a Facebook or AdMob interstitial is loaded, shows it first and
 * opens FinalActivity when it closes.
 */
package com.telrania.bikers.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.support.media.ExifInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrania.bikers.FilterManager;
import com.telrania.bikers.FilterManager.FilterType;
import com.telrania.bikers.R;
import com.telrania.bikers.adapter.EffectAdapter;
import com.telrania.bikers.util.ScreenMetrics;
import com.telrania.bikers.listener.EffectClickListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class FiltersActivity extends AppCompatActivity implements EffectClickListener {
    /**
     * Filled from ScreenMetrics in onCreate; toolbar cell widths and the image downscale both read
     * them.
     */
    private int screenWidth, screenHeight;

    private SeekBar brightnessBar, contrastBar, saturationBar, vignetteBar;
    private RecyclerView filtersList, effectsList;

    private GPUImage gpuImage;
    /**
     * Working image shared through a static field, so another screen can set it before this one
     * opens; refreshPreview replaces it with the filtered result each time it runs.
     */
    public static Bitmap currentBitmap;

    private InterstitialAd facebookAd;
    private com.google.android.gms.ads.InterstitialAd adMobAd;

    private Dialog adDialog;
    /**
     * Created with the activity on the main thread, so the delayed save step runs there; onDestroy
     * drops its pending callbacks.
     */
    private final Handler handler = new Handler();

    /**
     * Highlight and plain tint for toolbar icons and labels, read from resources in onCreate.
     */
    private int selectedColor, normalColor;
    private FilterType selectedFilterType;

    private GPUImageFilter currentFilter;
    /**
     * Stays null until one of the four adjustable toolbar items is tapped; every seek bar listener
     * checks for null, so dragging before then only re-renders.
     */
    private FilterManager.FilterAdjuster filterAdjuster;

    /**
     * Preset order for the effects list: selectFilter maps list position p (from 1) to
     * filterTypes[p - 1], so position 1 gives ACV_FUGU and position 0 is kept for the unfiltered
     * image.
     */
    private final FilterType[] filterTypes = {FilterType.ACV_FUGU, FilterType.ACV_DANHUANG, FilterType.ACV_DANLAN, FilterType.ACV_AIMEI, FilterType.ACV_GAOLENG, FilterType.ACV_HUAIJIU, FilterType.ACV_JIAOPIAN, FilterType.ACV_KEAI, FilterType.ACV_LOMO, FilterType.ACV_MORENJIAQIANG, FilterType.ACV_NUANXIN, FilterType.ACV_QINGXIN, FilterType.ACV_RIXI, FilterType.ACV_WENNUAN, FilterType.ACV_CURVES01, FilterType.ACV_CURVES02, FilterType.ACV_CURVES03, FilterType.ACV_AQUA, FilterType.ACV_ARROW, FilterType.ACV_BERRY, FilterType.ACV_GREEN, FilterType.ACV_MIXED, FilterType.ACV_YELLOW, FilterType.ACV_ZEEBRA};

    /**
     * Horizontal toolbar whose positions are fixed: 0 to 3 are the adjustable filters, 4 opens the
     * effects list and 5 saves.
     */
    public class FilterAdapter extends RecyclerView.Adapter {
        class ItemHolder extends RecyclerView.ViewHolder {
            private final ImageView iconView;
            private final TextView labelView;
            private final LinearLayout itemLayout;

            ItemHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.ll_item_filters);
                iconView = itemView.findViewById(R.id.image_item_filters);
                labelView = itemView.findViewById(R.id.text_item_filters);
                // Each cell takes a sixth of the screen width so all six tools fit across the
                // screen, e.g. 180 px on a 1080 px screen.
                itemLayout.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / 6, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }


        private final String[] labels = {"Brightness", "Contrast", "Saturation", "Vignette", "Effects", "Save"};
        private final int[] iconResIds = {R.drawable.braightness, R.drawable.contrast, R.drawable.saturation, R.drawable.vignette, R.drawable.icon_effects, R.drawable.icon_save};
        /**
         * Position of the highlighted tool; -1 means none, so no item is tinted until the first
         * tap.
         */
        private int selectedPosition = -1;

        public ItemHolder inflateItemHolder(ViewGroup viewGroup, int i) {
            return new ItemHolder(getLayoutInflater().inflate(R.layout.item_filters, viewGroup, false));
        }

        public void bindItem(final ItemHolder holder, int position) {
            // Picasso loads the drawable resource into the icon view.
            Picasso.with(FiltersActivity.this).load(iconResIds[position]).into(holder.iconView);
            holder.labelView.setText(labels[position]);

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tap first hides all seek bars and the effects list so only the chosen
                    // tool's control ends up visible.
                    hideControls();
                    // The holder's adapter position is read at click time rather than the bound
                    // position, since holders are recycled across rows.
                    switch (holder.getAdapterPosition()) {
                        case 0:
                            brightnessBar.setVisibility(View.VISIBLE);
                            selectedFilterType = FilterType.BRIGHTNESS;
                            break;
                        case 1:
                            contrastBar.setVisibility(View.VISIBLE);
                            selectedFilterType = FilterType.CONTRAST;
                            break;
                        case 2:
                            saturationBar.setVisibility(View.VISIBLE);
                            selectedFilterType = FilterType.SATURATION;
                            break;
                        case 3:
                            vignetteBar.setVisibility(View.VISIBLE);
                            selectedFilterType = FilterType.VIGNETTE;
                            break;
                        case 4:
                            effectsList.setVisibility(View.VISIBLE);
                            // Bakes whatever adjustment is on screen into the bitmap so the preset
                            // chosen next is applied on top of it instead of replacing it.
                            refreshPreview();
                            break;
                        case 5:
                            // The filtered image is captured for FinalActivity before any ad is
                            // shown, so what is saved is fixed at the moment of the tap.
                            FinalActivity.sharedBitmap = gpuImage.getBitmapWithFilterApplied();
                            if (facebookAd.isAdLoaded() || adMobAd.isLoaded()) {
                                // With an ad ready, a non-cancelable dialog stays up for 2000 ms;
                                // the runnable then checks again which ad is loaded, preferring
                                // Facebook, and the ad listeners open FinalActivity once the ad is
                                // dismissed or closed.
                                adDialog.show();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        adDialog.dismiss();
                                        if (facebookAd.isAdLoaded())
                                            facebookAd.show();
                                        else if (adMobAd.isLoaded())
                                            adMobAd.show();
                                        else {
                                            // Reached only if both ads stopped reporting loaded
                                            // during the delay, so the user still reaches
                                            // FinalActivity.
                                            startActivity(new Intent(FiltersActivity.this, FinalActivity.class));
                                            finish();
                                        }
                                    }
                                }, 2000);
                            } else {
                                // With no ad loaded the final screen opens at once and this
                                // activity finishes.
                                startActivity(new Intent(FiltersActivity.this, FinalActivity.class));
                                finish();
                            }
                            break;
                    }

                    // The first four items are adjustable filters driven by the seek bars
                    if (holder.getAdapterPosition() <= 3) {
                        // Bakes the previous tool's effect into the bitmap first, so switching
                        // from brightness to contrast keeps the brightness change; then a fresh
                        // filter of the selected type is installed with an adjuster wrapping it
                        // for the seek bar.
                        refreshPreview();
                        currentFilter = FilterManager.createFilter(FiltersActivity.this, selectedFilterType);
                        gpuImage.setFilter(currentFilter);
                        filterAdjuster = new FilterManager.FilterAdjuster(currentFilter);
                        gpuImage.requestRender();
                    }

                    selectedPosition = holder.getAdapterPosition();
                    // Rebinds every row so the old highlight is cleared and the new one tinted,
                    // since the tint in bindItem depends only on selectedPosition.
                    notifyDataSetChanged();
                }
            });

            holder.iconView.setColorFilter(selectedPosition == position ? selectedColor : normalColor);
            holder.labelView.setTextColor(selectedPosition == position ? selectedColor : normalColor);
        }

        @Override
        public int getItemCount() {
            // Must match the lengths of labels and iconResIds, which bindItem indexes by position.
            return 6;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder v, int i) {
            bindItem((ItemHolder) v, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return inflateItemHolder(viewGroup, i);
        }
    }

    // Decodes the image and rotates it according to its EXIF orientation
    private Bitmap decodeRotatedBitmap(String filePath) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // The first pass with inJustDecodeBounds only fills outWidth and outHeight; the second
        // decodes the pixels at full size, so both describe the same dimensions.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bitmapOptions);
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, new BitmapFactory.Options());
        try {
            ExifInterface tmpExif = new ExifInterface(filePath);
            // A file without an orientation tag counts as normal and is not rotated.
            int orientation = tmpExif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int degree;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;

                default:
                    degree = 0;
                    break;
            }
            Matrix matrix = new Matrix();
            // Rotates about the bitmap's centre; createBitmap then shifts the result to start at
            // the origin, so a 90 or 270 degree turn of a 4000x3000 image yields 3000x4000.
            matrix.setRotate(degree, (float) bitmap.getWidth() / 2,
                    (float) bitmap.getHeight() / 2);

            return Bitmap.createBitmap(bitmap, 0, 0,
                    bitmapOptions.outWidth, bitmapOptions.outHeight, matrix,
                    true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an EXIF read error the stack trace is printed and null is returned, which
        // loadScaledBitmap passes through unchanged.
        return null;
    }

    // Scales the bitmap down so that it fits within the screen size
    private Bitmap loadScaledBitmap(String imagePath) {
        Bitmap bitmap = decodeRotatedBitmap(imagePath);

        if (bitmap != null) {
            // Only images larger than the screen in either dimension are scaled; the divisor comes
            // from the longer side, e.g. 4000x3000 on a 1080x1920 screen gives 4000 / 1080 ≈ 3.70
            // and a 1080x810 result.
            if (bitmap.getWidth() > screenWidth || bitmap.getHeight() > screenHeight) {
                float scaleFactor;
                if (bitmap.getWidth() >= bitmap.getHeight())
                    scaleFactor = (float) bitmap.getWidth() / screenWidth;
                else
                    scaleFactor = (float) bitmap.getHeight() / screenHeight;

                // The int casts truncate, and false turns off bilinear filtering for the resize.
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / scaleFactor), (int) (bitmap.getHeight() / scaleFactor), false);
            }
        }

        return bitmap;
    }

    /**
     * Called before each toolbar action so a single control is shown at a time.
     */
    private void hideControls() {
        brightnessBar.setVisibility(View.GONE);
        contrastBar.setVisibility(View.GONE);
        saturationBar.setVisibility(View.GONE);
        vignetteBar.setVisibility(View.GONE);
        effectsList.setVisibility(View.GONE);
    }

    // Bakes the currently applied filter into the working bitmap
    private void refreshPreview() {
        // Reading back the filtered pixels and setting them as the new source makes edits
        // cumulative.
        currentBitmap = gpuImage.getBitmapWithFilterApplied();
        gpuImage.setImage(currentBitmap);
    }

    private void loadFacebookAd() {
        // Closing the Facebook ad opens FinalActivity and finishes this screen; load errors are
        // ignored, so a save tap then finds the ad not loaded and tries AdMob or moves on
        // directly.
        facebookAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {}

            @Override
            public void onInterstitialDismissed(Ad ad) {
                startActivity(new Intent(FiltersActivity.this, FinalActivity.class));
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {}

            @Override
            public void onAdLoaded(Ad ad) {}

            @Override
            public void onAdClicked(Ad ad) {}

            @Override
            public void onLoggingImpression(Ad ad) {}
        });

        // Loading starts right away so the ad may be ready by the time the user taps Save.
        facebookAd.loadAd();
    }

    private void attachAdMobListener() {
        // Closing the AdMob ad continues to FinalActivity just as the Facebook dismissal does; the
        // other callbacks are left empty.
        adMobAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(FiltersActivity.this, FinalActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {}

            @Override
            public void onAdLeftApplication() {}

            @Override
            public void onAdOpened() {}

            @Override
            public void onAdLoaded() {}
        });
    }

    @Override
    public void selectFilter(int position) {
        GPUImageFilter filter;

        // Position 0 is the original image with a pass-through filter
        if (position == 0) {
            filter = new GPUImageFilter("attribute vec4 position;\n" +
                    "attribute vec4 inputTextureCoordinate;\n" +
                    " \n" +
                    "varying vec2 textureCoordinate;\n" +
                    " \n" +
                    "void main()\n" +
                    "{\n" +
                    "    gl_Position = position;\n" +
                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                    "}",
                    "varying highp vec2 textureCoordinate;\n" +
                            " \n" +
                            "uniform sampler2D inputImageTexture;\n" +
                            " \n" +
                            "void main()\n" +
                            "{\n" +
                            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                            "}");
        } else {
            // FilterManager builds the preset for the chosen type.
            filter = FilterManager.createFilter(this, filterTypes[position - 1]);
        }

        // The preset replaces the current filter on gpuImage without baking, so picking another
        // preset swaps it rather than stacking; filterAdjuster is not changed here.
        gpuImage.setFilter(filter);
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation before leaving; Exit finishes the activity and Cancel only closes
        // the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);

        ScreenMetrics screenMetrics = new ScreenMetrics(getApplicationContext());
        // Read before the toolbar adapter is attached, because each toolbar cell takes its width
        // from screenWidth.
        screenWidth = screenMetrics.getWidth();
        screenHeight = screenMetrics.getHeight();

        selectedColor = getResources().getColor(R.color.colorPrimary);
        normalColor = getResources().getColor(R.color.black);

        filtersList = findViewById(R.id.rv_filters);
        filtersList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filtersList.setAdapter(new FilterAdapter());

        brightnessBar = findViewById(R.id.sb_brightness);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress below 20 is raised to 20 before it reaches the adjuster, so the
                // slider's left end acts as 20, not 0; a render is requested on every change.
                if (filterAdjuster != null)
                    filterAdjuster.adjust(progress < 20 ? 20 : progress);
                gpuImage.requestRender();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        contrastBar = findViewById(R.id.sb_contrast);
        contrastBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Values under 15 are raised to 15 in the same way.
                if (filterAdjuster != null)
                    filterAdjuster.adjust(progress < 15 ? 15 : progress);
                gpuImage.requestRender();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        saturationBar = findViewById(R.id.sb_saturation);
        saturationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Saturation passes progress through unchanged.
                if (filterAdjuster != null)
                    filterAdjuster.adjust(progress);
                gpuImage.requestRender();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        vignetteBar = findViewById(R.id.sb_vignette);
        vignetteBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Values above 70 are capped at 70, so the top of the slider behaves like 70.
                if (filterAdjuster != null)
                    filterAdjuster.adjust(progress > 70 ? 70 : progress);
                gpuImage.requestRender();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        GLSurfaceView surfaceView = findViewById(R.id.sv_filters);
        gpuImage = new GPUImage(this);
        gpuImage.setGLSurfaceView(surfaceView);
        // CENTER_INSIDE keeps the whole image visible in the surface.
        gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

        String imagePath = getIntent().getStringExtra("path");
        // With no "path" extra, the working bitmap is the one BackgroundsActivity handed over.
        if (imagePath != null) {
            // Decoded, rotated and shrunk to fit the screen before it becomes the working image.
            currentBitmap = loadScaledBitmap(imagePath);
        }
        gpuImage.setImage(currentBitmap);

        effectsList = findViewById(R.id.rv_effects);
        effectsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // This activity is passed as the EffectClickListener, so taps in the effects list come
        // back through selectFilter.
        effectsList.setAdapter(new EffectAdapter(getLayoutInflater(), this));

        adMobAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        adMobAd.setAdUnitId(getResources().getString(R.string.ad_mob_full));

        AdRequest adRequest = new AdRequest.Builder().build();
        // AdMob loading starts here; its close listener is attached a few lines below.
        adMobAd.loadAd(adRequest);

        facebookAd = new InterstitialAd(this, getString(R.string.facebook_full));
        loadFacebookAd();
        attachAdMobListener();

        adDialog = new Dialog(this);
        adDialog.setContentView(R.layout.dialog_ad);
        // Non-cancelable, so the user cannot dismiss it during the 2000 ms wait before the ad.
        adDialog.setCancelable(false);
    }

    @Override
    protected void onDestroy() {
        // The save step waiting for the ad would otherwise run on this destroyed screen.
        handler.removeCallbacksAndMessages(null);

        // Detaching the adapters releases their holders, whose click listeners reference this
        // activity.
        if (filtersList != null)
            filtersList.setAdapter(null);

        if (effectsList != null)
            effectsList.setAdapter(null);

        // The Facebook ad is destroyed and cleared, while the AdMob reference is only cleared.
        if (facebookAd != null) {
            facebookAd.destroy();
            facebookAd = null;
        }

        if (adMobAd != null)
            adMobAd = null;

        Log.e("dest", "filters");
        super.onDestroy();
    }
}
