// Replacement for the com.TextSticker library: the icon that mirrors the current sticker vertically.
package com.TextSticker;

import android.view.MotionEvent;

public class FlipVerticallyEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView view, MotionEvent event) {
        view.flipCurrentSticker(StickerView.FLIP_VERTICALLY);
    }
}
