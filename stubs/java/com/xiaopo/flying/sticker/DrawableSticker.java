/*
 * Stand-in for the sticker library com.xiaopo.flying.sticker (not served by any registry here),
 * written for this app: a sticker showing a Drawable at its intrinsic size.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DrawableSticker extends Sticker {
    private final Drawable drawable;
    private final int width;
    private final int height;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        width = w > 0 ? w : Math.max(1, drawable.getBounds().width());
        height = h > 0 ? h : Math.max(1, drawable.getBounds().height());
        drawable.setBounds(0, 0, width, height);
    }

    @Override
    int getWidth() {
        return width;
    }

    @Override
    int getHeight() {
        return height;
    }

    @Override
    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        if (flipped) {
            canvas.scale(-1f, 1f, width / 2f, height / 2f);
        }
        drawable.draw(canvas);
        canvas.restore();
    }
}
