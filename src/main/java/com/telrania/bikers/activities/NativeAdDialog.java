/*
 * Shows a Facebook NativeAd in a full-screen, title-less dialog with a cancel icon. The ad comes
 * in through the constructor and is drawn in onCreate, which Dialog runs on the first show().
 * There the layout is set and adContainer looked up, and only then does populateAd inflate the ad
 * layout into it and register it for clicks. Tapping the cancel icon dismisses the dialog, which
 * is how callers learn it was closed.
 */
package com.telrania.bikers.activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrania.bikers.R;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class NativeAdDialog extends Dialog {

    public final String tag = "Dialog";
    private NativeAd nativeAd;
    private Activity activity;
    /**
     * Set in onCreate; populateAd adds views to it, so populateAd must not run before onCreate.
     */
    private RelativeLayout adContainer;


    public NativeAdDialog(Activity activity, NativeAd nativeAd) {
        super(activity, R.style.full_screen_dialog);
        this.activity = activity;
        this.nativeAd = nativeAd;
    }


    /**
     * Unregisters any earlier views of the ad, then inflates the ad layout without attaching it so
     * it can be added explicitly. It fills title, body, social context, call to action and
     * sponsored label, and registers the layout with its media and icon views. Only the title and
     * the call-to-action button react to taps. Any exception is printed, and the dialog shows
     * whatever was built by then.
     */
    public void populateAd(NativeAd ad) {

        try {
            ad.unregisterView();
            LayoutInflater inflater = LayoutInflater.from(activity);
            // Add the Ad view into the ad container.
            LinearLayout nativeAdLayout = (LinearLayout) inflater.inflate(R.layout.fbnative_ad_layout, adContainer, false);
            adContainer.addView(nativeAdLayout);

            // Add the AdChoices icon
            LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
            AdChoicesView adChoicesView = new AdChoicesView(activity, ad, true);
            // Index 0 puts the AdChoices icon first in its container, which is looked up through
            // the dialog and so found inside the layout just added.
            adChoicesContainer.addView(adChoicesView, 0);

            // Create native UI using the ad metadata.
            AdIconView nativeAdIcon = nativeAdLayout.findViewById(R.id.native_ad_icon);
            TextView nativeAdTitle = nativeAdLayout.findViewById(R.id.native_ad_title);
            MediaView nativeAdMedia = nativeAdLayout.findViewById(R.id.native_ad_media);
            TextView nativeAdSocialContext = nativeAdLayout.findViewById(R.id.native_ad_social_context);
            TextView nativeAdBody = nativeAdLayout.findViewById(R.id.native_ad_body);
            TextView sponsoredLabel = nativeAdLayout.findViewById(R.id.native_ad_sponsored_label);
            Button nativeAdCallToAction = nativeAdLayout.findViewById(R.id.native_ad_call_to_action);

            // Set the Text.
            nativeAdTitle.setText(ad.getAdvertiserName());
            nativeAdBody.setText(ad.getAdBodyText());
            nativeAdSocialContext.setText(ad.getAdSocialContext());
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(ad.getAdCallToAction());
            sponsoredLabel.setText(ad.getSponsoredTranslation());


            // Register the Title and CTA button to listen for clicks.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdTitle);
            clickableViews.add(nativeAdCallToAction);
            ad.registerViewForInteraction(
                    nativeAdLayout,
                    nativeAdMedia,
                    nativeAdIcon,
                    clickableViews);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialognativead);
        // Stretches the window to the full screen once the content is set.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        ImageView cancel = findViewById(R.id.cancel);

        adContainer = findViewById(R.id.adLayout);
        populateAd(nativeAd);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }


}
