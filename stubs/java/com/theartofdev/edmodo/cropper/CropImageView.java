// Stand-in for the com.theartofdev.edmodo.cropper image-cropper library, which no registry here
// serves. Only what NavyPhotoEditor calls is provided.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * An ImageView with a crop window over its bitmap: drag inside to move it, near an edge or corner
 * to resize it. The window is kept in bitmap pixels, so getCroppedImage works before layout.
 */
public class CropImageView extends ImageView {
    private static final int NONE = 0, MOVE = 1, LEFT = 2, TOP = 4, RIGHT = 8, BOTTOM = 16;

    private Bitmap bitmap;
    private final RectF window = new RectF();
    private final RectF downWindow = new RectF();
    private boolean fixedAspectRatio;
    private int aspectX = 1, aspectY = 1;
    private int dragMode = NONE;
    private float downX, downY;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final float density;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        shadePaint.setColor(0x99000000);
    }

    /**
     * This stub extends ImageView, so this overrides ImageView's own setter; the library's
     * CropImageView is a FrameLayout that holds a separate image view and crop overlay view.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        resetWindow();
    }

    /** true keeps the window at the aspect ratio and resets it to the largest centred such rect. */
    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        if (fixed) {
            resetWindow();
        }
    }

    public void setAspectRatio(int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        aspectX = w;
        aspectY = h;
        if (fixedAspectRatio) {
            resetWindow();
        }
    }

    /** Rotates the shown bitmap clockwise by degrees more and resets the window. */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Bitmap rotated;
        if (degrees % 90 != 0) {
            Matrix m = new Matrix();
            m.postRotate(degrees);
            rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } else {
            // Quarter turns move the pixels exactly: (x, y) goes to (h - 1 - y, x) per turn.
            int turns = ((degrees / 90) % 4 + 4) % 4;
            if (turns == 0) {
                return;
            }
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] px = new int[w * h];
            bitmap.getPixels(px, 0, w, 0, 0, w, h);
            for (int t = 0; t < turns; t++) {
                int[] out = new int[w * h];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        out[x * h + (h - 1 - y)] = px[y * w + x];
                    }
                }
                px = out;
                int tmp = w;
                w = h;
                h = tmp;
            }
            rotated = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            rotated.setPixels(px, 0, w, 0, 0, w, h);
        }
        setImageBitmap(rotated);
    }

    /** A new bitmap of the pixels under the crop window, or null if no bitmap is set. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        int l = clamp(Math.round(window.left), 0, bw - 1);
        int t = clamp(Math.round(window.top), 0, bh - 1);
        int w = clamp(Math.round(window.right), l + 1, bw) - l;
        int h = clamp(Math.round(window.bottom), t + 1, bh) - t;
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, l, t, w, h);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    private void resetWindow() {
        if (bitmap == null) {
            window.setEmpty();
        } else {
            float bw = bitmap.getWidth(), bh = bitmap.getHeight(), w = bw, h = bh;
            if (fixedAspectRatio) {
                if (bw * aspectY > bh * aspectX) {
                    w = bh * aspectX / aspectY;
                } else {
                    h = bw * aspectY / aspectX;
                }
            }
            window.set((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
        }
        dragMode = NONE;
        invalidate();
    }

    /** Image matrix values: scale and translation from bitmap to view (padding not included). */
    private float[] imageValues() {
        float[] v = new float[9];
        getImageMatrix().getValues(v);
        if (v[Matrix.MSCALE_X] <= 0 || v[Matrix.MSCALE_Y] <= 0) {
            v[Matrix.MSCALE_X] = v[Matrix.MSCALE_Y] = 1;
            v[Matrix.MTRANS_X] = v[Matrix.MTRANS_Y] = 0;
        }
        return v;
    }

    /**
     * This stub draws only the shaded area outside the window and a plain white border; the
     * library's crop overlay also draws corner handles and can show guidelines, which this stub
     * never draws.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || window.isEmpty()) {
            return;
        }
        float[] v = imageValues();
        float sx = v[Matrix.MSCALE_X], sy = v[Matrix.MSCALE_Y];
        float ox = getPaddingLeft() + v[Matrix.MTRANS_X], oy = getPaddingTop() + v[Matrix.MTRANS_Y];
        float ir = ox + bitmap.getWidth() * sx, ib = oy + bitmap.getHeight() * sy;
        float l = ox + window.left * sx, t = oy + window.top * sy;
        float r = ox + window.right * sx, b = oy + window.bottom * sy;
        canvas.drawRect(ox, oy, ir, t, shadePaint);
        canvas.drawRect(ox, b, ir, ib, shadePaint);
        canvas.drawRect(ox, t, l, b, shadePaint);
        canvas.drawRect(r, t, ir, b, shadePaint);
        canvas.drawRect(l, t, r, b, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float[] v = imageValues();
        float x = (event.getX() - getPaddingLeft() - v[Matrix.MTRANS_X]) / v[Matrix.MSCALE_X];
        float y = (event.getY() - getPaddingTop() - v[Matrix.MTRANS_Y]) / v[Matrix.MSCALE_Y];
        // Touch slop around the edges: 24dp, in bitmap pixels.
        float slop = 24 * density / v[Matrix.MSCALE_X];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = edgesNear(x, y, slop);
                if (dragMode == NONE && window.contains(x, y)) {
                    dragMode = MOVE;
                }
                if (dragMode == NONE) {
                    return false;
                }
                downX = x;
                downY = y;
                downWindow.set(window);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == NONE) {
                    return false;
                }
                float dx = x - downX, dy = y - downY;
                if (dragMode == MOVE) {
                    dx = Math.max(-downWindow.left, Math.min(dx, bitmap.getWidth() - downWindow.right));
                    dy = Math.max(-downWindow.top, Math.min(dy, bitmap.getHeight() - downWindow.bottom));
                    window.set(downWindow);
                    window.offset(dx, dy);
                } else {
                    resize(dx, dy, slop);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = NONE;
                return true;
        }
        return true;
    }

    private int edgesNear(float x, float y, float slop) {
        int mode = NONE;
        float dl = Math.abs(x - window.left), dr = Math.abs(x - window.right);
        float dt = Math.abs(y - window.top), db = Math.abs(y - window.bottom);
        if (y > window.top - slop && y < window.bottom + slop && Math.min(dl, dr) < slop) {
            mode |= dl <= dr ? LEFT : RIGHT;
        }
        if (x > window.left - slop && x < window.right + slop && Math.min(dt, db) < slop) {
            mode |= dt <= db ? TOP : BOTTOM;
        }
        return mode;
    }

    /** Moves the grabbed edges of the window from where they were at ACTION_DOWN by (dx, dy). */
    private void resize(float dx, float dy, float minSize) {
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        float min = Math.min(minSize, Math.min(bw, bh));
        float l = downWindow.left, t = downWindow.top, r = downWindow.right, b = downWindow.bottom;
        boolean left = (dragMode & LEFT) != 0, right = (dragMode & RIGHT) != 0;
        boolean top = (dragMode & TOP) != 0, bottom = (dragMode & BOTTOM) != 0;
        if (left) l = Math.max(0, Math.min(l + dx, r - min));
        if (right) r = Math.min(bw, Math.max(r + dx, l + min));
        if (top) t = Math.max(0, Math.min(t + dy, b - min));
        if (bottom) b = Math.min(bh, Math.max(b + dy, t + min));
        if (!fixedAspectRatio) {
            window.set(l, t, r, b);
            return;
        }
        // Fixed ratio: the edge opposite a grabbed one stays put; an axis with no grabbed edge
        // stays centred. The width follows the grabbed edges and is capped to fit the bitmap.
        float ratio = (float) aspectX / aspectY;
        boolean horizontal = left || right, vertical = top || bottom;
        float ax = left ? downWindow.right : right ? downWindow.left : downWindow.centerX();
        float ay = top ? downWindow.bottom : bottom ? downWindow.top : downWindow.centerY();
        float w = horizontal && vertical ? Math.max(r - l, (b - t) * ratio) : horizontal ? r - l : (b - t) * ratio;
        float maxW = horizontal ? (left ? ax : bw - ax) : 2 * Math.min(ax, bw - ax);
        float maxH = vertical ? (top ? ay : bh - ay) : 2 * Math.min(ay, bh - ay);
        w = Math.min(Math.max(w, min), Math.min(maxW, maxH * ratio));
        float h = w / ratio;
        float nl = left ? ax - w : right ? ax : ax - w / 2;
        float nt = top ? ay - h : bottom ? ay : ay - h / 2;
        window.set(nl, nt, nl + w, nt + h);
    }

    private static int clamp(int v, int lo, int hi) {
        return Math.max(lo, Math.min(v, hi));
    }
}
