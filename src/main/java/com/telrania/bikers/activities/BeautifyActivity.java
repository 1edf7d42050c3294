/*
 * Shows the static photo under a DrawView inside a ContainerLayout, and lets the user pick a
 * pattern for the DrawView from a horizontal list, switch among four tool tabs, and then save or
 * abandon the result. The photo arrives through setPhoto before the activity starts. Done replaces
 * it with the container's drawing and sets RESULT_OK, while a confirmed back press sets
 * RESULT_CANCELED and leaves it alone. The two pattern tabs swap the adapter's array and the
 * isHairColor flag, and the adapter's item clicks read both to choose the bitmap handed to the
 * DrawView.
 */
package com.telrania.bikers.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrania.bikers.MultiTouchListener;
import com.telrania.bikers.ContainerLayout;
import com.telrania.bikers.R;
import com.telrania.bikers.view.CircleImageView;
import com.telrania.bikers.view.DrawView;
import com.squareup.picasso.Picasso;

public class BeautifyActivity extends Activity {
    Context context;
    public static Bitmap photo;
    private DrawView drawView;
    BlushAdapter blushAdapter;
    LinearLayout foundationButton, hairColorButton, removeButton, zoomButton;
    ImageButton doneButton;
    ContainerLayout container;
    ImageView backImage, foundationIcon, hairColorIcon, removeIcon, zoomIcon;
    TextView foundationLabel, hairColorLabel, removeLabel, zoomLabel;
    RecyclerView effectsList;
    private int blackColor, primaryColor;
    MultiTouchListener touchListener;

    /**
     * Must be called with a non-null bitmap before the activity starts, because onCreate reads its
     * width and height straight away.
     */
    public static void setPhoto(Bitmap photo) {
        BeautifyActivity.photo = photo;
    }

    /**
     * Kept in step with hairColorDrawables: list entry i shows hairColorPatterns[i] as its
     * thumbnail and applies hairColorDrawables[i], so both arrays need the same length and order.
     */
    int hairColorPatterns[] = {R.drawable.icon_pattern_none, R.drawable.pattern_hair_01, R.drawable.pattern_hair_02, R.drawable.pattern_hair_03};
    int hairColorDrawables[] = {R.drawable.transparent, R.drawable.brush_hair_01, R.drawable.brush_hair_02, R.drawable.brush_hair_03};

    /**
     * For foundation the same array gives both the thumbnail and the applied bitmap, since the
     * click handler decodes patterns[i] when isHairColor is false.
     */
    int foundationPatterns[] = {R.drawable.icon_pattern_none, R.drawable.pattern_foundation_01, R.drawable.pattern_foundation_02, R.drawable.pattern_foundation_03};
    /**
     * Decides which array the item click decodes from; only the foundation and hair color tab
     * buttons change it.
     */
    Boolean isHairColor = false;
    /**
     * Adapter position that shows the tick, with -1 meaning none; starting at 1 ticks the second
     * entry on first display.
     */
    int selectedIndex = 1;

    @SuppressLint("ClickableViewAccessibility")
    public void initViews() {
        context = this;
        doneButton = findViewById(R.id.done);
        foundationButton = findViewById(R.id.foundationbtn);
        hairColorButton = findViewById(R.id.hairclrbtn);
        removeButton = findViewById(R.id.removebtn);
        zoomButton = findViewById(R.id.zoombtn);
        backImage = findViewById(R.id.back_image);
        foundationIcon = findViewById(R.id.foundationimg);
        hairColorIcon = findViewById(R.id.hairclrimg);
        removeIcon = findViewById(R.id.removeimg);
        zoomIcon = findViewById(R.id.zoomimg);
        foundationLabel = findViewById(R.id.foundationtext);
        hairColorLabel = findViewById(R.id.hairclrtext);
        removeLabel = findViewById(R.id.removetext);
        zoomLabel = findViewById(R.id.zoomtext);
        primaryColor = getResources().getColor(R.color.colorPrimary);
        blackColor = getResources().getColor(R.color.black);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Montserrat-Bold.ttf");
        foundationLabel.setTypeface(typeface);
        hairColorLabel.setTypeface(typeface);
        removeLabel.setTypeface(typeface);
        zoomLabel.setTypeface(typeface);
        touchListener = new MultiTouchListener();
        drawView = findViewById(R.id.drawview);
        effectsList = findViewById(R.id.recyclerview);
        effectsList.setLayoutManager(new LinearLayoutManager(BeautifyActivity.this, LinearLayoutManager.HORIZONTAL, false));
        container = findViewById(R.id.containerlayout);
        // Touches on the container go to the MultiTouchListener, while zoom is switched separately
        // through container.setZoomEnabled.
        container.setOnTouchListener(touchListener);
    }

    /**
     * Used after a pattern tab switch: clears the tick, loads the transparent bitmap into the
     * DrawView, rebinds the list with the newly assigned array, and shows the list again in case
     * the remove tab hid it.
     */
    public void resetPattern() {
        selectedIndex = -1;
        Bitmap patern = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.transparent);
        drawView.setPatern(patern);
        drawView.setAlpha(100);
        blushAdapter.notifyDataSetChanged();
        effectsList.setVisibility(View.VISIBLE);
    }


    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BeautifyActivity.this);
        builder.setTitle("Exit?").setMessage("Are you sure want to exit?")
                .setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The static photo is not touched here, so the caller gets RESULT_CANCELED with
                // the bitmap it passed in.
                setResult(RESULT_CANCELED);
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
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_butify);
        initViews();
        // Starts on the foundation set, which matches selectTab(1) and isHairColor being false
        // further down.
        blushAdapter = new BlushAdapter(foundationPatterns);
        backImage.setImageBitmap(photo);
        // The container, backImage and drawView all end up holding this one LayoutParams object,
        // sized to the photo in pixels, so a 1080x1440 photo gives a 1080x1440 container and the
        // DrawView lines up with the image.
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = photo.getWidth();
        params.height = photo.getHeight();
        container.setLayoutParams(params);
        backImage.setLayoutParams(params);
        drawView.setLayoutParams(backImage.getLayoutParams());
        effectsList.setAdapter(blushAdapter);
        blushAdapter.notifyDataSetChanged();
        // Initial pattern before any list tap, shown while selectedIndex 1 puts the tick on the
        // second entry.
        Bitmap patern = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.blushfull1);
        drawView.setPatern(patern);
        drawView.setAlpha(100);
        selectTab(1);
        foundationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                isHairColor = false;
                // The array is swapped before resetPattern, because its notifyDataSetChanged is
                // what rebinds the list with the new thumbnails.
                blushAdapter.patterns = foundationPatterns;
                resetPattern();
            }
        });
        hairColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
                isHairColor = true;
                blushAdapter.patterns = hairColorPatterns;
                resetPattern();
            }
        });
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(3);
                // The remove tab hides the pattern list, keeps zoom off after selectTab, and
                // passes the photo to the DrawView through seterase.
                effectsList.setVisibility(View.GONE);
                container.setZoomEnabled(false);
                drawView.seterase(photo);

            }
        });
        zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(4);
                // Must come after selectTab, which has just turned zoom off.
                container.setZoomEnabled(true);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 matches no case in selectTab, so every tab turns black and zoom is switched
                // off before the capture.
                selectTab(-1);
                container.setDrawingCacheEnabled(true);
                // The bitmap is built from the container's drawing cache, at the size set in
                // onCreate, before the next line destroys that cache.
                Bitmap bitmap = Bitmap.createBitmap(container.getDrawingCache());
                container.destroyDrawingCache();
                // The result goes back through the static field rather than an Intent, since
                // setResult is given no data.
                photo = bitmap;
                setResult(RESULT_OK);
                finish();
            }
        });
    }


    /**
     * Each call disables zoom and paints all four icons and labels black, then highlights only
     * index 1 to 4 in the primary color; any other index leaves all four black.
     */
    public void selectTab(int index) {
        container.setZoomEnabled(false);
        foundationIcon.setColorFilter(blackColor);
        hairColorIcon.setColorFilter(blackColor);
        removeIcon.setColorFilter(blackColor);
        zoomIcon.setColorFilter(blackColor);
        foundationLabel.setTextColor(blackColor);
        hairColorLabel.setTextColor(blackColor);
        removeLabel.setTextColor(blackColor);
        zoomLabel.setTextColor(blackColor);
        switch (index) {
            case 1:
                foundationIcon.setColorFilter(primaryColor);
                foundationLabel.setTextColor(primaryColor);
                break;
            case 2:
                hairColorIcon.setColorFilter(primaryColor);
                hairColorLabel.setTextColor(primaryColor);
                break;
            case 3:
                removeIcon.setColorFilter(primaryColor);
                removeLabel.setTextColor(primaryColor);
                break;
            case 4:
                zoomIcon.setColorFilter(primaryColor);
                zoomLabel.setTextColor(primaryColor);
                break;
            default:
                break;
        }
    }

    /**
     * Shows one circular thumbnail per entry of patterns and applies the matching bitmap to the
     * DrawView on tap; the activity replaces patterns whenever a pattern tab is chosen.
     */
    private class BlushAdapter extends
            RecyclerView.Adapter<RecyclerView.ViewHolder> {
        int[] patterns;

        BlushAdapter(int[] patterns) {
            this.patterns = patterns;
        }

        public BlushViewHolder createHolder(ViewGroup parent, int viewType) {
            LayoutInflater mInflater = getLayoutInflater();
            View view = mInflater.inflate(R.layout.item_blush, parent,
                    false);
            return new BlushViewHolder(view);
        }

        public void bindHolder(final BlushViewHolder holder, final int position) {
            // Picasso scales thumbnails to 60x60 pixels; the index here comes from
            // getAdapterPosition, while the tick check below uses the bound position.
            Picasso.with(BeautifyActivity.this).load(patterns[holder.getAdapterPosition()]).resize(60,60).into(holder.image);
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap clears the drawing and resets to the transparent bitmap first, so a
                    // tap on entry 0 ends with no pattern.
                    drawView.clearDrawing();
                    drawView.setPatern(BitmapFactory.
                            decodeResource(getResources(), R.drawable.transparent));
                    // The first entry leaves the transparent pattern in place
                    if (holder.getAdapterPosition() != 0) {
                        Bitmap patern;
                        // With hair color, a tap on entry 2 decodes hairColorDrawables[2] instead
                        // of the thumbnail; with foundation it decodes patterns[2] itself.
                        if (isHairColor) {
                            patern = BitmapFactory.decodeResource(context.getResources(),
                                    hairColorDrawables[holder.getAdapterPosition()]);
                        } else {
                            patern = BitmapFactory.decodeResource(context.getResources(),
                                    patterns[holder.getAdapterPosition()]);
                        }
                        drawView.setPatern(patern);
                        drawView.setAlpha(100);
                    }
                    // Rebinding every row moves the tick: the previously selected row gets its
                    // thumbnail back and the tapped row gets the tick image.
                    selectedIndex = holder.getAdapterPosition();
                    notifyDataSetChanged();
                }
            });
            // For the selected row, this second Picasso load into the same ImageView replaces the
            // thumbnail request started above.
            if (selectedIndex == position)
            Picasso.with(BeautifyActivity.this).load(R.drawable.icon_effect_tick_transperent).into(holder.image);

        }

        @Override
        public int getItemCount() {
            return patterns.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((BlushViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        class BlushViewHolder extends RecyclerView.ViewHolder {

            CircleImageView image;

            BlushViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.itemblush);
            }
        }

    }
}
