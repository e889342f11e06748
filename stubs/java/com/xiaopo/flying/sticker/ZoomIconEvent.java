/*
 * Stand-in for the sticker library com.xiaopo.flying.sticker (not served by any registry here),
 * written for this app: dragging the icon scales and rotates the current sticker about its centre.
 */
package com.xiaopo.flying.sticker;

import android.graphics.Matrix;
import android.view.MotionEvent;

public class ZoomIconEvent implements StickerIconEvent {
    private final Matrix downMatrix = new Matrix();
    private float centerX;
    private float centerY;
    private float downDistance;
    private float downAngle;

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker == null) {
            return;
        }
        float[] c = sticker.getMappedCenter();
        centerX = c[0];
        centerY = c[1];
        downMatrix.set(sticker.matrix);
        float dx = event.getX() - centerX;
        float dy = event.getY() - centerY;
        downDistance = (float) Math.hypot(dx, dy);
        downAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker == null || downDistance < 1f) {
            return;
        }
        float dx = event.getX() - centerX;
        float dy = event.getY() - centerY;
        float distance = (float) Math.hypot(dx, dy);
        if (distance < 1f) {
            return;
        }
        float scale = distance / downDistance;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - downAngle;
        sticker.matrix.set(downMatrix);
        sticker.matrix.postScale(scale, scale, centerX, centerY);
        sticker.matrix.postRotate(angle, centerX, centerY);
        stickerView.invalidate();
    }

    /**
     * This is empty in this stub. The library's ZoomIconEvent reports the finished zoom here to
     * the view's sticker operation listener, and this stub's StickerView has no such listener.
     */
    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
    }
}
