/*
 * Callback fired when the sticker selection changes, carrying no details.
 */
package com.telrania.bikers.listener;

public interface StickerSelectionListener {
    void onStickerSelectionChanged();
}
