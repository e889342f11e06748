/*
 * Stand-in for the sticker library com.xiaopo.flying.sticker (not served by any registry here),
 * written for this app: a FrameLayout that draws stickers over its children and lets the user
 * move them, and use the corner icons of the current sticker, while it is unlocked.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {
    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float iconRadius;
    private boolean locked;
    private boolean constrained;
    private Sticker currentSticker;
    private BitmapStickerIcon activeIcon;
    private boolean dragging;
    private float lastX;
    private float lastY;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        iconRadius = 15f * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.5f * density);
        borderPaint.setColor(Color.WHITE);
        iconPaint.setColor(0xCC333333);
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void addSticker(Sticker sticker) {
        stickers.add(sticker);
        currentSticker = sticker;
        if (getWidth() > 0 && getHeight() > 0) {
            place(sticker);
        }
        invalidate();
    }

    Sticker getCurrentSticker() {
        return currentSticker;
    }

    void removeCurrentSticker() {
        if (currentSticker != null) {
            stickers.remove(currentSticker);
            currentSticker = null;
            invalidate();
        }
    }

    // Centres the sticker in the view, scaled down (never up) to fit.
    private void place(Sticker sticker) {
        float w = sticker.getWidth();
        float h = sticker.getHeight();
        float scale = Math.min(1f, Math.min(getWidth() / w, getHeight() / h));
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - w * scale) / 2f, (getHeight() - h * scale) / 2f);
        sticker.placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            for (Sticker sticker : stickers) {
                if (!sticker.placed) {
                    place(sticker);
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (locked || currentSticker == null) {
            return;
        }
        float[] c = currentSticker.getMappedCorners();
        canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
        canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
        canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
        canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint);
        positionIcons(c);
        for (BitmapStickerIcon icon : icons) {
            icon.draw(canvas, iconRadius, iconPaint);
        }
    }

    private void positionIcons(float[] corners) {
        for (BitmapStickerIcon icon : icons) {
            int i = icon.gravity >= 0 && icon.gravity <= 3 ? icon.gravity : 0;
            icon.x = corners[2 * i];
            icon.y = corners[2 * i + 1];
        }
    }

    private BitmapStickerIcon findIcon(float x, float y) {
        if (currentSticker == null) {
            return null;
        }
        positionIcons(currentSticker.getMappedCorners());
        for (BitmapStickerIcon icon : icons) {
            if (icon.isHit(x, y, iconRadius)) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    // Moves the sticker back so that its centre stays inside the view.
    private void constrain(Sticker sticker) {
        float[] c = sticker.getMappedCenter();
        float dx = Math.max(0f, Math.min(getWidth(), c[0])) - c[0];
        float dy = Math.max(0f, Math.min(getHeight(), c[1])) - c[1];
        sticker.matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        // Only single-finger gestures are handled here, and other actions such as a second pointer
        // going down fall to the default branch and are ignored. The library's StickerView also
        // zooms and rotates a sticker with a two-finger pinch, so in this stub scaling and
        // rotation come only from a corner icon such as ZoomIconEvent.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activeIcon = findIcon(x, y);
                if (activeIcon != null) {
                    if (activeIcon.iconEvent != null) {
                        activeIcon.iconEvent.onActionDown(this, event);
                    }
                } else {
                    Sticker hit = findSticker(x, y);
                    if (hit == null) {
                        return false;
                    }
                    currentSticker = hit;
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (activeIcon != null) {
                    if (activeIcon.iconEvent != null) {
                        activeIcon.iconEvent.onActionMove(this, event);
                    }
                } else if (dragging && currentSticker != null) {
                    currentSticker.matrix.postTranslate(x - lastX, y - lastY);
                }
                if (constrained && currentSticker != null) {
                    constrain(currentSticker);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (activeIcon != null && activeIcon.iconEvent != null
                        && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    activeIcon.iconEvent.onActionUp(this, event);
                }
                activeIcon = null;
                dragging = false;
                break;
            default:
                return true;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
