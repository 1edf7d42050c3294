/*
 * Starts a Facebook Audience Network native ad request in the constructor and shows whichever ad
 * succeeds in the given container. On load it inflates fbnative_ad_layout and binds the ad's
 * texts, media and icon; on error it adds a centred AdMob medium rectangle instead. Either view is
 * appended to the container rather than replacing its content. The owner calls destroy when the
 * screen goes away to release both ads.
 */
package com.telrania.bikers.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telrania.bikers.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a Facebook native ad into a container at once; when it fails, an AdMob rectangle takes its place.
 */
public class NativeAdLoader {
    private final LayoutInflater inflater;
    private final Activity activity;
    private final RelativeLayout container;
    private final String adMobId;
    private final NativeAd nativeAd;
    /**
     * Set only on the fallback path, so it stays null when the native ad loads; destroy checks for
     * that.
     */
    private AdView adView;

    public NativeAdLoader(LayoutInflater inflater, Activity activity, RelativeLayout container, String facebookId, String adMobId) {
        this.inflater = inflater;
        this.activity = activity;
        this.container = container;
        this.adMobId = adMobId;
        // facebookId is the native ad placement id; the request is sent at the end of the
        // constructor, so the callbacks can arrive any time after it returns.
        nativeAd = new NativeAd(activity, facebookId);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                showAdMob();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                showNativeAd();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    /**
     * Fills fbnative_ad_layout as NativeAdDialog.populateAd does.
     */
    private void showNativeAd() {
        // Drops any earlier view registration before the ad is bound to the new layout.
        nativeAd.unregisterView();
        // The container is passed only so the inflated root gets its layout params; it is then
        // added explicitly.
        View adLayout = inflater.inflate(R.layout.fbnative_ad_layout, container, false);
        container.addView(adLayout);

        LinearLayout adChoicesContainer = adLayout.findViewById(R.id.ad_choices_container);
        // Index 0 puts the AdChoices icon first in its container.
        adChoicesContainer.addView(new AdChoicesView(activity, nativeAd, true), 0);

        AdIconView icon = adLayout.findViewById(R.id.native_ad_icon);
        TextView title = adLayout.findViewById(R.id.native_ad_title);
        MediaView media = adLayout.findViewById(R.id.native_ad_media);
        TextView socialContext = adLayout.findViewById(R.id.native_ad_social_context);
        TextView body = adLayout.findViewById(R.id.native_ad_body);
        TextView sponsored = adLayout.findViewById(R.id.native_ad_sponsored_label);
        Button callToAction = adLayout.findViewById(R.id.native_ad_call_to_action);

        title.setText(nativeAd.getAdvertiserName());
        body.setText(nativeAd.getAdBodyText());
        socialContext.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift.
        callToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        callToAction.setText(nativeAd.getAdCallToAction());
        sponsored.setText(nativeAd.getSponsoredTranslation());

        // Only the title and call-to-action button are made tappable; the media and icon views are
        // handed over separately.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(title);
        clickableViews.add(callToAction);
        nativeAd.registerViewForInteraction(adLayout, media, icon, clickableViews);
    }

    /**
     * Fallback when the native request reports an error; it uses the adMobId unit given to the
     * constructor.
     */
    private void showAdMob() {
        adView = new AdView(activity);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(adMobId);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(adView, params);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Releases the native ad and, if the fallback was shown, the AdMob view too.
     */
    public void destroy() {
        nativeAd.destroy();
        if (adView != null) {
            adView.destroy();
        }
    }
}
