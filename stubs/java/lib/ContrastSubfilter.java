/*
 * Stand-in for the photo filter library com.zomato.photofilters (not served by any registry here),
 * written for this app: scales each channel's distance from mid-grey 128 (above 1 = more contrast).
 */
package lib;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubfilter implements SubFilter {
    private final int[] table = new int[256];

    public ContrastSubfilter(float contrast) {
        for (int v = 0; v < 256; v++) {
            table[v] = Math.max(0, Math.min(255, Math.round((v - 128) * contrast + 128)));
        }
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        return ToneCurveSubfilter.applyTables(inputImage, table, table, table);
    }
}
