/*
 * Stand-in for the photo filter library com.zomato.photofilters (not served by any registry here),
 * written for this app: darkens the picture more the further a pixel is from the centre.
 */
package lib;

import android.content.Context;
import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class VignetteSubfilter implements SubFilter {
    private final float strength;

    // alpha (0..255) is how much the corners are darkened; the centre stays unchanged.
    public VignetteSubfilter(Context context, int alpha) {
        strength = Math.max(0, Math.min(255, alpha)) / 255f;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        Bitmap image = inputImage.isMutable() ? inputImage : inputImage.copy(Bitmap.Config.ARGB_8888, true);
        int w = image.getWidth();
        int h = image.getHeight();
        float cx = (w - 1) / 2f;
        float cy = (h - 1) / 2f;
        float maxDistance2 = cx * cx + cy * cy;
        if (maxDistance2 <= 0f) {
            return image;
        }
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            float dy = y - cy;
            for (int x = 0; x < w; x++) {
                float dx = x - cx;
                // Grows with the squared distance: 0 at the centre, strength at the corners.
                float keep = 1f - strength * (dx * dx + dy * dy) / maxDistance2;
                int i = y * w + x;
                int p = pixels[i];
                int r = Math.round(((p >> 16) & 0xFF) * keep);
                int g = Math.round(((p >> 8) & 0xFF) * keep);
                int b = Math.round((p & 0xFF) * keep);
                pixels[i] = (p & 0xFF000000) | (r << 16) | (g << 8) | b;
            }
        }
        image.setPixels(pixels, 0, w, 0, 0, w, h);
        return image;
    }
}
