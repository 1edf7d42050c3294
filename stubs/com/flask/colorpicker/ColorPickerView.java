// Replacement for the flask colour picker library: a grid of colour swatches; tapping one selects it.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.GridLayout;

public class ColorPickerView extends GridLayout {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private int selectedColor;

    /**
     * Swatches: the initial colour, then density hues around the colour wheel, then black.
     */
    public ColorPickerView(Context context, int initialColor, int density, WHEEL_TYPE wheelType) {
        super(context);
        selectedColor = initialColor;
        setColumnCount(5);
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        int[] colors = new int[density + 2];
        colors[0] = initialColor;
        for (int i = 0; i < density; i++) {
            colors[i + 1] = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
        }
        colors[density + 1] = Color.BLACK;
        for (final int color : colors) {
            View swatch = new View(context);
            GradientDrawable shape = new GradientDrawable();
            // Here the wheel type only picks round or square swatches, while the library uses it
            // to choose how its colour wheel is drawn.
            shape.setShape(wheelType == WHEEL_TYPE.CIRCLE ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            shape.setColor(color);
            swatch.setBackground(shape);
            swatch.setTag(color);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectedColor(color);
                }
            });
            LayoutParams params = new LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            addView(swatch, params);
        }
        setSelectedColor(initialColor);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * Selects the colour and outlines its swatch.
     */
    public void setSelectedColor(int color) {
        selectedColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            View swatch = getChildAt(i);
            ((GradientDrawable) swatch.getBackground()).setStroke(swatch.getTag().equals(color) ? 6 : 1, Color.GRAY);
        }
    }
}
