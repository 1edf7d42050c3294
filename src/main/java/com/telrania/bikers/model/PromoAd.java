/*
 * Plain holder for one promoted app's name, icon URL, store URL and app id, filled through setters
 * and read through the getters.
 */
package com.telrania.bikers.model;

public class PromoAd {

    private String name;
    private String iconUrl;
    private String appUrl;
    private String appId;

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
