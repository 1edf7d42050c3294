// Stand-in for the Facebook Audience Network SDK: an interstitial, loaded when online; show() reports display then dismissal.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends AdNet {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        super(context);
    }

    public void setAdListener(InterstitialAdListener listener) {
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
     * Unlike the SDK, which opens a full-screen ad, show here draws nothing and reports displayed,
     * then dismissed, at once.
     */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onInterstitialDisplayed(InterstitialAd.this);
                listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        return true;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }
}
