// Stand-in for the Facebook Audience Network SDK: a native ad with placeholder texts, loaded when online.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd extends AdNet {
    private NativeAdListener listener;
    private final List<View> clickables = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        super(context);
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    void reportLoad(boolean loaded) {
        if (listener == null) return;
        if (loaded) listener.onAdLoaded(this);
        else listener.onError(this, new AdError("Network Error"));
    }

    /** Taps on the clickable views report onAdClicked; showing the views reports an impression. */
    public void registerViewForInteraction(View adView, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
        unregisterView();
        for (View v : clickableViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) listener.onAdClicked(NativeAd.this);
                }
            });
            clickables.add(v);
        }
        if (listener != null) listener.onLoggingImpression(this);
    }

    public void unregisterView() {
        for (View v : clickables) v.setOnClickListener(null);
        clickables.clear();
    }

    public String getAdvertiserName() {
        return "Sample App";
    }

    public String getAdBodyText() {
        return "A short line about the app.";
    }

    public String getAdSocialContext() {
        return "Free";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    @Override
    public void destroy() {
        unregisterView();
        destroyed = true;
        loaded = false;
        listener = null;
    }
}
