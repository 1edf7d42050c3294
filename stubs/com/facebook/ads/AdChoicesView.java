// Stand-in for the Facebook Audience Network SDK: the AdChoices badge of a native ad (draws nothing).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }

    /**
     * A small square badge; measured as a plain View it would take all the room of its container and leave none for
     * the ad's title and media.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(size, size);
    }
}
