package com.norronix.navyphotosuit.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Arrays;
import java.util.Stack;

/**
 * The eraser canvas of ImageEraser. maskBitmap (ALPHA_8) holds per pixel how much of
 * originalBitmap is kept (255 untouched, 0 erased); resultBitmap is originalBitmap with its alpha
 * multiplied by the mask. The undo and redo stacks hold mask copies. The picture is drawn at 0,0
 * at its natural size, then zoomed and panned; touches are mapped back through that transform.
 */
public class EraserView extends View {
    public boolean isAutoErase, isManualErase, isZoom, isRepair;
    public Bitmap originalBitmap, maskBitmap, resultBitmap;
    public final Stack<Bitmap> undoStack = new Stack<>();
    public final Stack<Bitmap> redoStack = new Stack<>();

    private final int width, height;
    private final int touchSlop;
    private final Paint checkerPaint = new Paint();
    private final Paint brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean drawMode, autoMode;
    // Brush width in bitmap pixels; 38 is what ImageEraser's brush slider start (30 + 8) gives.
    private int strokeWidth = 38;
    // View pixels between the finger and the brush above it. 0, so a touch edits right under it.
    private int offset = 0;
    // Auto-erase tolerance 0..50 (ImageEraser's slider start).
    private int threshold = 20;
    // Width in bitmap pixels of the brush's soft edge (ImageEraser's smallest value).
    private int smoothness = 2;

    private float zoom = 1f, panX, panY;
    private float lastX, lastY, lastSpan;

    private boolean stroking, repairing, strokeChanged, tapMoved, showBrush;
    private float downX, downY, lastBx, lastBy, brushX, brushY;
    private Bitmap strokeStartMask;
    private byte[] strokeCoverage;

    public EraserView(Context context, Bitmap bitmap) {
        super(context);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        maskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        maskBitmap.eraseColor(0xFF000000);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        Bitmap tile = Bitmap.createBitmap(new int[] {0xFFFFFFFF, 0xFFCCCCCC, 0xFFCCCCCC, 0xFFFFFFFF}, 2, 2, Bitmap.Config.ARGB_8888);
        BitmapShader checker = new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        Matrix tileScale = new Matrix();
        tileScale.setScale(10, 10);
        checker.setLocalMatrix(tileScale);
        checkerPaint.setShader(checker);
        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeWidth(2);
        brushPaint.setColor(Color.RED);
    }

    /** drawMode enables erase/repair strokes, autoMode enables auto-erase taps. */
    public void setDrawModes(boolean drawMode, boolean autoMode) {
        this.drawMode = drawMode;
        this.autoMode = autoMode;
    }

    /** 0 erase, 1 repair, 2 auto-erase; sets the mode flags to match and leaves zoom mode. */
    public void setMode(int mode) {
        isManualErase = mode == 0;
        isRepair = mode == 1;
        isAutoErase = mode == 2;
        isZoom = false;
    }

    public void setPaintStrokeWidth(int width) {
        strokeWidth = Math.max(1, width);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setThresholdSize(int threshold) {
        this.threshold = threshold;
    }

    public void setSmoothness(int smoothness) {
        this.smoothness = Math.max(0, smoothness);
    }

    /** A copy of the edited picture, transparent where erased. */
    public Bitmap getBitmap() {
        return resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void undo() {
        if (undoStack.isEmpty() || maskBitmap == null) {
            return;
        }
        redoStack.push(maskBitmap);
        maskBitmap = undoStack.pop();
        recompose();
    }

    public void redo() {
        if (redoStack.isEmpty() || maskBitmap == null) {
            return;
        }
        undoStack.push(maskBitmap);
        maskBitmap = redoStack.pop();
        recompose();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (resultBitmap == null || resultBitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.translate(panX, panY);
        canvas.scale(zoom, zoom);
        canvas.drawRect(0, 0, width, height, checkerPaint);
        canvas.drawBitmap(resultBitmap, 0, 0, null);
        canvas.restore();
        if (showBrush) {
            canvas.drawCircle(brushX, brushY, strokeWidth / 2f * zoom, brushPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (resultBitmap == null || maskBitmap == null) {
            return false;
        }
        if (isZoom) {
            zoomTouch(event);
            return true;
        }
        boolean auto = isAutoErase || autoMode;
        if (!auto && !(drawMode || isManualErase || isRepair)) {
            return true;
        }
        // The brush sits offset view pixels above the finger.
        brushX = event.getX();
        brushY = event.getY() - offset;
        float bx = (brushX - panX) / zoom, by = (brushY - panY) / zoom;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tapMoved = false;
                showBrush = true;
                if (!auto) {
                    startStroke(bx, by);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    tapMoved = true;
                }
                if (stroking) {
                    paintSegment(lastBx, lastBy, bx, by);
                    lastBx = bx;
                    lastBy = by;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Auto-erase fires on ACTION_UP, and only for a tap: a finger that moved more
                // than the touch slop since ACTION_DOWN erases nothing.
                if (auto && !tapMoved) {
                    autoErase((int) Math.floor(bx), (int) Math.floor(by));
                }
                endStroke();
                break;
            case MotionEvent.ACTION_CANCEL:
                endStroke();
                break;
        }
        invalidate();
        return true;
    }

    /** One finger pans; two or more also zoom about their centre. */
    private void zoomTouch(MotionEvent event) {
        int action = event.getActionMasked();
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float fx = 0, fy = 0, span = 0;
        int n = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                fx += event.getX(i);
                fy += event.getY(i);
                n++;
            }
        }
        fx /= n;
        fy /= n;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                span += (float) Math.hypot(event.getX(i) - fx, event.getY(i) - fy);
            }
        }
        span = n >= 2 ? span / n : 0;
        if (action == MotionEvent.ACTION_MOVE) {
            // The bitmap point under the previous focus stays under the new focus.
            float bx = (lastX - panX) / zoom, by = (lastY - panY) / zoom;
            if (span > 0 && lastSpan > 0) {
                zoom = Math.max(0.25f, Math.min(zoom * span / lastSpan, 10f));
            }
            panX = fx - bx * zoom;
            panY = fy - by * zoom;
            invalidate();
        }
        lastX = fx;
        lastY = fy;
        lastSpan = span;
    }

    private void startStroke(float bx, float by) {
        strokeStartMask = maskBitmap.copy(Bitmap.Config.ALPHA_8, true);
        if (strokeCoverage == null) {
            strokeCoverage = new byte[width * height];
        } else {
            Arrays.fill(strokeCoverage, (byte) 0);
        }
        stroking = true;
        strokeChanged = false;
        repairing = isRepair;
        lastBx = bx;
        lastBy = by;
        paintSegment(bx, by, bx, by);
    }

    private void endStroke() {
        showBrush = false;
        if (!stroking) {
            return;
        }
        stroking = false;
        if (strokeChanged) {
            pushUndo(strokeStartMask);
        } else {
            strokeStartMask.recycle();
        }
        strokeStartMask = null;
    }

    /**
     * Brushes the segment (x0,y0)-(x1,y1), in bitmap pixels: full coverage up to strokeWidth/2 -
     * smoothness from it, fading linearly to 0 at strokeWidth/2. The stroke's maximum coverage is
     * applied to the mask as it was at stroke start, so overlapping dabs don't compound.
     */
    private void paintSegment(float x0, float y0, float x1, float y1) {
        float r = strokeWidth / 2f, soft = Math.min(smoothness, r);
        int left = Math.max(0, (int) Math.floor(Math.min(x0, x1) - r));
        int top = Math.max(0, (int) Math.floor(Math.min(y0, y1) - r));
        int right = Math.min(width, (int) Math.ceil(Math.max(x0, x1) + r) + 1);
        int bottom = Math.min(height, (int) Math.ceil(Math.max(y0, y1) + r) + 1);
        int w = right - left, h = bottom - top;
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] start = new int[w * h], mask = new int[w * h], orig = new int[w * h], out = new int[w * h];
        strokeStartMask.getPixels(start, 0, w, left, top, w, h);
        maskBitmap.getPixels(mask, 0, w, left, top, w, h);
        originalBitmap.getPixels(orig, 0, w, left, top, w, h);
        resultBitmap.getPixels(out, 0, w, left, top, w, h);
        float dx = x1 - x0, dy = y1 - y0, len2 = dx * dx + dy * dy;
        boolean changed = false;
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                float px = left + i + 0.5f, py = top + j + 0.5f;
                float t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((px - x0) * dx + (py - y0) * dy) / len2));
                float d = (float) Math.hypot(px - x0 - t * dx, py - y0 - t * dy);
                int c = d >= r ? 0 : d <= r - soft ? 255 : (int) (255 * (r - d) / soft);
                int idx = (top + j) * width + left + i, k = j * w + i;
                if (c <= (strokeCoverage[idx] & 0xFF)) {
                    continue;
                }
                strokeCoverage[idx] = (byte) c;
                int s = start[k] >>> 24;
                int m = repairing ? s + (255 - s) * c / 255 : s * (255 - c) / 255;
                mask[k] = m << 24;
                out[k] = compose(orig[k], m);
                changed = true;
            }
        }
        if (changed) {
            maskBitmap.setPixels(mask, 0, w, left, top, w, h);
            resultBitmap.setPixels(out, 0, w, left, top, w, h);
            strokeChanged = true;
        }
    }

    /**
     * Erases the 4-connected region of visible pixels around (x, y) whose colour distance to the
     * tapped pixel is <= threshold. Distance: the largest of the R, G, B differences of the
     * original colours, as a percentage of 255 (0..100).
     */
    private void autoErase(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        int n = width * height;
        int[] orig = new int[n], mask = new int[n];
        originalBitmap.getPixels(orig, 0, width, 0, 0, width, height);
        maskBitmap.getPixels(mask, 0, width, 0, 0, width, height);
        int seed = y * width + x;
        if ((mask[seed] >>> 24) == 0 || (orig[seed] >>> 24) == 0) {
            return;
        }
        Bitmap before = maskBitmap.copy(Bitmap.Config.ALPHA_8, true);
        int ref = orig[seed];
        int[] stack = new int[n];
        int sp = 0;
        mask[seed] = 0;
        stack[sp++] = seed;
        while (sp > 0) {
            int p = stack[--sp];
            int px = p % width, py = p / width;
            if (px > 0) sp = visit(p - 1, ref, orig, mask, stack, sp);
            if (px < width - 1) sp = visit(p + 1, ref, orig, mask, stack, sp);
            if (py > 0) sp = visit(p - width, ref, orig, mask, stack, sp);
            if (py < height - 1) sp = visit(p + width, ref, orig, mask, stack, sp);
        }
        for (int i = 0; i < n; i++) {
            orig[i] = compose(orig[i], mask[i] >>> 24);
        }
        maskBitmap.setPixels(mask, 0, width, 0, 0, width, height);
        resultBitmap.setPixels(orig, 0, width, 0, 0, width, height);
        pushUndo(before);
    }

    private int visit(int q, int ref, int[] orig, int[] mask, int[] stack, int sp) {
        int c = orig[q];
        if ((mask[q] >>> 24) == 0 || (c >>> 24) == 0) {
            return sp;
        }
        int d = Math.max(Math.abs(((c >> 16) & 0xFF) - ((ref >> 16) & 0xFF)),
                Math.max(Math.abs(((c >> 8) & 0xFF) - ((ref >> 8) & 0xFF)), Math.abs((c & 0xFF) - (ref & 0xFF))));
        if (d * 100 > threshold * 255) {
            return sp;
        }
        mask[q] = 0;
        stack[sp] = q;
        return sp + 1;
    }

    private void pushUndo(Bitmap previousMask) {
        undoStack.push(previousMask);
        for (Bitmap b : redoStack) {
            b.recycle();
        }
        redoStack.clear();
    }

    /** Rebuilds resultBitmap from originalBitmap and maskBitmap. */
    private void recompose() {
        int n = width * height;
        int[] orig = new int[n], mask = new int[n];
        originalBitmap.getPixels(orig, 0, width, 0, 0, width, height);
        maskBitmap.getPixels(mask, 0, width, 0, 0, width, height);
        for (int i = 0; i < n; i++) {
            orig[i] = compose(orig[i], mask[i] >>> 24);
        }
        resultBitmap.setPixels(orig, 0, width, 0, 0, width, height);
        invalidate();
    }

    /** The original colour with its alpha scaled by the mask value m (0..255). */
    private static int compose(int color, int m) {
        return (((color >>> 24) * m / 255) << 24) | (color & 0xFFFFFF);
    }
}
