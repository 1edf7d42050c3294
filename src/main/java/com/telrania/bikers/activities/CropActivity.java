/*
 * Lets the user trace an outline on the bitmap held in the static currentBitmap, then cuts it out
 * with a soft edge and passes the result on. onCreate shows the bitmap in a SomeView2 and wires
 * four tool buttons: flip replaces currentBitmap with a mirrored copy, rotate turns only the view,
 * and reset clears the selection. Crop runs ApplyCropTask, which builds a blurred mask from the
 * static SomeView2.points in applyMask, keeps the pixels inside it, saves the result through
 * ImageSaver, and hands it to EraseCropActivity before finishing. currentBitmap must be set before
 * the activity starts, because onCreate reads its size at once.
 */
package com.telrania.bikers.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrania.bikers.R;
import com.telrania.bikers.util.ImageSaver;
import com.telrania.bikers.view.SomeView2;

public class CropActivity extends Activity {
    public static Bitmap sourceBitmap;
    /**
     * The working image, shared through static access; flipBitmap and the crop result each replace
     * it, and it must be non-null before onCreate runs.
     */
    public static Bitmap currentBitmap;
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    static int imageWidth;
    static int imageHeight;
    /**
     * True while a usable outline exists; this class only ever sets it false, on reset, rotate,
     * flip and crop start.
     */
    public static boolean hasSelection;
    static String outputPath;
    /**
     * Passed to applyMask, where true keeps pixels inside the outline (SRC_IN) and false keeps
     * those outside (SRC_OUT); startCrop always sets it true.
     */
    public boolean keepInside;
    private ProgressDialog progressDialog;
    ImageView cropButton, resetButton, rotateButton, flipButton;
    SomeView2 imageCropView;
    ImageView helpView;
    RelativeLayout scaleLayout;
    int screenWidth, screenHeight;
    Matrix matrix;
    /**
     * Number of quarter turns applied to the view; it is 0 before any turn and rotateImage keeps
     * it in 1..4 afterwards.
     */
    int rotationCount;
    /**
     * Chooses the mirror axis in flipBitmap; false, its default, mirrors left to right.
     */
    boolean flipVertical;
    /**
     * Output of applyMask, read by ApplyCropTask right after that call returns.
     */
    Bitmap maskedBitmap;
    TextView resetText, rotateText, flipText, cropText;
    int primaryColor, blackColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android rejects window features requested after content is added, so the title must be
        // removed before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_crop);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        helpView = findViewById(R.id.help);
        scaleLayout = findViewById(R.id.scaleLayot);
        cropButton = findViewById(R.id.cropButton);
        resetButton = findViewById(R.id.resetbtn);
        rotateButton = findViewById(R.id.rotatebtn);
        flipButton = findViewById(R.id.flipbtn);
        primaryColor = getResources().getColor(R.color.colorPrimary);
        blackColor = getResources().getColor(R.color.black);
        resetText = findViewById(R.id.resettxt);
        rotateText = findViewById(R.id.rotatetxt);
        flipText = findViewById(R.id.fliptxt);
        cropText = findViewById(R.id.croptxt);
        matrix = new Matrix();
        imageCropView = findViewById(R.id.imagecrop);
        // If currentBitmap is null when the activity is created, this line throws a
        // NullPointerException.
        imageWidth = currentBitmap.getWidth();
        imageHeight = currentBitmap.getHeight();
        imageCropView.setImageBitmap(currentBitmap);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cropping needs a selection; without one only a toast appears, but the crop tool
                // is still highlighted below.
                if (hasSelection) {
                    startCrop();
                } else {
                    Toast.makeText(CropActivity.this, "Plz select the image to crop", Toast.LENGTH_SHORT).show();
                }
                // Each handler tints its own icon and label in primaryColor and the other three in
                // blackColor, marking the last tool used.
                resetButton.setColorFilter(blackColor);
                cropButton.setColorFilter(primaryColor);
                flipButton.setColorFilter(blackColor);
                rotateButton.setColorFilter(blackColor);
                resetText.setTextColor(blackColor);
                cropText.setTextColor(primaryColor);
                flipText.setTextColor(blackColor);
                rotateText.setTextColor(blackColor);
            }
        });
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageCropView.resetSelection();
                hasSelection = false;
                resetButton.setColorFilter(primaryColor);
                cropButton.setColorFilter(blackColor);
                flipButton.setColorFilter(blackColor);
                rotateButton.setColorFilter(blackColor);
                resetText.setTextColor(primaryColor);
                cropText.setTextColor(blackColor);
                flipText.setTextColor(blackColor);
                rotateText.setTextColor(blackColor);
            }
        });
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is raised before rotateImage reads it, so the first tap gives 90
                // degrees.
                rotationCount++;
                // Any outline is dropped before the image changes, so a crop cannot run on points
                // traced before the turn.
                if (hasSelection) {
                    imageCropView.resetSelection();
                    hasSelection = false;
                }
                rotateImage();
                resetButton.setColorFilter(blackColor);
                cropButton.setColorFilter(blackColor);
                flipButton.setColorFilter(blackColor);
                rotateButton.setColorFilter(primaryColor);
                resetText.setTextColor(blackColor);
                cropText.setTextColor(blackColor);
                flipText.setTextColor(blackColor);
                rotateText.setTextColor(primaryColor);
            }
        });
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasSelection) {
                    imageCropView.resetSelection();
                    hasSelection = false;
                }
                flipBitmap(currentBitmap);
                resetButton.setColorFilter(blackColor);
                cropButton.setColorFilter(blackColor);
                flipButton.setColorFilter(primaryColor);
                rotateButton.setColorFilter(blackColor);
                resetText.setTextColor(blackColor);
                cropText.setTextColor(blackColor);
                flipText.setTextColor(primaryColor);
                rotateText.setTextColor(blackColor);
            }
        });
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the help overlay hides it until onRestart shows it again.
                helpView.setVisibility(View.GONE);
            }
        });
    }


    @Override
    protected void onDestroy() {
        Log.e("dest", "crop");
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        helpView.setVisibility(View.VISIBLE);
        imageCropView.resetSelection();
        super.onRestart();
    }

    public void startCrop() {
        keepInside = true;
        // hasSelection is cleared before the task starts, so another tap on crop while the task
        // runs only shows the toast.
        hasSelection = false;
        new ApplyCropTask().execute();


    }

    public void flipBitmap(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        Matrix matrix = new Matrix();
        // A -1 scale on one axis mirrors the pixels into a new w by h bitmap, and filter true
        // smooths the resampling. Because the result replaces currentBitmap, two flips restore the
        // original.
        if (flipVertical) {
            matrix.preScale(1.0f, -1.0f);
        } else {
            matrix.preScale(-1.0f, 1.0f);
        }
        currentBitmap = Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
        imageCropView.setImageBitmap(currentBitmap);

    }


    /**
     * Runs the crop off the UI thread: onPreExecute shows a progress dialog, doInBackground masks
     * and saves, and onPostExecute moves on to EraseCropActivity.
     */
    public class ApplyCropTask extends AsyncTask<Void, Void, Void> {
        Canvas canvas;
        Path path;
        private Paint fillPaint, strokePaint;

        @Override
        protected Void doInBackground(Void... voids) {
            applyMask(keepInside);

            // From here the cropped image becomes the working image handed to the next screen.
            currentBitmap = maskedBitmap;
            outputPath = ImageSaver.saveBitmap(CropActivity.this, "Erased resized image", currentBitmap);
            // The name given to saveBitmap is appended to its return value to form the full path
            // of the png.
            outputPath = outputPath + "/Erased resized image.png";

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(CropActivity.this, "", "Loading...", true);
            // Allocated on the UI thread; applyMask then replaces maskedBitmap with a fresh bitmap
            // of the same size.
            maskedBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), currentBitmap.getConfig());
            canvas = new Canvas(maskedBitmap);
            path = new Path();
            fillPaint = new Paint();
            strokePaint = new Paint();
            strokePaint.setColor(getResources().getColor(R.color.light_grey));
            strokePaint.setStrokeWidth(3f);
            strokePaint.setStyle(Paint.Style.STROKE);
            fillPaint.setAntiAlias(true);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // The bitmap travels through a static setter rather than the Intent, and finish
            // removes this screen from the back stack.
            EraseCropActivity.setBitmap(currentBitmap);
            startActivity(new Intent(CropActivity.this, EraseCropActivity.class));
            finish();
        }
    }


    // Draws the selected outline with a soft edge, then keeps the image inside or outside of it
    public void applyMask(boolean keepInside) {
        System.out.println("ImageCrop=-=-=-=-=-");
        // A transparent bitmap with the source's size and config receives the mask first.
        maskedBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), currentBitmap.getConfig());
        Canvas cv = new Canvas(maskedBitmap);
        Paint paint = new Paint();
        // Blur radius 40 spreads the filled outline's alpha about 40 pixels across its edge, so
        // the cut fades out instead of ending at a hard border.
        paint.setMaskFilter(new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL));
        paint.setAntiAlias(true);
        Path path = new Path();
        // The path starts at the first traced point (moveTo), so it follows the outline alone; an
        // empty point list gives an empty path and a blank result.
        for (int i = 0; i < SomeView2.points.size(); i++) {
            if (i == 0) {
                path.moveTo(SomeView2.points.get(i).x, SomeView2.points.get(i).y);
            }
            path.lineTo(SomeView2.points.get(i).x, SomeView2.points.get(i).y);
        }
        System.out.println("points" + SomeView2.points.size());
        // Filling the open path closes it implicitly from the last point to the first; the paint
        // keeps its default opaque colour, and only its alpha matters for the mask.
        cv.drawPath(path, paint);
        // SRC_IN keeps source pixels where the mask has alpha, scaled by that alpha, and SRC_OUT
        // keeps them where the mask is transparent. For a mask alpha of 128, a pixel keeps about
        // half its alpha under SRC_IN and the other half under SRC_OUT.
        if (keepInside) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        } else {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        }
        // Drawing at 0,0 with no matrix treats the traced points as pixel coordinates of
        // currentBitmap, with no scaling.
        cv.drawBitmap(currentBitmap, 0, 0, paint);
    }


    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit?");
        builder.setMessage("Are you sure want to exit?");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // The caller treats leaving by Exit as success.
                setResult(RESULT_OK);
                finish();

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Sets the view rotation from rotationCount: counts 1 to 4 give 90 to 360 degrees, and 5 gives
     * 90 again with the count reset to 1. Only the view turns; currentBitmap and the traced points
     * keep their orientation.
     */
    public void rotateImage() {

        switch (rotationCount) {

            case 1:
                imageCropView.setRotation(90);
                break;

            case 2:
                imageCropView.setRotation(180);
                break;

            case 3:
                imageCropView.setRotation(270);
                break;

            case 4:
                // 360 shows the image upright again but leaves the count at 4, so the next tap
                // reaches case 5.
                imageCropView.setRotation(360);
                break;

            // wraps back to the first step
            case 5:
                imageCropView.setRotation(90);
                rotationCount = 1;
                break;
        }


    }

    int unusedCounter = 0;
    int unusedOffset = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Either request code returning RESULT_OK passes success up and closes this screen as
        // well.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        if (requestCode == 101 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
