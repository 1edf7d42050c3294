// Stand-in for the Facebook Audience Network SDK: a native ad with placeholder texts, loaded when online.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends AdNet {
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
        super(context);
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    void reportLoad(boolean loaded) {
        if (listener == null) {
            return;
        }
        if (loaded) {
            listener.onAdLoaded(this);
        } else {
            listener.onError(this, new AdError("Network Error"));
        }
    }

    /**
     * Clicks and impressions are not reported in this stand-in, so the views are not wired.
     */
    public void registerViewForInteraction(View adView, MediaView mediaView, AdIconView iconView, List<View> clickableViews) {
    }

    public void unregisterView() {
    }

    /**
     * These texts are fixed and the same for every ad, whereas the SDK returns those of the loaded
     * ad.
     */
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
        destroyed = true;
        loaded = false;
        listener = null;
    }
}
