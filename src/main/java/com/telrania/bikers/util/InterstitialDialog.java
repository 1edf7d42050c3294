/*
 * Shows a medium-rectangle AdMob ad centred in a full-screen dialog; the ad view is created and
 * requested each time onCreate runs, and the cancel view dismisses the dialog.
 */
package com.telrania.bikers.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telrania.bikers.R;

/**
 * Full-screen dialog showing an AdMob rectangle; its cancel image closes it.
 */
public class InterstitialDialog extends Dialog {
    private final Activity activity;

    public InterstitialDialog(Activity activity) {
        super(activity, R.style.full_screen_dialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since requesting a window feature after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialognativead);
        // Forces the window to fill the screen in both directions, whatever size the layout's
        // content asks for.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Built on the activity rather than the dialog's context, so the ad view's context is the
        // hosting activity.
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        // The unit id comes from string resources; the ad is centred inside the layout's adLayout
        // view.
        adView.setAdUnitId(activity.getString(R.string.ad_mob_full));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        ((RelativeLayout) findViewById(R.id.adLayout)).addView(adView, params);
        adView.loadAd(new AdRequest.Builder().build());

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
