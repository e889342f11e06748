/*
 * Stand-in for the photo filter library com.zomato.photofilters (not served by any registry here),
 * written for this app: maps channel values through curves given as points (piecewise-linear).
 */
package lib;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

import java.util.Arrays;
import java.util.Comparator;
import java.util.function.IntUnaryOperator;

public class ToneCurveSubfilter implements SubFilter {
    private final int[] redTable;
    private final int[] greenTable;
    private final int[] blueTable;

    // The rgb curve applies to all channels first, then each channel's own curve; null = unchanged.
    public ToneCurveSubfilter(CurvePoint[] rgb, CurvePoint[] red, CurvePoint[] green, CurvePoint[] blue) {
        int[] rgbTable = buildTable(rgb);
        redTable = combine(rgbTable, buildTable(red));
        greenTable = combine(rgbTable, buildTable(green));
        blueTable = combine(rgbTable, buildTable(blue));
    }

    private static int[] combine(int[] first, int[] second) {
        int[] table = new int[256];
        for (int v = 0; v < 256; v++) {
            table[v] = second[first[v]];
        }
        return table;
    }

    // 256-entry table through the points, linear between them and flat beyond the end points.
    private static int[] buildTable(CurvePoint[] points) {
        int[] table = new int[256];
        if (points == null || points.length == 0) {
            for (int v = 0; v < 256; v++) {
                table[v] = v;
            }
            return table;
        }
        CurvePoint[] sorted = points.clone();
        Arrays.sort(sorted, new Comparator<CurvePoint>() {
            @Override
            public int compare(CurvePoint a, CurvePoint b) {
                return Float.compare(a.x, b.x);
            }
        });
        int k = 0;
        for (int v = 0; v < 256; v++) {
            while (k < sorted.length - 1 && sorted[k + 1].x < v) {
                k++;
            }
            float y;
            if (v <= sorted[0].x) {
                y = sorted[0].y;
            } else if (k == sorted.length - 1) {
                y = sorted[k].y;
            } else {
                CurvePoint a = sorted[k];
                CurvePoint b = sorted[k + 1];
                float span = b.x - a.x;
                y = span <= 0f ? b.y : a.y + (b.y - a.y) * (v - a.x) / span;
            }
            int c = Math.round(y);
            table[v] = c < 0 ? 0 : (c > 255 ? 255 : c);
        }
        return table;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        return applyTables(inputImage, redTable, greenTable, blueTable);
    }

    // Maps each pixel's channels through 256-entry tables, keeping alpha; also used by the
    // brightness, contrast and colour overlay subfilters.
    static Bitmap applyTables(Bitmap inputImage, int[] red, int[] green, int[] blue) {
        return mapPixels(inputImage, p -> (p & 0xFF000000) | (red[(p >> 16) & 0xFF] << 16)
                | (green[(p >> 8) & 0xFF] << 8) | blue[p & 0xFF]);
    }

    // Replaces each ARGB pixel by what the function gives for it; also used by the saturation
    // subfilter. Works in place if the bitmap is mutable.
    static Bitmap mapPixels(Bitmap inputImage, IntUnaryOperator function) {
        Bitmap image = inputImage.isMutable() ? inputImage : inputImage.copy(Bitmap.Config.ARGB_8888, true);
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = function.applyAsInt(pixels[i]);
        }
        image.setPixels(pixels, 0, w, 0, 0, w, h);
        return image;
    }
}
