// Stand-in for the Facebook share SDK: a photo with a caption.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {

    private SharePhoto() {
    }

    /**
     * Nothing is shared in this stand-in, so the bitmap and the caption are not kept.
     */
    public static class Builder {

        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public Builder setCaption(String caption) {
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
