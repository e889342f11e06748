/*
 * Stand-in for the sticker library com.xiaopo.flying.sticker (not served by any registry here),
 * written for this app: a round handle drawn at one corner of the current sticker.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

public class BitmapStickerIcon {
    private final Drawable drawable;
    // 0 = left-top, 1 = right-top, 2 = left-bottom, 3 = right-bottom.
    final int gravity;
    StickerIconEvent iconEvent;
    // Centre of the icon in view coordinates, updated by StickerView.
    float x;
    float y;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    void draw(Canvas canvas, float radius, Paint background) {
        canvas.drawCircle(x, y, radius, background);
        if (drawable != null) {
            int r = Math.round(radius * 0.6f);
            int cx = Math.round(x);
            int cy = Math.round(y);
            drawable.setBounds(cx - r, cy - r, cx + r, cy + r);
            drawable.draw(canvas);
        }
    }

    boolean isHit(float px, float py, float radius) {
        float dx = px - x;
        float dy = py - y;
        return dx * dx + dy * dy <= radius * radius;
    }
}
