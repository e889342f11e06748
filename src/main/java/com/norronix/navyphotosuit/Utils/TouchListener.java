package com.norronix.navyphotosuit.Utils;

import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drags a view with one finger (translationX/Y follow the finger) and scales it with two
 * (scaleX/Y change by the ratio of the finger distances).
 */
public class TouchListener implements View.OnTouchListener {
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;

    private int mode = NONE;
    private boolean rebase;
    private float lastX, lastY, lastDist;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                rebase = false;
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDist = spacing(event, view);
                mode = lastDist > 0 ? ZOOM : NONE;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left down drags again, starting from its next position.
                mode = DRAG;
                rebase = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG && event.getPointerCount() == 1) {
                    float x = event.getRawX(), y = event.getRawY();
                    if (!rebase) {
                        view.setTranslationX(view.getTranslationX() + x - lastX);
                        view.setTranslationY(view.getTranslationY() + y - lastY);
                    }
                    rebase = false;
                    lastX = x;
                    lastY = y;
                } else if (mode == ZOOM && event.getPointerCount() >= 2) {
                    float dist = spacing(event, view);
                    if (dist > 0 && lastDist > 0) {
                        float scale = Math.max(0.1f, Math.min(view.getScaleX() * dist / lastDist, 10f));
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    lastDist = dist;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        return true;
    }

    /**
     * On-screen distance between the first two fingers. Raw coordinates are used where available
     * (API 29); before that, the view-local coordinates are divided by the view's scale, so they
     * are multiplied back by it.
     */
    private static float spacing(MotionEvent event, View view) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float dx, dy;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dx = event.getRawX(0) - event.getRawX(1);
            dy = event.getRawY(0) - event.getRawY(1);
        } else {
            dx = (event.getX(0) - event.getX(1)) * view.getScaleX();
            dy = (event.getY(0) - event.getY(1)) * view.getScaleY();
        }
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
