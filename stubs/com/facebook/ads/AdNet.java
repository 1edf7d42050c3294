// Stand-in for the Facebook Audience Network SDK: what both ads share; an ad loads when online, callbacks run on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

abstract class AdNet implements Ad {
    private final Context context;
    boolean loaded, destroyed;

    AdNet(Context context) {
        this.context = context;
    }

    /**
     * Tells the ad's listener, if any, how the load went.
     */
    abstract void reportLoad(boolean loaded);

    @Override
    public void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
                // Loaded here just means online, whereas the SDK fetches an ad and can still fail
                // while online.
                loaded = info != null && info.isConnected();
                reportLoad(loaded);
            }
        });
    }

    @Override
    public boolean isAdLoaded() {
        return loaded;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
