// Stand-in for the Facebook share SDK: photos to share.
package com.facebook.share.model;

public final class SharePhotoContent extends ShareContent {

    private SharePhotoContent() {
    }

    /**
     * Nothing is shared in this stand-in, so the photos are not kept.
     */
    public static class Builder {

        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
