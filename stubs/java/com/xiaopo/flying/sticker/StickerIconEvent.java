/*
 * Stand-in for the sticker library com.xiaopo.flying.sticker (not served by any registry here),
 * written for this app: what happens while a finger is on one of the corner icons.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
