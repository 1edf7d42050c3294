// Stand-in for the Facebook Audience Network SDK: the native ad's icon view, a plain orange square.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdIconView extends View {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFFF8F00);
    }
}
