/*
 * Stand-in for the photo filter library com.zomato.photofilters (not served by any registry here),
 * written for this app: a plain saturation change.
 */
package lib;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorFilterSubfilter implements SubFilter {
    private final float factor;

    // value is a percentage: 30 makes colours 30% more saturated, -100 makes the picture grey.
    public ColorFilterSubfilter(int value) {
        factor = 1f + value / 100f;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        return ToneCurveSubfilter.mapPixels(inputImage, p -> {
            int r = (p >> 16) & 0xFF;
            int g = (p >> 8) & 0xFF;
            int b = p & 0xFF;
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            r = clamp(Math.round(grey + (r - grey) * factor));
            g = clamp(Math.round(grey + (g - grey) * factor));
            b = clamp(Math.round(grey + (b - grey) * factor));
            return (p & 0xFF000000) | (r << 16) | (g << 8) | b;
        });
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
