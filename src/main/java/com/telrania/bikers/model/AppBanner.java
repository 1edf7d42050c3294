package com.telrania.bikers.model;

/**
 * A banner app: an item with a banner image, whose link is the app's package id.
 */
public class AppBanner extends Item {

    /**
     * Kept apart from the icon that Item provides.
     */
    private String banner;

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }
}
