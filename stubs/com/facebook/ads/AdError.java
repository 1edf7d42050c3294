// Stand-in for the Facebook Audience Network SDK: why an ad failed to load.
package com.facebook.ads;

/**
 * Only a message is kept; the SDK's AdError also carries an error code.
 */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
