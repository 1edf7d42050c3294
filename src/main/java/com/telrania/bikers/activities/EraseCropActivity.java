/*
 * Lets the user rub out pixels of a bitmap handed over through static setters before the activity
 * starts. onCreate copies the chosen bitmap into a mutable ARGB_8888 buffer that a Canvas draws on
 * with a transparent-clearing stroke, and the touch listener maps each finger position from view
 * coordinates into that buffer. Done passes the same buffer on through a static field instead of
 * an Intent extra.
 */
package com.telrania.bikers.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.telrania.bikers.R;

/**
 * Erases the touched pixels of a cut-out (crop mode) or of a sticker (extra isSticker). Done hands
 * the result to BackgroundsActivity, or back to the caller as erasedBitmap.
 */
public class EraseCropActivity extends Activity {
    /**
     * Must be set by the caller before this activity starts; onCreate reads only the one chosen by
     * the isSticker extra.
     */
    private static Bitmap cropBitmap, stickerBitmap;
    /**
     * Read by the caller after RESULT_OK in sticker mode; it holds the edited copy, not the bitmap
     * that was passed in.
     */
    public static Bitmap erasedBitmap;
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private Canvas canvas;
    private ImageView imageView;
    private float lastX, lastY;

    public static void setBitmap(Bitmap bitmap) {
        cropBitmap = bitmap;
    }

    public static void setStickerBitmap(Bitmap bitmap) {
        stickerBitmap = bitmap;
    }

    /**
     * The photo the sticker lies on: not kept, as the screen shows the sticker alone.
     */
    public static void setSourceBitmap(Bitmap bitmap) {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase_crop);
        final boolean isSticker = getIntent().getBooleanExtra("isSticker", false);
        // Canvas needs a mutable bitmap and CLEAR only leaves transparency where there is an alpha
        // channel, hence the ARGB_8888 copy; the handed-over bitmap itself is not drawn on.
        bitmap = (isSticker ? stickerBitmap : cropBitmap).copy(Bitmap.Config.ARGB_8888, true);
        canvas = new Canvas(bitmap);
        // CLEAR turns every covered pixel fully transparent, whatever the paint's colour.
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        imageView = findViewById(R.id.erase_image);
        imageView.setImageBitmap(bitmap);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                erase(event);
                return true;
            }
        });
        findViewById(R.id.erase_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSticker) {
                    erasedBitmap = bitmap;
                    setResult(RESULT_OK);
                } else {
                    BackgroundsActivity.savedImage = bitmap;
                    startActivity(new Intent(EraseCropActivity.this, BackgroundsActivity.class));
                }
                finish();
            }
        });
    }

    /**
     * Clears a round brush (20dp on screen) along the finger, in bitmap coordinates.
     */
    private void erase(MotionEvent event) {
        // Inverting the image matrix turns view positions into drawable positions; the drawable's
        // intrinsic width can differ from the bitmap's pixel width, so the ratio rescales to
        // pixels, e.g. bitmap 1000 px wide and drawable 500 wide gives ratio 2.
        Matrix toBitmap = new Matrix();
        imageView.getImageMatrix().invert(toBitmap);
        float ratio = bitmap.getWidth() / (float) imageView.getDrawable().getIntrinsicWidth();
        toBitmap.postScale(ratio, ratio);
        // The image matrix applies inside the padding, so the padding is taken off first.
        float[] point = {event.getX() - imageView.getPaddingLeft(), event.getY() - imageView.getPaddingTop()};
        toBitmap.mapPoints(point);
        // A new stroke starts at the touch point itself, so its first drawLine is a dot rather
        // than a line from where the previous stroke ended.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = point[0];
            lastY = point[1];
        }
        // mapRadius turns the on-screen width into bitmap pixels so the brush looks the same size
        // at any zoom; e.g. density 2 and the image shown at half size gives 40 view px, 80 bitmap
        // px.
        eraser.setStrokeWidth(toBitmap.mapRadius(20 * getResources().getDisplayMetrics().density));
        canvas.drawLine(lastX, lastY, point[0], point[1], eraser);
        lastX = point[0];
        lastY = point[1];
        imageView.invalidate();
    }
}
