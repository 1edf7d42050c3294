/*
 * Requests the configuration for the caller's refCode through ConfigLoader and maps its banners
 * array to AppBanner objects for the listener. One iconUrl prefix from the reply is put in front
 * of both the icon and the banner image names, while the link is the bare packageName. A failed
 * request or any missing field ends without a call to showBannerApps.
 */
package com.telrania.bikers.util;

import com.telrania.bikers.data.network.ConfigLoader;
import com.telrania.bikers.listener.BannerListener;
import com.telrania.bikers.model.AppBanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the banner apps of a refCode (83 home, 84 final) and hands them to showBannerApps.
 * Errors show nothing.
 */
public class PromoPackageLoader {

    public PromoPackageLoader(final BannerListener listener, int refCode) {
        new ConfigLoader(refCode, new ConfigLoader.ConfigListener() {
            @Override
            public void onFailed(String response) {
            }

            @Override
            public void onLoaded(JSONObject response, int refCode) {
                ArrayList<AppBanner> banners = new ArrayList<>();
                try {
                    String iconUrl = response.getString("iconUrl");
                    JSONArray array = response.getJSONArray("banners");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject app = array.getJSONObject(i);
                        AppBanner banner = new AppBanner();
                        banner.setName(app.getString("name"));
                        banner.setIcon(iconUrl + app.getString("icon"));
                        // The banner image shares the icon prefix; the reply has no separate
                        // banner base.
                        banner.setBanner(iconUrl + app.getString("banner"));
                        // No prefix here, so callers get a package name rather than a full link.
                        banner.setLink(app.getString("packageName"));
                        banners.add(banner);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any bad entry drops the whole list, including entries already parsed.
                    return;
                }
                listener.showBannerApps(banners);
            }
        });
    }
}
