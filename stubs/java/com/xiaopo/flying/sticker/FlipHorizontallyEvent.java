/*
 * Stand-in for the sticker library com.xiaopo.flying.sticker (not served by any registry here),
 * written for this app: touching the icon mirrors the current sticker left-right.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class FlipHorizontallyEvent implements StickerIconEvent {
    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker != null) {
            sticker.flipped = !sticker.flipped;
            stickerView.invalidate();
        }
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
    }
}
