// Stand-in for Google Mobile Ads: an ad request (carries nothing).
package com.google.android.gms.ads;

public class AdRequest {
    /**
     * Error code reported when there is no network.
     */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
