// Stand-in for the Facebook share SDK: sharing needs a Facebook sign-in, which this app can't have, so share does nothing.
package com.facebook.share;

import com.facebook.share.model.ShareContent;

public final class ShareApi {
    private ShareApi() {
    }

    public static void share(ShareContent content, Object callback) {
    }
}
