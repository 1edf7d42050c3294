/*
 * Callback told the list position whose sticker was removed.
 */
package com.telrania.bikers.listener;

public interface StickerRemovedListener {
    void onStickerRemoved(int position);
}
