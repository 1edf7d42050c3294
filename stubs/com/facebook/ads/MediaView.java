// Stand-in for the Facebook Audience Network SDK: the native ad's media view, a plain blue-grey box.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF78909C);
    }
}
