/*
 * Callback that receives the loaded banner apps so they can be shown.
 */
package com.telrania.bikers.listener;

import com.telrania.bikers.model.AppBanner;

import java.util.ArrayList;

public interface BannerListener {
    void showBannerApps(ArrayList<AppBanner> appBanners);
}
