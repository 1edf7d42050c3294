// Replacement for the com.TextSticker library: text laid out (StaticLayout) inside a background drawable.
package com.TextSticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Draws its background drawable stretched to width by height, then the text under the sticker's
 * matrix. The text is wrapped by a StaticLayout inside a padding of width/16 and centred
 * vertically. Every setter rebuilds that layout. resizeText steps the size down by 2 from the set
 * size until the text fits or the size is no longer above 8.
 */
public class TextSticker extends Sticker {
    private static final float MIN_TEXT_SIZE = 8f;

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private Drawable drawable;
    private int width = 512, height = 256;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private float maxTextSize = 100f;
    private int color = Color.BLACK;
    private int alpha = 255;
    private StaticLayout layout;

    public TextSticker(Context context) {
        paint.setTextSize(maxTextSize);
        update();
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable.mutate();
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
        }
        this.drawable.setAlpha(alpha);
        update();
    }

    public void setText(String text) {
        this.text = text;
        update();
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        this.color = color;
        update();
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        update();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        update();
    }

    /**
     * Text size in pixels of the sticker's own space; also the largest size resizeText tries.
     */
    public void setTextSize(float size) {
        maxTextSize = size;
        paint.setTextSize(size);
        update();
    }

    public void setBold(boolean bold) {
        paint.setFakeBoldText(bold);
        update();
    }

    public void setTextSkewX(float skewX) {
        paint.setTextSkewX(skewX);
        update();
    }

    public void setUnderline(boolean underline) {
        paint.setUnderlineText(underline);
        update();
    }

    public void setShadowRadius(float radius) {
        if (radius > 0) {
            paint.setShadowLayer(radius, radius / 2, radius / 2, Color.DKGRAY);
        } else {
            paint.clearShadowLayer();
        }
        update();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
        update();
    }

    /**
     * Shrinks the text from the set size until it fits inside the drawable's bounds.
     */
    public void resizeText() {
        float size = maxTextSize;
        paint.setTextSize(size);
        update();
        while (size > MIN_TEXT_SIZE && !fits()) {
            size -= 2;
            paint.setTextSize(size);
            update();
        }
    }

    private boolean fits() {
        if (layout.getHeight() > height - 2 * padding()) {
            return false;
        }
        for (String word : text.split("\\s+")) {
            if (paint.measureText(word) > layout.getWidth()) {
                return false;
            }
        }
        return true;
    }

    private int padding() {
        return width / 16;
    }

    private void update() {
        paint.setColor(color);
        paint.setAlpha(Color.alpha(color) * alpha / 255);
        layout = new StaticLayout(text, paint, Math.max(1, width - 2 * padding()), alignment, 1f, 0f, false);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        transform(canvas);
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
        canvas.translate(padding(), (height - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
