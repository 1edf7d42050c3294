package com.telrania.bikers;

import android.app.ProgressDialog;
import android.content.Context;

// Shown while a sticker or overlay pack downloads.
public class DownloadProgressDialog extends ProgressDialog {

    public DownloadProgressDialog(Context context) {
        super(context);
        // Only the message is set; style and cancelling keep ProgressDialog's defaults.
        setMessage("Downloading...");
    }
}
