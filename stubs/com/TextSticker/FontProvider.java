// Replacement for the com.TextSticker library: lists the .ttf fonts in the assets root and loads them.
package com.TextSticker;

import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FontProvider {
    private final Resources resources;

    public FontProvider(Resources resources) {
        this.resources = resources;
    }

    /**
     * Font names without the ".ttf" extension, sorted.
     */
    public List<String> getFontNames() {
        List<String> names = new ArrayList<>();
        try {
            for (String file : resources.getAssets().list("")) {
                if (file.endsWith(".ttf")) {
                    names.add(file.substring(0, file.length() - 4));
                }
            }
        } catch (IOException e) {
            // no assets: no fonts
        }
        Collections.sort(names);
        return names;
    }

    public Typeface getTypeface(String name) {
        return Typeface.createFromAsset(resources.getAssets(), name + ".ttf");
    }
}
